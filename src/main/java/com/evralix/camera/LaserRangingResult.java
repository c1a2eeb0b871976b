/*
 * Mutable result of one laser ranging measurement: distances and heights as ints, and position as
 * boxed longitude and latitude. The nested Callback hands over one result per call.
 */
package com.evralix.camera;

public class LaserRangingResult {
    /**
     * The fields have package access, so code in this package can set them without the setters.
     */
    int distance;//测距距离
    int horizontalDistance;//水平距离
    /**
     * Boxed so that a missing position can stay null; unboxing a null from getLon or getLat throws
     * NullPointerException.
     */
    Double lon;//经度
    Double lat;//纬度
    int relateHeight;//相对高度
    int altitudeHeight;//海拔高度

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getHorizontalDistance() {
        return horizontalDistance;
    }

    public void setHorizontalDistance(int horizontalDistance) {
        this.horizontalDistance = horizontalDistance;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public int getRelateHeight() {
        return relateHeight;
    }

    public void setRelateHeight(int relateHeight) {
        this.relateHeight = relateHeight;
    }

    public int getAltitudeHeight() {
        return altitudeHeight;
    }

    public void setAltitudeHeight(int altitudeHeight) {
        this.altitudeHeight = altitudeHeight;
    }

    public interface Callback {
        void onResult(LaserRangingResult laserRangingResult);
    }

}
