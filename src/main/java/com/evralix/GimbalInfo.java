/*
 * Plain state holder for the gimbal readings that every gimbal type shares: the three attitude
 * angles, camera status, software version, SD flag, type code and serial number. Subclasses add
 * model-specific fields, and all values are set and read as given, with no conversion.
 */
package com.evralix;

public class GimbalInfo {
    /**
     * Raw signed value in steps of 0.1, so a stored 900 reads as 90.0 and -15 reads as -1.5; the
     * getters return the raw short, not the scaled value.
     */
    private  short       yawAngle;               //偏航角,有符号0.1
    private  short       rollAngle;              //滚动角,有符号0.1
    private  short       pitchAngle;             //俯仰角，有符号0.1
    /**
     * Stays null until setStatus is called, so readers must handle a missing status.
     */
    private  CameraStatus status;                //当前相机状态
    private  double      version;                //云台软件版本号
    private  boolean     hadSD;                  //是否有SD卡
    /**
     * Int type code, separate from the byte type field that HPGimbalInfo keeps; setting one does
     * not change the other.
     */
    private  int         gimbalType;             //当前云台类型
    /**
     * Null until setSn is called.
     */
    private  String      sn;                     //云台SN号

    public short getYawAngle() {
        return yawAngle;
    }

    public void setYawAngle(short yawAngle) {
        this.yawAngle = yawAngle;
    }

    public short getRollAngle() {
        return rollAngle;
    }

    public void setRollAngle(short rollAngle) {
        this.rollAngle = rollAngle;
    }

    public short getPitchAngle() {
        return pitchAngle;
    }

    public void setPitchAngle(short pitchAngle) {
        this.pitchAngle = pitchAngle;
    }

    public CameraStatus getStatus() {
        return status;
    }

    public void setStatus(CameraStatus status) {
        this.status = status;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public boolean isHadSD() {
        return hadSD;
    }

    public void setHadSD(boolean hadSD) {
        this.hadSD = hadSD;
    }

    public int getGimbalType() {
        return gimbalType;
    }

    public void setGimbalType(int gimbalType) {
        this.gimbalType = gimbalType;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
