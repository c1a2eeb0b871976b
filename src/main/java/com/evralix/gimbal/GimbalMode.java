package com.evralix.gimbal;

/**
 * The gimbal mode
 */
public enum GimbalMode {

    /**
     * Free mode
     */
    FREE,

    /**
     * FPV mode
     */
    FPV,

    /**
     * Yaw follow mode
     */
    YAW_FOLLOW,

    /**
     * Unknown mode
     */
    UNKNOWN,
}
