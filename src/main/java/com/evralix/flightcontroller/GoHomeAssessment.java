package com.evralix.flightcontroller;

import java.io.Serializable;

/**
 * Plain serializable holder for return-home estimates. Every field is an int that stays 0 until
 * set, so 0 can mean either a real estimate of zero or no value yet.
 */
public class GoHomeAssessment implements Serializable
{

    private int timeNeededToLandFromCurrentHeight;
    /**
     * Percentages are stored as given. Nothing here limits them to 0–100.
     */
    private int batteryPercentageNeededToGoHome;
    private int batteryPercentageNeededToLandFromCurrentHeight;
    /**
     * This class never counts the value down. It changes only when the setter is called again.
     */
    private int smartRTHCountdown;

    /**
     * Gets time needed to land from current position.
     *
     * @return time needed to landing
     */
    public int getTimeNeededToLandFromCurrentHeight()
    {
        return timeNeededToLandFromCurrentHeight;
    }

    /**
     * Set time needed to land from current position.
     *
     * @param timeNeededToLandFromCurrentHeight time needed to land from current height
     */
    public void setTimeNeededToLandFromCurrentHeight(int timeNeededToLandFromCurrentHeight)
    {
        this.timeNeededToLandFromCurrentHeight = timeNeededToLandFromCurrentHeight;
    }

    /**
     * Gets battery percentage needed to takes drone from current position to home point.
     *
     * @return battery percentage needed to the back to home point
     */
    public int getBatteryPercentageNeededToGoHome()
    {
        return batteryPercentageNeededToGoHome;
    }

    /**
     * Sets battery percentage needed to takes drone from current position to home point.
     *
     * @param batteryPercentageNeededToGoHome battery percentage needed to the back to home point
     */
    public void setBatteryPercentageNeededToGoHome(int batteryPercentageNeededToGoHome)
    {
        this.batteryPercentageNeededToGoHome = batteryPercentageNeededToGoHome;
    }

    /**
     * Gets battery percentage needed to land from current position.
     *
     * @return battery percentage needed to land from current position
     */
    public int getBatteryPercentageNeededToLandFromCurrentHeight()
    {
        return batteryPercentageNeededToLandFromCurrentHeight;
    }

    /**
     * Sets battery percentage needed to land from current position.
     *
     * @param batteryPercentageNeededToLandFromCurrentHeight battery percentage needed to land from current position
     */
    public void setBatteryPercentageNeededToLandFromCurrentHeight(int batteryPercentageNeededToLandFromCurrentHeight)
    {
        this.batteryPercentageNeededToLandFromCurrentHeight = batteryPercentageNeededToLandFromCurrentHeight;
    }

    /**
     * Gets the time need to trigger smart return to home.
     *
     * @return time need to trigger smart return to home
     */
    public int getSmartRTHCountdown()
    {
        return smartRTHCountdown;
    }

    /**
     * Sets the time need to trigger smart return to home.
     *
     * @param smartRTHCountdown the time need to trigger smart return to home
     */
    public void setSmartRTHCountdown(int smartRTHCountdown)
    {
        this.smartRTHCountdown = smartRTHCountdown;
    }


}
