/*
 * Declares an empty public class with no state or behaviour.
 */
package com.evralix.flightcontroller;

public class CompassState
{
}
