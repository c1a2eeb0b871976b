/*
 * Pairs one WaypointActionType with an integer parameter, and the constructor stores both in
 * public fields that stay mutable.
 */
package com.evralix.common.mission.waypoint;

/**
 * online point operation
 */

public class WaypointAction implements java.io.Serializable {
    // Operation type
    public WaypointActionType actionType;

    public int actionParam;

    public WaypointAction(WaypointActionType actionType, int actionParam) {
        this.actionType = actionType;
        this.actionParam = actionParam;
    }
}
