/*
 * Two reference frames, GROUND and BODY, to choose between.
 */
package com.evralix.flightcontroller;

public enum FlightCoordinateSystem
{
    GROUND,
    BODY
}
