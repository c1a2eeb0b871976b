package com.evralix.common.mission.tapfly;

/**
 * State of the tap-fly mission (TapFlyMissionController).
 */
public enum TapFlyMissionState {
    READY_TO_EXECUTE,
    EXECUTING,
    EXECUTION_PAUSED
}
