package com.evralix.drone;

import java.io.Serializable;

/**
 * 二维坐标: latitude and longitude in degrees.
 */
public class LocationCoordinate2D implements Serializable {
    private double latitude;
    private double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + ", longitude=" + longitude;
    }
}
