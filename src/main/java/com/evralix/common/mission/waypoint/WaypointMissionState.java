package com.evralix.common.mission.waypoint;

/**
 * State of the waypoint mission. No caller names a state yet, so it has no constants.
 */
public enum WaypointMissionState {
}
