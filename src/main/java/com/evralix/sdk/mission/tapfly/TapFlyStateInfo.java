/*
 * Holds one snapshot of a TapFly mission's state: the previous and current mission state, the
 * execution state and any error. Each value is set once in the constructor and only read
 * afterwards through getters, since no setters exist. Only the current mission state is marked
 * non-null; the other three may be null, for example when there is no previous state or no error.
 */
package com.evralix.sdk.mission.tapfly;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.error.GDUError;
import com.evralix.common.mission.tapfly.TapFlyExecutionState;
import com.evralix.common.mission.tapfly.TapFlyMissionState;

public class TapFlyStateInfo {
    @Nullable
    private TapFlyMissionState lastMissionState;
    @NonNull
    private TapFlyMissionState missionState;
    @Nullable
    private TapFlyExecutionState executionState;
    @Nullable
    private GDUError error;

    public TapFlyStateInfo(@Nullable TapFlyMissionState lastMissionState, @NonNull TapFlyMissionState missionState, @Nullable TapFlyExecutionState executionState, @Nullable GDUError error) {
        this.lastMissionState = lastMissionState;
        this.missionState = missionState;
        this.executionState = executionState;
        this.error = error;
    }

    @Nullable
    public TapFlyMissionState getLastMissionState() {
        return this.lastMissionState;
    }

    @NonNull
    public TapFlyMissionState getMissionState() {
        return this.missionState;
    }

    @Nullable
    public TapFlyExecutionState getExecutionState() {
        return this.executionState;
    }

    @Nullable
    public GDUError getError() {
        return this.error;
    }
}
