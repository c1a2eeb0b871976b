/*
 * Holds the status readings of one gimbal model on top of GimbalInfo: startup mode, swing angle,
 * endurance, model byte, voltage, warning code and temperature. It also holds a camera-count field
 * and five status and remaining-burst pairs, one pair for each camera slot A to E. Every field is
 * a raw number stored and returned unchanged by its getter and setter, with no scaling, validation
 * or link between fields. Callers decide how to read voltage, temperature and warning values, and
 * which of the five slots are in use.
 */
package com.evralix;

public class HPGimbalInfo extends GimbalInfo {
    private  short       model;                   //开机模式
    private  short       pendulumAngle;          //摇头摆角
    /**
     * An int here, whereas EnWeiGimbalInfo stores its own period as a float; the two are unrelated
     * fields.
     */
    private  int        period;                 //续航时间
    /**
     * A byte model code kept apart from the inherited int gimbalType; getType and getGimbalType
     * return different fields.
     */
    private  byte        type;                   //云台型号
    /**
     * Raw reading; no unit conversion happens in this class.
     */
    private  short       voltage;                //云台电压
    /**
     * Stored as received; this class does not split the code into individual warnings.
     */
    private  short       warnCode;               //云台告警
    private  short       temperature;            //云台温度

    /**
     * Nothing ties this count to the five slot pairs below; a value of 3 does not clear or hide
     * the D and E fields.
     */
    private  short       photoTotalNum;          //可安装相机总数
    /**
     * Each slot has a status and a remaining-burst count kept as separate shorts, so updating one
     * slot means calling two setters.
     */
    private  short       cameraAStatus;          //云台A相机状态
    private  short       cameraANum;             //云台A连拍剩余
    private  short       cameraBStatus;          //云台B相机状态
    private  short       cameraBNum;             //云台B连拍剩余
    private  short       cameraCStatus;          //云台C相机状态
    private  short       cameraCNum;             //云台C连拍剩余
    private  short       cameraDStatus;          //云台D相机状态
    private  short       cameraDNum;             //云台D连拍剩余
    private  short       cameraEStatus;          //云台E相机状态
    private  short       cameraENum;             //云台E连拍剩余

    public short getModel() {
        return model;
    }

    public void setModel(short model) {
        this.model = model;
    }

    public short getPendulumAngle() {
        return pendulumAngle;
    }

    public void setPendulumAngle(short pendulumAngle) {
        this.pendulumAngle = pendulumAngle;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public short getVoltage() {
        return voltage;
    }

    public void setVoltage(short voltage) {
        this.voltage = voltage;
    }

    public short getWarnCode() {
        return warnCode;
    }
    public void setWarnCode(short warnCode) {
        this.warnCode = warnCode;
    }

    public short getTemperature() {
        return temperature;
    }

    public void setTemperature(short temperature) {
        this.temperature = temperature;
    }

    public short getPhotoTotalNum() {
        return photoTotalNum;
    }

    public void setPhotoTotalNum(short photoTotalNum) {
        this.photoTotalNum = photoTotalNum;
    }

    public short getCameraAStatus() {
        return cameraAStatus;
    }

    public void setCameraAStatus(short cameraAStatus) {
        this.cameraAStatus = cameraAStatus;
    }

    public short getCameraANum() {
        return cameraANum;
    }

    public void setCameraANum(short cameraANum) {
        this.cameraANum = cameraANum;
    }

    public short getCameraBStatus() {
        return cameraBStatus;
    }

    public void setCameraBStatus(short cameraBStatus) {
        this.cameraBStatus = cameraBStatus;
    }

    public short getCameraBNum() {
        return cameraBNum;
    }

    public void setCameraBNum(short cameraBNum) {
        this.cameraBNum = cameraBNum;
    }

    public short getCameraCStatus() {
        return cameraCStatus;
    }

    public void setCameraCStatus(short cameraCStatus) {
        this.cameraCStatus = cameraCStatus;
    }

    public short getCameraCNum() {
        return cameraCNum;
    }

    public void setCameraCNum(short cameraCNum) {
        this.cameraCNum = cameraCNum;
    }

    public short getCameraDStatus() {
        return cameraDStatus;
    }

    public void setCameraDStatus(short cameraDStatus) {
        this.cameraDStatus = cameraDStatus;
    }

    public short getCameraDNum() {
        return cameraDNum;
    }

    public void setCameraDNum(short cameraDNum) {
        this.cameraDNum = cameraDNum;
    }

    public short getCameraEStatus() {
        return cameraEStatus;
    }

    public void setCameraEStatus(short cameraEStatus) {
        this.cameraEStatus = cameraEStatus;
    }

    public short getCameraENum() {
        return cameraENum;
    }

    public void setCameraENum(short cameraENum) {
        this.cameraENum = cameraENum;
    }

    /**
     * Returns the byte model code from the type field, not the inherited gimbalType.
     */
    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }
}
