package com.evralix.math;

/**
 * 矩形框 in 1920x1080 video coordinates: top-left corner, width and height.
 */
public class Rectangle {
    public float x;
    public float y;
    public float width;
    public float height;
}
