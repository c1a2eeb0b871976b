/*
 * Mutable record of one orbit mission update: the change from the previous to the current state,
 * the radius, the maximum angular velocity and an optional error. Each field is null or 0 until
 * its setter runs.
 */
package com.evralix.common.mission.hotpoint;

import com.evralix.common.error.GDUError;

/**
 * structures for the hotPointMission event.
 */
public class HotpointMissionEvent {

    private HotpointMissionState previousState;

    private HotpointMissionState currentState;

    /**
     * Stored as given with no range check. Until setRadius is called it reads 0, so a zero cannot
     * be told apart from an unset value.
     */
    private float radius;

    private float maxAngularVelocity;

    /**
     * Null unless setError is called. Nothing resets it, so a reused event keeps its last error.
     */
    private GDUError error;


    public HotpointMissionState getPreviousState() {
        return previousState;
    }

    public void setPreviousState(HotpointMissionState previousState) {
        this.previousState = previousState;
    }

    public HotpointMissionState getCurrentState() {
        return currentState;
    }

    public void setCurrentState(HotpointMissionState currentState) {
        this.currentState = currentState;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public float getMaxAngularVelocity() {
        return maxAngularVelocity;
    }

    public void setMaxAngularVelocity(float maxAngularVelocity) {
        this.maxAngularVelocity = maxAngularVelocity;
    }

    public GDUError getError() {
        return error;
    }

    public void setError(GDUError error) {
        this.error = error;
    }
}
