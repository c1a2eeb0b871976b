package com.evralix.gimbal;

/**
 * 云台转动参数 for GDUGimbal.rotate: angles in degrees; 1000 on an axis leaves that axis as it is.
 */
public class Rotation {
    private RotationMode mode;
    private float pitch;
    private float yaw;

    public Rotation(RotationMode mode, float pitch, float yaw) {
        this.mode = mode;
        this.pitch = pitch;
        this.yaw = yaw;
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }
}
