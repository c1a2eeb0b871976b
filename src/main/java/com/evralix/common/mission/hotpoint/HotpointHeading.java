package com.evralix.common.mission.hotpoint;

/**
 * HotPoint - aircraft flight direction
 */
public enum  HotpointHeading {
    /**
     * The aircraft flies along the circle looking forwards.
     */
    ALONG_CIRCLE_LOOKING_FORWARDS,
    /**
     * The aircraft flies along the circle looking backwards.
     */
    ALONG_CIRCLE_LOOKING_BACKWARDS,
    /**
     * The heading of the aircraft will be adjusted so it points to the hot point all the time.
     */
    TOWARDS_HOT_POINT,
    /**
     * The heading of the aircraft will be adjusted so it points away from the hot point all the time.
     */
    AWAY_FROM_HOT_POINT,
    /**
     * The heading of the aircraft will be controlled by remote controller.
     */
    CONTROLLED_BY_REMOTE_CONTROLLER,
    /**
     *  The aircraft keeps its initial heading.
     */
    USING_INITIAL_HEADING,
    /**
     * The heading of the aircraft will be adjusted to mission heading.
     */
    SET_HEADING_ANGLE
}
