/*
 * Holds follow mission parameters: the heading mode, the target coordinates, the altitude, and
 * optional distance and height settings. There are no setters, so all values are fixed when the
 * object is built.
 */
package com.evralix.common.mission.followme;

public class FollowMeMission {

    private FollowMeHeading heading;

    private double latitude;

    private double longitude;

    private float altitude;

    private boolean isUseHighPrecision;

    private boolean isSetDistanceEnable;

    private float frontAndBackDistance;

    private float leftAndRightDistance;

    private boolean isSetHeightEnable;

    private float height;


    /**
     * The precision, distance and height flags stay false, and both distances and height stay at
     * zero. As a result, getHeight returns 0 here even when an altitude is given.
     */
    public FollowMeMission(FollowMeHeading heading, double latitude, double longitude, float altitude) {
        this.heading = heading;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }



    /**
     * The altitude argument fills both altitude and height. Each boolean comes just before the
     * values it enables: isSetHeightEnable before altitude, and isSetDistanceEnable after it,
     * before the two distances.
     */
    public FollowMeMission(FollowMeHeading heading, double latitude, double longitude, boolean isUseHighPrecision, boolean isSetHeightEnable,float altitude, boolean isSetDistanceEnable, float frontAndBackDistance, float leftAndRightDistance) {
        this.heading = heading;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isSetHeightEnable = isSetHeightEnable;
        this.altitude = altitude;
        this.isUseHighPrecision = isUseHighPrecision;
        this.frontAndBackDistance = frontAndBackDistance;
        this.leftAndRightDistance = leftAndRightDistance;
        this.isSetDistanceEnable = isSetDistanceEnable;
        this.height = altitude;
    }

    public FollowMeHeading getHeading() {
        return heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public boolean isUseHighPrecision() {
        return isUseHighPrecision;
    }

    public float getFrontAndBackDistance() {
        return frontAndBackDistance;
    }

    public float getLeftAndRightDistance() {
        return leftAndRightDistance;
    }

    /**
     * Returns 0 for objects built with the four-argument constructor. Otherwise it returns the
     * same value as getAltitude.
     */
    public float getHeight() {
        return height;
    }

    public boolean isSetDistanceEnable() {
        return isSetDistanceEnable;
    }

    public boolean isSetHeightEnable() {
        return isSetHeightEnable;
    }
}
