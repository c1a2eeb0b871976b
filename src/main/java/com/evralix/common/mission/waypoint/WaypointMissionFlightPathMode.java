package com.evralix.common.mission.waypoint;

/**
 * Flight path mode
 */

public enum WaypointMissionFlightPathMode {
    
    /*
     * Normal mode, the aircraft will stop and turn in a straight line at the waypoint
     *
     */
    NORMAL,

    /*
     * cambered mode
     *
     */
    CURVED,
}
