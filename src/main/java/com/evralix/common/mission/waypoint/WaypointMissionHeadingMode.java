package com.evralix.common.mission.waypoint;

/**
 * Point heading mode
 */

public enum WaypointMissionHeadingMode {
    
    /*
     * The aircraft's heading will automatically adjust as the motion turns.
     *
     */
    AUTO,

    /*
     * The direction of the aircraft's nose before the task starts, which is fixed during the flight process.
     *
     */
    USING_INITIAL_DIRECTION,

    /*
     * The aircraft flies according to the course set at each point. If the course is not set, the aircraft's course will automatically adjust as the track turns
     *
     */
    USING_WAYPOINT_HEADING,
}
