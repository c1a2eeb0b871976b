package com.evralix.common.mission.waypoint;

/**
 * Flight path mode
 */

public enum WaypointFlightPathMode {

    // Through the inflection point
    CURVATURE_CONTINUOUS_PASSED,

    // flying to a point and stopping in a curve
    GOTO_POINT_CURVE_AND_STOP,

    // Fly to a point and stop in a straight line
    GOTO_POINT_STRAIGHT_LINE_AND_STOP,

    /*
     * turn around
     *
     */
    COORDINATE_TURN,

    /*
     * fly to the first point in a straight line
     *
     */
    GOTO_FIRST_POINT_ALONG_STRAIGHT_LINE,

    /*
     * take a straight line to fly out
     *
     */
    STRAIGHT_OUT,

    // unknown
    UNKNOWN,
}
