/*
 * Two vertical control modes: VELOCITY or POSITION.
 */
package com.evralix.flightcontroller;

public enum  VerticalControlMode
{
	VELOCITY,
    POSITION
}
