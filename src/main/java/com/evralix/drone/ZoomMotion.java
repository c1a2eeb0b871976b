package com.evralix.drone;

/**
 * 变焦的控制对象
 */

public enum ZoomMotion {
    /**
     * Declaration order fixes ordinal(), and reordering changes any mapping that relies on it.
     */
    ADD_ZOOM,//放大
    SUB_ZOOM,//缩小
    STOP_ZOOM//停止变焦
}
