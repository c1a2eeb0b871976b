/*
 * Mutable record of one follow mission update: the change from the previous to the current state,
 * the distance to the target and an optional error. Every field is null or 0 until its setter
 * runs, and setters store values without checks.
 */
package com.evralix.common.mission.followme;

import com.evralix.common.error.GDUError;

/**
 * structures for the followMe mission event.
 */

public class FollowMeMissionEvent {

    private FollowMeMissionState previousState;
    private FollowMeMissionState currentState;
    private float distanceToTarget;
    /**
     * Null unless setError is called. Nothing clears it, so a reused event keeps its last error.
     */
    private GDUError error;

    public void setPreviousState(FollowMeMissionState previousState) {
        this.previousState = previousState;
    }

    public FollowMeMissionState getPreviousState() {
        return this.previousState;
    }

    public void setCurrentState(FollowMeMissionState currentState) {
        this.currentState = currentState;
    }

    public FollowMeMissionState getCurrentState() {
        return this.currentState;
    }

    public void setDistanceToTarget(float distanceToTarget) {
        this.distanceToTarget = distanceToTarget;
    }

    public float getDistanceToTarget() {
        return this.distanceToTarget;
    }

    public GDUError getError() {
        return error;
    }

    public void setError(GDUError error) {
        this.error = error;
    }
}
