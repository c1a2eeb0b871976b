package com.evralix.camera;

/**
 * Selects the visible-light or thermal camera.
 */
public enum CameraLight {
    VISIBLE_LIGHT,//可见光
    INFRARED_LIGHT,//热成像
}
