/*
 * Mutable holder for one battery's charge-discharge count, firmware version, life value and serial
 * string, each read and written through its own getter and setter with no checks.
 */
package com.evralix.drone;

public class BatteryInfo {


    /**
     * 充放电次数
     */
    private int inflationNumber;
    /**
     * 固件版本
     */
    private int batteryVersion;
    /**
     * 电池寿命
     */
    private int batteryLife;

    /**
     * Serial string; stays null until setSn is called, while the three int fields read 0.
     */
    private String sn;

    public int getInflationNumber() {
        return inflationNumber;
    }

    /**
     * Accepts any int, negatives included; no range is enforced here or in the other setters.
     */
    public void setInflationNumber(int inflationNumber) {
        this.inflationNumber = inflationNumber;
    }

    public int getBatteryVersion() {
        return batteryVersion;
    }

    public void setBatteryVersion(int batteryVersion) {
        this.batteryVersion = batteryVersion;
    }

    public int getBatteryLife() {
        return batteryLife;
    }

    public void setBatteryLife(int batteryLife) {
        this.batteryLife = batteryLife;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
