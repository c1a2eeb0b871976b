package com.evralix.util.parser;

/**
 * One named point of a KML file (KmlWriter): longitude and latitude in degrees, height in metres.
 */
public class Placemark {
    private String name;
    private String description;
    private Point point;

    public Placemark(String name, String description, Point point) {
        this.name = name;
        this.description = description;
        this.point = point;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Point getPoint() {
        return point;
    }

    public static class Point {
        private double longitude;
        private double latitude;
        private double height;

        public Point(double longitude, double latitude, double height) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.height = height;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getHeight() {
            return height;
        }
    }
}
