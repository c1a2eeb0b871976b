/*
 * Three obstacle-sensing directions, upward, downward and horizontal, with no attached keys.
 */
package com.evralix.radar;

public enum  GDUFlightAssistantObstacleSensingDirection {
    Upward,
    Downward,
    Horizontal,

}
