package com.evralix.common.mission.tapfly;

import android.graphics.PointF;

/**
 * One-key flight task
 */

public class TapFlyMission {
    // One key flight mode (forward / backward / free)
    public TapFlyMode tapFlyMode;

    // speed
    public float speed;

    // target position
    public PointF target;

    // Is obstacle avoidance enabled
    public boolean isHorizontalObstacleAvoidanceEnabled;
}
