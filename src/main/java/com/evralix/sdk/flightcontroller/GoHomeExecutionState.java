/*
 * Maps integer go-home stage keys to named states. fromKey returns null for an unmatched key, such
 * as 4, while 255 maps to UNKNOWN, so callers must handle both null and UNKNOWN.
 */
package com.evralix.sdk.flightcontroller;

public enum GoHomeExecutionState {
    NOT_EXECUTING(0),
    GO_UP_TO_HEIGHT(1),
    TURN_DIRECTION_TO_HOME_POINT(2),
    AUTO_FLY_TO_HOME_POINT(3),
    GO_DOWN_TO_GROUND(5),
    UNKNOWN(255),;

    private int key;

    GoHomeExecutionState(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    public static GoHomeExecutionState fromKey(int key) {
        for (GoHomeExecutionState value : GoHomeExecutionState.values()) {
            if (value.getKey() == key) {
                return value;
            }
        }
        return null;
    }
}
