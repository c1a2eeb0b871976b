package com.evralix.common.mission.tapfly;

/**
 * TapFly mode type
 */

public enum TapFlyMode {
    // Forward flight
    FORWARD,

    // Reverse fly
    BACKWARD,

    // unlimited fly
    FREE,

    // Unknown
    UNKNOWN,
}
