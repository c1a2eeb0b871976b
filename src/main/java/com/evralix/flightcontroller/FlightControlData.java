/*
 * Mutable holder of four float control values (pitch, roll, yaw and vertical throttle). The
 * constructor sets all four together, and each can then be read or changed on its own through its
 * getter and setter.
 */
package com.evralix.flightcontroller;

public class FlightControlData
{

    /**
     * No range, unit or sign is enforced anywhere in this class, so any float, including NaN or
     * infinity, is stored exactly as given.
     */
    private float pitch;
    private float roll;
    private float yaw;
    private float verticalThrottle;

    public FlightControlData(float pitch, float roll, float yaw, float verticalThrottle)
    {
        this.pitch = pitch;
        this.roll = roll;
        this.yaw = yaw;
        this.verticalThrottle = verticalThrottle;
    }

    public float getPitch()
    {
        return pitch;
    }

    public void setPitch(float pitch)
    {
        this.pitch = pitch;
    }

    public float getRoll()
    {
        return roll;
    }

    public void setRoll(float roll)
    {
        this.roll = roll;
    }

    public float getYaw()
    {
        return yaw;
    }

    public void setYaw(float yaw)
    {
        this.yaw = yaw;
    }

    public float getVerticalThrottle()
    {
        return verticalThrottle;
    }

    public void setVerticalThrottle(float verticalThrottle)
    {
        this.verticalThrottle = verticalThrottle;
    }

}
