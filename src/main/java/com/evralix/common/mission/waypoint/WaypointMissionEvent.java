package com.evralix.common.mission.waypoint;

import com.evralix.common.error.GDUError;

/**
 * General flight mission events
 */

public abstract class WaypointMissionEvent {
    // error information
    private GDUError error;

    /**
     * Returns null when no error was assigned; this class offers no setter.
     */
    public GDUError getError() {
        return error;
    }
}
