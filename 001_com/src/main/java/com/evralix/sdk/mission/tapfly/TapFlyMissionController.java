package com.evralix.sdk.mission.tapfly;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.error.GDUError;
import com.evralix.common.mission.tapfly.TapFlyMission;
import com.evralix.common.mission.tapfly.TapFlyMissionState;
import com.evralix.common.mission.tapfly.TapFlyMode;
import com.evralix.sdk.util.CommonCallbacks;

/**
 * Tap-fly mission control surface with start, pause, resume, stop, speed and state query entry
 * points, plus listener registration.
 */
public class TapFlyMissionController {
    private TapFlyMode mode;
    private Handler handler;
    private TapFlyMissionState missionState;
    private CommonCallbacks.CompletionCallback completionCallback;
    private GDUError error;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean stopRequested;
    private Runnable pendingTask;

    private void cancelPendingTask() {
    }

    private void releaseHandler() {
    }

    private void startMission(TapFlyMission mission, CommonCallbacks.CompletionCallback callback) {
    }

    private GDUError checkMission(TapFlyMission mission) {
        return null;
    }

    private GDUError validateState() {
        return null;
    }

    private boolean isMissionSupported(TapFlyMission mission) {
        return false;
    }

    private void handleError(GDUError error) {
    }

    public void resume() {
    }

    public void setStateListener(@NonNull TapFlyStateListener listener) {
    }

    public void removeStateListener(@NonNull TapFlyStateListener listener) {
    }

    public void stop() {
    }

    public void resumeMission(@Nullable CommonCallbacks.CompletionCallback callback) {
    }

    public void beginMission(@NonNull TapFlyMission mission, @Nullable CommonCallbacks.CompletionCallback callback) {
    }

    public void pauseMission(@Nullable CommonCallbacks.CompletionCallback callback) {
    }

    public void setSpeed(float speed, @Nullable CommonCallbacks.CompletionCallback callback) {
    }

    public void queryState(@NonNull CommonCallbacks.CompletionCallbackWith callbackWith) {
    }

    public void stopMission(@Nullable CommonCallbacks.CompletionCallback callback) {
    }

    public void setEnabled(boolean enabled, @Nullable CommonCallbacks.CompletionCallback callback) {
    }

    public void queryStateWith(@NonNull CommonCallbacks.CompletionCallbackWith callbackWith) {
    }

    public TapFlyMode getMode() {
        return null;
    }
}
