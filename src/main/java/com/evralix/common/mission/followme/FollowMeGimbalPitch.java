package com.evralix.common.mission.followme;

/**
 * Gimbal pitch policy for follow-me. It mirrors HotpointGimbalPitch, but the two types are not
 * interchangeable.
 */
public enum FollowMeGimbalPitch {

    /**
     * Gimbal pitch will be adjusted so it points to the target.
     */
    TOWARD_FOLLOW_POSITION,
    /**
     * Gimbal pitch will be set to the mission pitch.
     */
    SET_GIMBAL_PITCH,
    /**
     * Gimbal pitch will be controlled by remote controller.
     */
    CONTROLLED_BY_REMOTE_CONTROLLER
}
