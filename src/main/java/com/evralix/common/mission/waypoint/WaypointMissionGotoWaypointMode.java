package com.evralix.common.mission.waypoint;

/**
 * Go to break point mode
 */

public enum WaypointMissionGotoWaypointMode {
    /*
     * safe mode (rise to a safe altitude, fly horizontally to the starting point)
     *
     */
    SAFELY,

    /*
     * fly to the starting point in a straight line
     */
    POINT_TO_POINT,
}
