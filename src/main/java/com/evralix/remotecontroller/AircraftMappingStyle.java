package com.evralix.remotecontroller;

/**
 * Button mapping style
 */
public enum AircraftMappingStyle {
    /**
     * Style 1
     */
    STYLE_1,
    /**
     * Style 2
     */
    STYLE_2,
    /**
     * Style 3
     */
    STYLE_3
}
