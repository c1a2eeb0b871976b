package com.evralix.common.mission.tapfly;

/**
 * Execution state of a running tap-fly mission. No caller names a state yet, so it has no
 * constants.
 */
public enum TapFlyExecutionState {
}
