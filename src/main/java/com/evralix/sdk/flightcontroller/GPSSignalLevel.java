package com.evralix.sdk.flightcontroller;

/**
 * GPS signal level as the drone reports it (GlobalVariable.satellite_signal). Unlisted values
 * map to NONE.
 */
public enum GPSSignalLevel {
    LEVEL_0(0),
    LEVEL_1(1),
    LEVEL_2(2),
    LEVEL_3(3),
    LEVEL_4(4),
    LEVEL_5(5),
    NONE(255);

    private int value;

    GPSSignalLevel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static GPSSignalLevel fromValue(int value) {
        for (GPSSignalLevel level : GPSSignalLevel.values()) {
            if (level.value == value) {
                return level;
            }
        }
        return NONE;
    }
}
