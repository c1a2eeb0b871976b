package com.evralix.remotecontroller;

/**
 * multi-machine mode
 * Named by the number of masters and aircraft
 * Such as one-to-one is "1c1"
 */
public enum MultiControlMode {
    /**
     * The number of master 1, aircraft 1
     */
    ONE_C_ONE(1),
    /**
     * The number of master 2, aircraft 1
     */
    TWO_C_ONE(2),
    /**
     * The number of master 3, aircraft 1
     */
    THREE_C_ONE(3),
    /**
     * The number of master 4, aircraft 1
     */
    FOUR_C_ONE(4),
    /**
     * The number of master 1, aircraft 2
     */
    ONE_C_TWO(5),
    /**
     * The number of master 2, aircraft 2
     */
    TWO_C_TWO(6),
    /**
     * The number of master 3, aircraft 2
     */
    THREE_C_TWO(7),
    /**
     * The number of master 1, aircraft 3
     */
    ONE_C_THREE(8),
    /**
     * The number of master 2, aircraft 3
     */
    TWO_C_THREE(9),
    /**
     * The number of master 1, aircraft 4
     */
    ONE_C_FOUR(10);

    /**
     * Keys run 1 to 10 in declaration order and must stay unique, because get returns the first
     * match.
     */
    int key = -1;

    MultiControlMode(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /**
     * Linear search over values(). Any unknown key, such as 0 or 11, returns null, so callers must
     * check.
     */
    public static MultiControlMode get(int key) {
        MultiControlMode mode = null;
        for (MultiControlMode current : MultiControlMode.values()) {
            if (current.getKey() == key) {
                mode = current;
                break;
            }
        }
        return mode;
    }
}
