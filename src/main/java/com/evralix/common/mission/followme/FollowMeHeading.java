package com.evralix.common.mission.followme;

/**
 * Aircraft heading policy for follow-me, chosen once per mission.
 */
public enum  FollowMeHeading {
    /**
     * Aircraft will always point toward the target.
     */
     TOWARD_FOLLOW_POSITION,
    /**
     * Aircraft will be controlled by remote controller.
     */
     CONTROLLED_BY_REMOTE_CONTROLLER,
    /**
     * Aircraft will be adjusted to mission heading.
     */
    SET_HEADING_ANGLE
}
