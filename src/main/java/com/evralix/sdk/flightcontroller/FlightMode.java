package com.evralix.sdk.flightcontroller;

/**
 * Wire keys are not contiguous, and key 1 has no constant.
 */
public enum FlightMode {
    ATTI(0),
    GPS_NORMAL(2),
    GPS_SPORT(3),
    VISUAL(4),
    TRIPOD(5);

    //region Fields
    private int key;
    //endregion

    //region Lifecycle
    FlightMode(int key) {
        this.key = key;
    }
    //endregion

    //region Getter
    public int getKey() {
        return key;
    }
    //endregion

    //region Fields Mapping
    public static FlightMode fromKey(int key) {
        for (FlightMode type : FlightMode.values())
            if (type.getKey() == key)
                return type;
        return null;
    }
    //endregion
}
