package com.evralix.common.mission.waypoint;

/**
 * Turn direction
 */

public enum WaypointTurnMode {
    // Clockwise turn
    CLOCKWISE,

    // Counterclockwise turn
    COUNTER_CLOCKWISE,

    // unknown
    UNKNOWN,
}
