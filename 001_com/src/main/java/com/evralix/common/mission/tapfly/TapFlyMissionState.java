package com.evralix.common.mission.tapfly;

/**
 * State of the tap-fly mission. No caller names a state yet, so it has no constants.
 */
public enum TapFlyMissionState {
}
