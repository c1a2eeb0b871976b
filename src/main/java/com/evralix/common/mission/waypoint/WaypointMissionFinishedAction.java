package com.evralix.common.mission.waypoint;

/**
 * Task completion mode
 */

public enum WaypointMissionFinishedAction {
    
    /*
     * The aircraft executes no operation and maintains the hovering state at the end point after completing the flight.
     *
     */
    NO_ACTION,

    /*
     * After completing the flight, the aircraft automatically returns to the home point and lands
     *
     */
    GO_HOME,

    /*
     * the aircraft automatically lands at the current point after completing the flight
     *
     */
    AUTO_LAND,
}
