package com.evralix.common.mission.hotpoint;

/**
 * State of the hotpoint mission.
 */
public enum HotpointMissionState {
    READY_TO_EXECUTE,
    INITIAL_PHASE,
    EXECUTING,
    EXECUTION_PAUSED,
    CAN_NOT_START
}
