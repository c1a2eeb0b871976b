/*
 * Two roll and pitch control modes: ANGLE or VELOCITY.
 */
package com.evralix.flightcontroller;

public enum RollPitchControlMode
{
    ANGLE,
    VELOCITY
}
