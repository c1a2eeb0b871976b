package com.evralix.common.mission.waypoint;

/**
 * Point heading angle mode
 */

public enum WaypointHeadingMode {
    /*
     * automatic adjustment according to the direction of flight
     *
     */
    AUTO,

    /*
     * The calibrated direction of the aircraft, which will be maintained throughout the work.
     *
     */
    FIXED,

    /*
     * manually controlled heading
     *
     */
    MANUAL,

    /*
     * different waypoints can set different headings
     *
     *
     */
    WAYPOINT_CUSTOM,

    /*
     * unknown
     *
     */
    UNKNOWN,
}
