/*
 * Turns caller commands into tap-fly start and stop requests on the flight controller, and turns
 * the drone's tap-fly state frames into mission state changes. beginMission checks the mission and
 * the link, stores the mission and calls startMission. pauseMission and stopMission both send
 * stopTapFly and set stopRequested so the exit that follows counts as expected; resumeMission and
 * setSpeed send the stored mission again. missionState, error and stopRequested are shared between
 * these calls and the state callback, and report is the one place that moves missionState. Resume
 * succeeds only after a begun mission has been paused.
 */
package com.evralix.sdk.mission.tapfly;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.common.error.GDUMissionError;
import com.evralix.common.mission.tapfly.TapFlyExecutionState;
import com.evralix.common.mission.tapfly.TapFlyMission;
import com.evralix.common.mission.tapfly.TapFlyMissionState;
import com.evralix.common.mission.tapfly.TapFlyMode;
import com.evralix.drone.LocationCoordinate3D;
import com.evralix.flightcontroller.TapFlyState;
import com.evralix.sdk.flightcontroller.GDUFlightController;
import com.evralix.sdk.util.CommonCallbacks;

/**
 * Tap-fly mission control surface with start, pause, resume, stop, speed and state query entry
 * points, plus listener registration.
 * The mission flies to its target through GDUFlightController.startTapFly (target.x = longitude,
 * target.y = latitude, in degrees; at the drone's current altitude) and stops through stopTapFly;
 * a pause stops the flight and keeps the mission, a resume or a new speed sends it again. The
 * state comes from the drone's tap-fly state frames; the listener hears each change on the main
 * thread.
 */
public class TapFlyMissionController {
    /**
     * Highest speed a mission may ask for, m/s.
     */
    private static final float MAX_SPEED = 15;

    /**
     * Taken from the last mission accepted by beginMission; stopping does not clear it.
     */
    private TapFlyMode mode;
    private Handler handler;
    private TapFlyMissionState missionState = TapFlyMissionState.READY_TO_EXECUTE;
    /**
     * Callback of the latest begin, resume or running setSpeed; handleError answers through it.
     */
    private CommonCallbacks.CompletionCallback completionCallback;
    /**
     * Last failure, carried in the next state change and cleared by each startMission.
     */
    private GDUError error;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean stopRequested;
    private Runnable pendingTask;
    private GDUFlightController flightController;
    private TapFlyMission mission;
    private TapFlyStateListener stateListener;
    private TapFlyStateInfo stateInfo;

    public TapFlyMissionController(@NonNull GDUFlightController flightController) {
        this.flightController = flightController;
        flightController.setTapFlyStateCallback(new TapFlyState.Callback() {
            @Override
            public void onUpdate(TapFlyState state) {
                // Maps by constant name, so every TapFlyState a frame can carry must also exist in
                // TapFlyExecutionState.
                TapFlyExecutionState executionState = TapFlyExecutionState.valueOf(state.name());
                if (state == TapFlyState.EXECUTING) {
                    report(TapFlyMissionState.EXECUTING, executionState);
                } else if (missionState == TapFlyMissionState.EXECUTING) {
                    // An exit nobody asked for is a failure; a pause keeps EXECUTION_PAUSED.
                    if (state == TapFlyState.EXIT && !Boolean.TRUE.equals(stopRequested)) {
                        error = GDUError.COMMON_EXECUTION_FAILED;
                    }
                    // Any non-executing frame ends an executing mission, e.g. EXIT after an
                    // unrequested stop reports READY_TO_EXECUTE with COMMON_EXECUTION_FAILED
                    // attached.
                    report(TapFlyMissionState.READY_TO_EXECUTE, executionState);
                }
            }
        });
    }

