/*
 * Two yaw control modes: ANGLE or ANGULAR_VELOCITY.
 */
package com.evralix.flightcontroller;

public enum  YawControlMode
{
	ANGLE,
    ANGULAR_VELOCITY
}
