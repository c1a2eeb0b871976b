/*
 * Extends the error-carrying mission event with the current mission state and a progress snapshot
 * (target waypoint index, total count and whether that waypoint was reached), and both stay null
 * until their setters run.
 */
package com.evralix.common.mission.waypoint;

/**
 * Mission execution event
 */

public class WaypointMissionExecutionEvent extends WaypointMissionEvent {

    // current mission status
    private WaypointMissionState currentState;

    // task execution progress
    private WaypointExecutionProgress progress;

    public WaypointMissionState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(WaypointMissionState currentState) {
        this.currentState = currentState;
    }

    public WaypointExecutionProgress getProgress() {
        return progress;
    }

    public void setProgress(WaypointExecutionProgress progress) {
        this.progress = progress;
    }
}