    /**
     * Reports a change of the mission state only.
     */
    private void report(TapFlyMissionState newState, TapFlyExecutionState executionState) {
        // Repeated frames with the same state produce no callback, so the listener hears
        // transitions only.
        if (newState == missionState) {
            return;
        }
        // Holds the old and new state together, so the listener sees both ends of the transition.
        final TapFlyStateInfo info = new TapFlyStateInfo(missionState, newState, executionState, error);
        missionState = newState;
        stateInfo = info;
        if (handler == null) {
            // Created lazily so delivery always happens on the main thread, whatever thread the
            // frame or stop callback came in on.
            handler = new Handler(Looper.getMainLooper());
        }
        // Only the newest posted runnable is kept, so cancelPendingTask can remove only that one.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so one removed before delivery
                // hears nothing.
                if (stateListener != null) {
                    stateListener.onStateChanged(info);
                }
            }
        };
        handler.post(pendingTask);
    }

    private void cancelPendingTask() {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
    }

    private void releaseHandler() {
        cancelPendingTask();
        handler = null;
    }

    private void startMission(TapFlyMission mission, final CommonCallbacks.CompletionCallback callback) {
        completionCallback = callback;
        stopRequested = false;
        error = null;
        // Latitude comes from target.y and longitude from target.x, e.g. target (116.3, 39.9)
        // flies to latitude 39.9, longitude 116.3.
        LocationCoordinate3D target = new LocationCoordinate3D(mission.target.y, mission.target.x,
                GlobalVariable.altitude_drone, (byte) 0);
        flightController.startTapFly(target, mission.speed, 0, new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(GDUError result) {
                if (result != null) {
                    // A failed start is kept so the next reported state change carries it.
                    error = result;
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    private GDUError checkMission(TapFlyMission mission) {
        if (mission == null || mission.target == null || !isMissionSupported(mission)) {
            return GDUError.COMMON_PARAM_INVALID;
        }
        // Checked in order: a null mission or bad mode, then range, then speed limit, e.g. x = 181
        // gives COMMON_PARAM_INVALID before any speed check, and speed 16 gives
        // MISSION_SPEED_TOO_HIGH.
        if (Math.abs(mission.target.x) > 180 || Math.abs(mission.target.y) > 90 || mission.speed <= 0) {
            return GDUError.COMMON_PARAM_INVALID;
        }
        if (mission.speed > MAX_SPEED) {
            return GDUMissionError.MISSION_SPEED_TOO_HIGH;
        }
        return null;
    }

    private GDUError validateState() {
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            return GDUError.COMMON_DISCONNECTED;
        }
        // EXECUTION_PAUSED is not a conflict, so a new mission may replace a paused one.
        if (missionState == TapFlyMissionState.EXECUTING) {
            return GDUMissionError.MISSION_CONFLICT;
        }
        return null;
    }

    private boolean isMissionSupported(TapFlyMission mission) {
        return mission.tapFlyMode != null && mission.tapFlyMode != TapFlyMode.UNKNOWN;
    }

    private void handleError(GDUError error) {
        if (completionCallback != null) {
            completionCallback.onResult(error);
        }
    }

    public void resume() {
        resumeMission(null);
    }

    public void setStateListener(@NonNull TapFlyStateListener listener) {
        stateListener = listener;
    }

    public void removeStateListener(@NonNull TapFlyStateListener listener) {
        if (stateListener == listener) {
            // Clears only when the same instance is passed; releaseHandler drops any undelivered
            // change and the next report creates a fresh handler.
            stateListener = null;
            releaseHandler();
        }
    }

    public void stop() {
        stopMission(null);
    }

    public void resumeMission(@Nullable CommonCallbacks.CompletionCallback callback) {
        if (missionState != TapFlyMissionState.EXECUTION_PAUSED || mission == null) {
            // Stored first so handleError reaches this caller; with a null callback the failure
            // goes unreported.
            completionCallback = callback;
            handleError(GDUMissionError.MISSION_RESUME_FAILED);
            return;
        }
        // Uses the stored mission, including any speed set by setSpeed while paused.
        startMission(mission, callback);
    }

    public void beginMission(@NonNull TapFlyMission mission, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Set before the checks so a rejected mission reports to this call's callback, not an
        // earlier one.
        completionCallback = callback;
        GDUError checkError = checkMission(mission);
        if (checkError == null) {
            checkError = validateState();
        }
        if (checkError != null) {
            handleError(checkError);
            return;
        }
        // Mission and mode are stored only after every check has passed.
        this.mission = mission;
        mode = mission.tapFlyMode;
        startMission(mission, callback);
    }

    public void pauseMission(@Nullable final CommonCallbacks.CompletionCallback callback) {
        if (missionState != TapFlyMissionState.EXECUTING) {
            if (callback != null) {
                callback.onResult(GDUError.NO_MISSION_RUNNING);
            }
            return;
        }
        // Set before the stop is sent, so the drone's EXIT frame is not counted as a failure.
        stopRequested = true;
        flightController.stopTapFly(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(GDUError result) {
                // On failure the state stays EXECUTING and the caller gets the error.
                if (result == null) {
                    report(TapFlyMissionState.EXECUTION_PAUSED, null);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * While the mission flies, the new speed goes to the drone at once; otherwise it is kept for
     * the next start or resume.
     */
    public void setSpeed(float speed, @Nullable CommonCallbacks.CompletionCallback callback) {
        // e.g. speed 0 gives COMMON_PARAM_INVALID and speed 20 gives MISSION_SPEED_TOO_HIGH; 15 is
        // accepted.
        if (speed <= 0 || speed > MAX_SPEED) {
            if (callback != null) {
                callback.onResult(speed <= 0 ? GDUError.COMMON_PARAM_INVALID : GDUMissionError.MISSION_SPEED_TOO_HIGH);
            }
            return;
        }
        if (mission != null) {
            mission.speed = speed;
        }
        if (mission != null && missionState == TapFlyMissionState.EXECUTING) {
            // Sends the whole mission again, which also replaces completionCallback and clears
            // error.
            startMission(mission, callback);
        } else if (callback != null) {
            callback.onResult(null);
        }
    }

    public void queryState(@NonNull CommonCallbacks.CompletionCallbackWith callbackWith) {
        // Answers at once from missionState, which report sets before the listener's post runs, so
        // it can be ahead of what the listener has heard.
        callbackWith.onSuccess(missionState);
    }

    public void stopMission(@Nullable final CommonCallbacks.CompletionCallback callback) {
        // Sent whatever the state, so a stop also works from the paused or ready state.
        stopRequested = true;
        flightController.stopTapFly(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(GDUError result) {
                if (result == null) {
                    // Clearing the mission makes a later resume fail with MISSION_RESUME_FAILED.
                    mission = null;
                    report(TapFlyMissionState.READY_TO_EXECUTE, null);
                }
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    /**
     * Disabling stops a running mission; enabling answers whether a mission could start now.
     */
    public void setEnabled(boolean enabled, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (!enabled) {
            stopMission(callback);
        } else if (callback != null) {
            // A null result means the link is up and no mission is executing.
            callback.onResult(validateState());
        }
    }

    /**
     * The last state change as the listener heard it, or null before the first.
     */
    public void queryStateWith(@NonNull CommonCallbacks.CompletionCallbackWith callbackWith) {
        callbackWith.onSuccess(stateInfo);
    }

    public TapFlyMode getMode() {
        return mode;
    }
}
