/*
 * Two fail-safe behaviours, HOVER and GO_HOME, offered as choices.
 */
package com.evralix.flightcontroller;

public enum ConnectionFailSafeBehavior
{
	HOVER,
    GO_HOME
}
