package com.evralix.common.mission.waypoint;

/**
 * Task completion action type
 */

public enum MissionFinishedAction {
    
    /*
     * The aircraft takes no action after the flight is complete.
     *
	 */
    NO_ACTION,

    // The aircraft automatically returns to the home point after flying.
    GO_HOME,

    // The aircraft automatically lands at the current point after the flight.
    AUTO_LAND,

    // The aircraft automatically returns to the first point after the flight.
    GO_FIRST_WAYPOINT,

    // All flying points continue to fly in the order of loop.
    CONTINUE_UNTIL_STOP,
}
