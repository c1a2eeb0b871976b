package com.evralix.remotecontroller;

/**
 * remote control status
 */
public class RCState {

    /**
     * All fields start at 0 or false, and nothing records whether a position was ever set. An
     * unset station reads as 0, 0.
     */
    private double mobileStationLat;
    private double mobileStationLng;
    /**
     * Stored as given, with no normalization of range or unit.
     */
    private float mobileStationYaw;
    private boolean mobileStationEnable;

    /**
     * Gets remote controller mobile station latitude gps value
     *
     * @return the latitude gps value
     */
    public double getMobileStationLat() {
        return mobileStationLat;
    }

    /**
     * Accepts any double, including NaN or values outside valid latitude range.
     */
    public void setMobileStationLat(double mobileStationLat) {
        this.mobileStationLat = mobileStationLat;
    }

    /**
     * Gets remote controller mobile station longitude gps value
     *
     * @return the longitude gps value
     */
    public double getMobileStationLng() {
        return mobileStationLng;
    }

    public void setMobileStationLng(double mobileStationLng) {
        this.mobileStationLng = mobileStationLng;
    }

    /**
     * Gets the mobile station yaw
     *
     * @return mobile station yaw
     */
    public float getMobileStationYaw() {
        return mobileStationYaw;
    }

    public void setMobileStationYaw(float mobileStationYaw) {
        this.mobileStationYaw = mobileStationYaw;
    }

    /**
     * Get whether mobile station is enable
     *
     * @return whether mobile station is enable
     */
    public boolean isMobileStationEnable() {
        return mobileStationEnable;
    }

    public void setMobileStationEnable(boolean mobileStationEnable) {
        this.mobileStationEnable = mobileStationEnable;
    }

    /**
     * Remote state callback
     */
    public static interface Callback {
        /**
         * Remote state update callback
         *
         * @param rcState update status
         */
        void onUpdate(RCState rcState);
    }
}
