package com.evralix.drone;

import java.io.Serializable;

/**
 * 三维坐标: latitude and longitude in degrees, altitude in metres.
 * heightType tells what the altitude is measured against: 0 = the altitude the drone reports
 * (GlobalVariable.altitude_drone), 1 = the ellipsoid height, any other value = sent as it is.
 */
public class LocationCoordinate3D implements Serializable {
    private double latitude;
    private double longitude;
    private float altitude;
    private byte heightType;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public LocationCoordinate3D(double latitude, double longitude, float altitude, byte heightType) {
        this(latitude, longitude, altitude);
        this.heightType = heightType;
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

    public byte getHeightType() {
        return heightType;
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude;
    }
}
