package com.evralix.gimbal;

/**
 * The rotation mode of gimbal
 */
public enum RotationMode {

    /**
     * Absolute angle mode
     */
    ABSOLUTE_ANGLE,

    /**
     * Relative angle mode
     */
    RELATIVE_ANGLE,

    /**
     * Speed mode
     */
    SPEED,
}
