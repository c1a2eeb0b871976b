/*
 * Hardware components of a connected product, each mapped to an integer key from 1 to 10 that
 * getKey returns.
 */
package com.evralix.product;

public enum  ComponentKey {
    CAMERA(1),
    GIMBAL(2),
    REMOTE_CONTROLLER(3),
    FLIGHT_CONTROLLER(4),
    BATTERY(5),
    AIR_LINK(6),
    PAYLOAD(7),
    BASE_STATION(8),
    RADAR(9),
    LIDAR(10),
    ;

    int key;

    ComponentKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
