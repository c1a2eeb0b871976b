/*
 * Groups the settings for one route mission: an ID, cruise speeds, what to do at the end, heading
 * mode, gimbal flags and the list of Waypoint objects to fly. Every field is read and written
 * through plain getters and setters with no checks, so enum fields stay null and flags stay false
 * until they are set. The waypointCount field is stored on its own and setWaypointList does not
 * update it, so a caller that reads both must set the count to match the list, for example 3 for a
 * three-point list.
 */
package com.evralix.common.mission.waypoint;

import java.io.Serializable;
import java.util.List;

/**
 * Waypoint mission
 */

public class WaypointMission implements Serializable {

    // flight mission ID
    private int missionID;

    // number of waypoints
    private int waypointCount;

    // Maximum cruising speed
    private float maxFlightSpeed;

    // automatic cruise speed
    private float autoFlightSpeed;

    // Mission end operation
    private WaypointMissionFinishedAction finishedAction;

    // Aircraft heading mode
    private WaypointMissionHeadingMode headingMode;

    // whether the loss of connection action is triggered (used with finishedAction)
    private boolean isResponseLostActionOnRCSignalLost;

    // Whether gimbal pitch rotation is enabled
    private boolean isGimbalPitchRotationEnabled;

    // Gimbal angle prioritized
    private boolean isGimbalElevationOptimizeEnabled;

    // flight point information
    private List<Waypoint> waypointList;

    public int getMissionID() {
        return missionID;
    }

    public void setMissionID(int missionID) {
        this.missionID = missionID;
    }

    public int getWaypointCount() {
        return waypointCount;
    }

    public void setWaypointCount(int waypointCount) {
        this.waypointCount = waypointCount;
    }

    public float getMaxFlightSpeed() {
        return maxFlightSpeed;
    }

    public void setMaxFlightSpeed(float maxFlightSpeed) {
        this.maxFlightSpeed = maxFlightSpeed;
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public void setAutoFlightSpeed(float autoFlightSpeed) {
        this.autoFlightSpeed = autoFlightSpeed;
    }

    public WaypointMissionFinishedAction getFinishedAction() {
        return finishedAction;
    }

    public void setFinishedAction(WaypointMissionFinishedAction finishedAction) {
        this.finishedAction = finishedAction;
    }

    public WaypointMissionHeadingMode getHeadingMode() {
        return headingMode;
    }

    public void setHeadingMode(WaypointMissionHeadingMode headingMode) {
        this.headingMode = headingMode;
    }

    public boolean isGimbalPitchRotationEnabled() {
        return isGimbalPitchRotationEnabled;
    }

    /**
     * The field name starts with "is" while the parameter name does not, so the assignment needs
     * no this prefix.
     */
    public void setGimbalPitchRotationEnabled(boolean gimbalPitchRotationEnabled) {
        isGimbalPitchRotationEnabled = gimbalPitchRotationEnabled;
    }

    public boolean isGimbalElevationOptimizeEnabled() {
        return isGimbalElevationOptimizeEnabled;
    }

    public void setGimbalElevationOptimizeEnabled(boolean gimbalElevationOptimizeEnabled) {
        isGimbalElevationOptimizeEnabled = gimbalElevationOptimizeEnabled;
    }

    /**
     * Returns the stored list reference, so edits through it change this mission's waypoints
     * directly.
     */
    public List<Waypoint> getWaypointList() {
        return waypointList;
    }

    /**
     * Keeps the caller's list rather than a copy, so later changes the caller makes to that list
     * show up here too.
     */
    public void setWaypointList(List<Waypoint> waypointList) {
        this.waypointList = waypointList;
    }

    public boolean isResponseLostActionOnRCSignalLost() {
        return isResponseLostActionOnRCSignalLost;
    }

    /**
     * Only stores the flag, and how it combines with finishedAction is not decided in this class.
     */
    public void setResponseLostActionOnRCSignalLost(boolean responseLostActionOnRCSignalLost) {
        isResponseLostActionOnRCSignalLost = responseLostActionOnRCSignalLost;
    }
}
