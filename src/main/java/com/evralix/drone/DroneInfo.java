package com.evralix.drone;

/**
 * 飞机位置信息, one per drone id (GlobalVariable.sAllDroneInfoMap).
 */
public class DroneInfo {
    //纬度
    public double latitude;
    //经度
    public double longitude;
    //卫星数
    public byte satelliteNum;
    //航向角
    public short planeAngle;
}
