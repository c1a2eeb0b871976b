package com.evralix.common.mission.tapfly;

/**
 * Execution state the drone reports for a tap-fly mission, as the flight controller's TapFlyState
 * names it.
 */
public enum TapFlyExecutionState {
    NONE,
    EXECUTING,
    EXIT,
    FINISHED
}
