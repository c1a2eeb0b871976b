/*
 * Virtual fence states, each tied to an integer key from 1 to 5. get compares a received byte with
 * each key and returns the matching state, or null when none matches.
 */
package com.evralix.misc;

public enum VirtualFenceState {
    INSIDE_THE_FENCE(1), CLOSE_TO_THE_FENCE(2), OUTSIDE_THE_FENCE(3),
    FAILURE_OF_THE_FENCE(4), FENCE_CLOSED(5),
    ;

    int key;

    VirtualFenceState(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }


    public static VirtualFenceState get(byte key) {

        for (VirtualFenceState e : values()) {
            if (e.getKey() == key) {
                return e;
            }
        }

        return null;
    }
}
