package com.evralix.sdk.noflyzone;

/**
 * One circular no-fly zone: a centre in degrees and a radius in metres. The same class is read
 * from the app's zone stream by Gson, whose JSON keys are these field names, and stored by
 * NoFlyZoneBeanDao.
 */
public class NoFlyZoneBean {
    /**
     * Boxed so null can mean not yet inserted, which lets SQLite assign the rowid.
     */
    private Long id;

    private String name;
    private int level;
    private double latitude;
    private double longitude;
    private double radius;

    public NoFlyZoneBean(Long id, String name, int level, double latitude, double longitude,
            double radius) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public NoFlyZoneBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return this.level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return this.radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
