/*
 * Tracks one wireless channel's number, quality, power and whether it is the drone's own; power
 * starts at 100.
 */
package com.evralix.drone;

/**
 * Wifi Channel Bean
 */
public class WifiChannelBean {
    /**
     * sdr channel
     */
    public byte wifiChannel;
    /**
     *  channel quality
     */
    public int wifiChannelQuality;
    /**
     *  channel power
     */
    public int wifiChannelPower = 100;
    /**
     * channel detect
     */
    public boolean isDroneWifi;

    /**
     * Subtracts the argument: from 100, passing 30 gives 70, then passing 80 gives -10, clamped to
     * 1; there is no upper clamp.
     */
    public void addWifiChannelPower(int wifiChannelPower) {
        this.wifiChannelPower -= wifiChannelPower;
        if (this.wifiChannelPower < 1) {
            this.wifiChannelPower = 1;
        }
    }

    /**
     * clear
     */
    public void clear() {
        // Resets detection, power and quality but keeps wifiChannel.
        this.isDroneWifi = false;
        this.wifiChannelPower = 100;
        this.wifiChannelQuality = 0;
    }
}
