/*
 * Mutable point made of latitude, longitude, height, angle and index, all stored as doubles. The
 * fields are public, so the getters and setters are only a second way to reach the same values.
 */
package com.evralix.library;

public class SurroundPoint {

    /**
     * Each field is 0.0 until it is set.
     */
    public  double lat;

    public  double lon;

    public  double height;

    public  double angle;
    public  double index;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
    }

    public double getIndex() {
        return index;
    }

    public void setIndex(double index) {
        this.index = index;
    }
}
