package com.evralix.radar;

/**
 * 雷达障碍物点: position, level and direction (1..6) of one measured point.
 */
public class ObstaclePoint {
    private float x;
    private float y;
    private byte level;
    private int direction;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }
}
