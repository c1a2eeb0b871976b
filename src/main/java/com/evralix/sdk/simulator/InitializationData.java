/*
 * Immutable holder of the simulator's starting state: position, heading, satellite count and
 * positioning solution. Values are set once in the constructor and only read back through getters,
 * which Simulator.start uses to build its start command.
 */
package com.evralix.sdk.simulator;

import com.evralix.drone.LocationCoordinate3D;
import com.evralix.rtk.PositioningSolution;

public class InitializationData {

    private final LocationCoordinate3D location;
    private final short headAngle;
    private final byte satelliteCount;
    private final PositioningSolution locationStatus;

    /**
     * The positioning solution comes before the satellite count in the arguments, the reverse of
     * the field order.
     */
    public InitializationData(LocationCoordinate3D location, short headAngle, PositioningSolution locationStatus, byte satelliteCount) {
        this.location = location;
        this.headAngle = headAngle;
        this.locationStatus = locationStatus;
        this.satelliteCount = satelliteCount;
    }

    public LocationCoordinate3D getLocation() {
        return location;
    }

    public short getHeadAngle() {
        return headAngle;
    }

    public byte getSatelliteCount() {
        return satelliteCount;
    }

    public PositioningSolution getLocationStatus() {
        return locationStatus;
    }
}
