package com.evralix.drone;

import java.io.Serializable;

/**
 * Collects the firmware versions reported for the flight controller, OTA package, gimbal, battery,
 * ap12 module, remote-control receiver and compute stick, each kept in a private field behind a
 * plain getter and setter pair. Implements Serializable so an instance can be written and read
 * with Java serialization. Field types differ per part: four versions are strings, OTA is a long,
 * the gimbal version is a double, and battery fields are ints.
 */
public class FirmwareInfo implements Serializable {
    // 飞控版本
    private String fcVersion;
    // ota版本
    private long otaVersion;
    // 云台类型
    private int gimbalType;
    // 云台版本
    private double gimbalVersion;
    // 电池型号
    private int batteryCode;
    // 电池版本
    private int batteryVersion;
    // ap12版本
    private String ap12Version;
    // 遥控器接收器固件版本
    private String rcaVersion;
    //计算盒固件版本
    private String computerStickVersion;

    /**
     * String versions such as this one are null until set, while numeric fields read 0.
     */
    public String getFcVersion() {
        return fcVersion;
    }

    public void setFcVersion(String fcVersion) {
        this.fcVersion = fcVersion;
    }

    /**
     * A long, so an unset OTA version reads 0.
     */
    public long getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(long otaVersion) {
        this.otaVersion = otaVersion;
    }

    public int getGimbalType() {
        return gimbalType;
    }

    public void setGimbalType(int gimbalType) {
        this.gimbalType = gimbalType;
    }

    /**
     * A double, so a version such as 1.10 comes back as 1.1; compare it as a number, not as text.
     */
    public double getGimbalVersion() {
        return gimbalVersion;
    }

    public void setGimbalVersion(double gimbalVersion) {
        this.gimbalVersion = gimbalVersion;
    }

    /**
     * Battery model code, kept apart from batteryVersion.
     */
    public int getBatteryCode() {
        return batteryCode;
    }

    public void setBatteryCode(int batteryCode) {
        this.batteryCode = batteryCode;
    }

    public int getBatteryVersion() {
        return batteryVersion;
    }

    public void setBatteryVersion(int batteryVersion) {
        this.batteryVersion = batteryVersion;
    }

    public String getAp12Version() {
        return ap12Version;
    }

    public void setAp12Version(String ap12Version) {
        this.ap12Version = ap12Version;
    }

    public String getComputerStickVersion() {
        return computerStickVersion;
    }

    public void setComputerStickVersion(String computerStickVersion) {
        this.computerStickVersion = computerStickVersion;
    }

    public String getRcaVersion() {
        return rcaVersion;
    }

    /**
     * Stores the argument as given, without any format check.
     */
    public void setRcaVersion(String rcaVersion) {
        this.rcaVersion = rcaVersion;
    }
}
