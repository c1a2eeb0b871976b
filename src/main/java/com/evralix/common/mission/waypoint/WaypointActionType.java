package com.evralix.common.mission.waypoint;

/**
 * Additional operating point type
 */

public enum WaypointActionType {
    // Stay at the current position
    STAY,

    // Take pictures
    START_TAKE_PHOTO,

    // start recording
    START_RECORD,

    // stop recording
    STOP_RECORD,

    // Rotate the aircraft
    ROTATE_AIRCRAFT,

    // Gimbal up and down
    GIMBAL_PITCH,

    // Gimbal left and right
    GIMBAL_YWA,

    // Zoom camera
    CAMERA_ZOOM,
}
