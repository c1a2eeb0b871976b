package com.evralix.common.mission.waypoint;

/**
 * Flight Mission Progress
 */

public class WaypointExecutionProgress {
    // whether targetWaypointIndex has been reached
    public boolean isWaypointReached;

    // position currently being flown
    public int targetWaypointIndex;

    // total number of stops
    public int totalWaypointCount;
}
