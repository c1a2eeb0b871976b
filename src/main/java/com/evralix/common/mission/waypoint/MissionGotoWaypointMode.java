package com.evralix.common.mission.waypoint;

/**
 * Go to break point mode
 */

public enum MissionGotoWaypointMode {
    // Go to the first waypoint by flying a safe route (fly up to a safe altitude, then fly horizontally to the starting waypoint)
    SAFELY,

    // Go to the first waypoint in a straight line (point to point)
    POINT_TO_POINT,
}
