/*
 * Maps integer flight-status keys to named states; get scans the values in order and returns null
 * for an unmatched key, such as 5.
 */
package com.evralix.sdk.flightcontroller;

public enum FlightState {
    FLING(0),
    GROUND(1),
    TAKEOFF(2),
    LANDING(3),
    HOVERING(4),
    BACKING(6);
    private int key;
    private FlightState(int key) {
        this.key = key;
    }
    
    public int getKey(){
    	return key;
    }
    public static FlightState get(int key) {
        for (FlightState value : FlightState.values()) {
            if (value.getKey() == key) {
                return value;
            }
        }
        return null;
    }
}
