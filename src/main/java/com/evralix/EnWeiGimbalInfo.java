/*
 * Holds one gimbal model's status readings on top of the shared GimbalInfo fields. Each private
 * field is reached only through its own getter and setter, which store and return the raw value
 * with no range check, scaling or conversion, so callers must apply any units themselves.
 */
package com.evralix;

/**
 * Inherits the angles, camera status, SD flag, type and SN from GimbalInfo, so one instance
 * carries both the shared and the model-specific readings.
 */
public class EnWeiGimbalInfo extends GimbalInfo{
    private  byte        power;              //电池电量
    /**
     * Kept as a float here, while HPGimbalInfo declares its own int period, so the two subclasses
     * expose getPeriod with different return types.
     */
    private  float       period;                 //续航时间
    private  float       totalCapacity;          //总容量
    private  byte        usedCapacity;           //已经使用容量
    /**
     * Version arrives as two separate bytes, independent of the double version held in GimbalInfo;
     * neither setter updates the other.
     */
    private  byte        bigVersion;               //大版本号
    private  byte        smallVersion;             //小版本号
    private  byte        init;                   //云台初始位置标志
    private  byte        continuePhoto;          //连拍剩余包口
    private  byte        fpv;                    //fpv视频采集
    /**
     * A short, so the stored count wraps past 32767 if a caller narrows a larger value into it.
     */
    private  short       photoNum;               //拍照计数

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public float getPeriod() {
        return period;
    }

    public void setPeriod(float period) {
        this.period = period;
    }

    public float getTotalCapacity() {
        return totalCapacity;
    }

    public void setTotalCapacity(float totalCapacity) {
        this.totalCapacity = totalCapacity;
    }

    public byte getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(byte usedCapacity) {
        this.usedCapacity = usedCapacity;
    }

    public byte getBigVersion() {
        return bigVersion;
    }

    public void setBigVersion(byte bigVersion) {
        this.bigVersion = bigVersion;
    }

    public byte getSmallVersion() {
        return smallVersion;
    }

    public void setSmallVersion(byte smallVersion) {
        this.smallVersion = smallVersion;
    }

    public byte getInit() {
        return init;
    }

    public void setInit(byte init) {
        this.init = init;
    }

    public byte getContinuePhoto() {
        return continuePhoto;
    }

    public void setContinuePhoto(byte continuePhoto) {
        this.continuePhoto = continuePhoto;
    }

    public byte getFpv() {
        return fpv;
    }

    public void setFpv(byte fpv) {
        this.fpv = fpv;
    }

    public short getPhotoNum() {
        return photoNum;
    }

    public void setPhotoNum(short photoNum) {
        this.photoNum = photoNum;
    }
}
