package com.evralix.common.mission.followme;

/**
 * State of the followMe mission.
 */
public enum FollowMeMissionState {
    READY_TO_EXECUTE,
    EXECUTING,
    CAN_NOT_START;

    public String getName() {
        return name();
    }
}
