/*
 * Target-tracking commands: open mode, start, stop and close mode, with no attached codes.
 */
package com.evralix.drone;

public enum TargetTrackType {
    TARGET_TRACK_MODEL_OPEN,
    TARGET_TRACK_START,
    TARGET_TRACK_STOP,
    TARGET_TRACK_MODEL_CLOSE,
}
