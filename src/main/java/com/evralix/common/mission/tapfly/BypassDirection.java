package com.evralix.common.mission.tapfly;

/**
 * Bypass obstacle direction
 */

public enum BypassDirection {
    // No bypass
    NONE,
    
    // Right bypass
    RIGHT,

    // Left bypass
    LEFT,

    // Pull up bypass
    OVER,

    // Unknown
    UNKNOWN,
}
