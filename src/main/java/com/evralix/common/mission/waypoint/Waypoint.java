/*
 * Holds the settings of one point on a flight route: a latitude/longitude coordinate, altitude,
 * heading, speed choices, gimbal pitch and an ordered list of actions. The constructor fills only
 * the coordinate and altitude, and every other field keeps its Java default (0, false or null)
 * until a setter is called. Actions can be replaced all at once with setWaypointActions or
 * appended one by one with addAction, which creates the list on first use.
 */
package com.evralix.common.mission.waypoint;

import com.evralix.drone.LocationCoordinate2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * flight point parameters
 */

public class Waypoint implements Serializable {
    // coordinate
    private LocationCoordinate2D coordinate;

    // altitude
    private double altitude;

    // course
    private float heading;

    // Whether to use automatic speed regulation
    private boolean usingWaypointAutoFlightSpeed;

    // Whether to use the maximum speed
    private boolean usingWaypointMaxFlightSpeed;

    // automatic cruise speed
    private float autoFlightSpeed;

    // maximum cruising speed
    private float maxFlightSpeed;

    // PTZ angle
    private float gimbalPitch;

    // action
    private List<WaypointAction> waypointActions;

    /**
     * Separate from autoFlightSpeed and maxFlightSpeed, and nothing in this class keeps these
     * values in step.
     */
    private double speed;//flying speed m/s

    /**
     * The float altitude is widened to double, so 30.5f is stored as 30.5, and a new
     * LocationCoordinate2D is built from the two angles.
     */
    public Waypoint(double latitude, double longitude, float altitude) {
        coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }

    public LocationCoordinate2D getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(LocationCoordinate2D coordinate) {
        this.coordinate = coordinate;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getHeading() {
        return heading;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public boolean isUsingWaypointAutoFlightSpeed() {
        return usingWaypointAutoFlightSpeed;
    }

    public void setUsingWaypointAutoFlightSpeed(boolean usingWaypointAutoFlightSpeed) {
        this.usingWaypointAutoFlightSpeed = usingWaypointAutoFlightSpeed;
    }

    public boolean isUsingWaypointMaxFlightSpeed() {
        return usingWaypointMaxFlightSpeed;
    }

    public void setUsingWaypointMaxFlightSpeed(boolean usingWaypointMaxFlightSpeed) {
        this.usingWaypointMaxFlightSpeed = usingWaypointMaxFlightSpeed;
    }

    public float getAutoFlightSpeed() {
        return autoFlightSpeed;
    }

    public void setAutoFlightSpeed(float autoFlightSpeed) {
        this.autoFlightSpeed = autoFlightSpeed;
    }

    public float getMaxFlightSpeed() {
        return maxFlightSpeed;
    }

    public void setMaxFlightSpeed(float maxFlightSpeed) {
        this.maxFlightSpeed = maxFlightSpeed;
    }

    public float getGimbalPitch() {
        return gimbalPitch;
    }

    public void setGimbalPitch(float gimbalPitch) {
        this.gimbalPitch = gimbalPitch;
    }

    /**
     * Returns the list itself, so changes made through it alter this waypoint, and it is null if
     * no action was ever added or set.
     */
    public List<WaypointAction> getWaypointActions() {
        return waypointActions;
    }

    public void setWaypointActions(List<WaypointAction> waypointActions) {
        this.waypointActions = waypointActions;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    /**
     * Appends in call order: on a fresh waypoint the first call creates an ArrayList, so two calls
     * give a list of size two.
     */
    public void addAction(WaypointAction action) {
        if (this.waypointActions == null) {
            this.waypointActions = new ArrayList<>();
        }
        this.waypointActions.add(action);
    }
}
