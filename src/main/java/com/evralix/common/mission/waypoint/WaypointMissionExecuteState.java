package com.evralix.common.mission.waypoint;

/**
 * Flight mission executive status
 */

public enum WaypointMissionExecuteState {
    // initialization
    INITIALIZING,

    // is flying
    MOVING,

    // start operation
    BEGIN_ACTION,

    // is performing operation
    DOING_ACTION,

    // end of operation
    FINISHED_ACTION,

    // suspended
    PAUSED,
}
