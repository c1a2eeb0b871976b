package com.evralix.gimbal;

import java.io.Serializable;

/**
 * 姿态: pitch, roll and yaw, of the aircraft or of the gimbal.
 */
public class Attitude implements Serializable {
    private double pitch;
    private double roll;
    private double yaw;

    public Attitude(double pitch, double roll, double yaw) {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
    }

    public double getPitch() {
        return pitch;
    }

    public double getRoll() {
        return roll;
    }

    public double getYaw() {
        return yaw;
    }

    @Override
    public String toString() {
        return "pitch=" + pitch + ", roll=" + roll + ", yaw=" + yaw;
    }
}
