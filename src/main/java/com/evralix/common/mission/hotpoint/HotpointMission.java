package com.evralix.common.mission.hotpoint;

import com.evralix.common.error.GDUError;
import com.evralix.common.error.GDUMissionError;
import com.evralix.drone.LocationCoordinate2D;

/**
 * Hotpoint (point of interest) mission: circle the hot point at the given radius and altitude.
 */
public class HotpointMission {

    private LocationCoordinate2D hotpoint;
    // metres
    private double altitude;
    // metres
    private double radius;
    private float angularVelocity;
    private boolean isClockwise;
    private HotpointStartPoint startPoint;
    private HotpointHeading heading;
    // number of circles, 0 = fly without a limit
    private int num;

    public HotpointMission(LocationCoordinate2D hotpoint, double altitude, double radius, float angularVelocity,
                           boolean isClockwise, HotpointStartPoint startPoint, HotpointHeading heading, int num) {
        this.hotpoint = hotpoint;
        this.altitude = altitude;
        this.radius = radius;
        this.angularVelocity = angularVelocity;
        this.isClockwise = isClockwise;
        this.startPoint = startPoint;
        this.heading = heading;
        this.num = num;
    }

    /**
     * Returns null when the mission can be started, otherwise the error.
     */
    public GDUError checkParameters() {
        if (hotpoint == null) {
            return GDUError.COMMON_PARAM_INVALID;
        }
        if (radius <= 0) {
            return GDUMissionError.MISSION_RADIUS_INVALID;
        }
        if (startPoint == null) {
            return GDUMissionError.MISSION_ENTRY_POINT_INVALID;
        }
        if (heading == null) {
            return GDUMissionError.MISSION_HEADING_MODE_INVALID;
        }
        return null;
    }

    public LocationCoordinate2D getHotpoint() {
        return hotpoint;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getRadius() {
        return radius;
    }

    public float getAngularVelocity() {
        return angularVelocity;
    }

    public boolean isClockwise() {
        return isClockwise;
    }

    public HotpointStartPoint getStartPoint() {
        return startPoint;
    }

    public HotpointHeading getHeading() {
        return heading;
    }

    public int getNum() {
        return num;
    }
}
