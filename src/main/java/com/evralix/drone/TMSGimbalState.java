package com.evralix.drone;

/**
 * 热成像云台测温状态 (TMS gimbal), parsed from the infrared temperature frame.
 */
public class TMSGimbalState {
    //最高温
    private short highestTemp;
    //最低温
    private short lowestTemp;
    //中心点温度
    private short centerTemp;
    //光标点温度
    private short cursorPointTemp;
    //区域平均温度
    private short areaAvgTemp;
    //最高温点
    private short highestTempPoint_X;
    private short highestTempPoint_Y;
    //最低温点
    private short lowestTempPoint_X;
    private short lowestTempPoint_Y;
    //中心点
    private short centerTempPoint_X;
    private short centerTempPoint_Y;
    //光标点
    private short cursorPoint_X;
    private short cursorPoint_Y;
    //区域
    private short areaAvg_X;
    private short areaAvg_Y;

    public short getHighestTemp() {
        return highestTemp;
    }

    public void setHighestTemp(short highestTemp) {
        this.highestTemp = highestTemp;
    }

    public short getLowestTemp() {
        return lowestTemp;
    }

    public void setLowestTemp(short lowestTemp) {
        this.lowestTemp = lowestTemp;
    }

    public short getCenterTemp() {
        return centerTemp;
    }

    public void setCenterTemp(short centerTemp) {
        this.centerTemp = centerTemp;
    }

    public short getCursorPointTemp() {
        return cursorPointTemp;
    }

    public void setCursorPointTemp(short cursorPointTemp) {
        this.cursorPointTemp = cursorPointTemp;
    }

    public short getAreaAvgTemp() {
        return areaAvgTemp;
    }

    public void setAreaAvgTemp(short areaAvgTemp) {
        this.areaAvgTemp = areaAvgTemp;
    }

    public short getHighestTempPoint_X() {
        return highestTempPoint_X;
    }

    public void setHighestTempPoint_X(short highestTempPoint_X) {
        this.highestTempPoint_X = highestTempPoint_X;
    }

    public short getHighestTempPoint_Y() {
        return highestTempPoint_Y;
    }

    public void setHighestTempPoint_Y(short highestTempPoint_Y) {
        this.highestTempPoint_Y = highestTempPoint_Y;
    }

    public short getLowestTempPoint_X() {
        return lowestTempPoint_X;
    }

    public void setLowestTempPoint_X(short lowestTempPoint_X) {
        this.lowestTempPoint_X = lowestTempPoint_X;
    }

    public short getLowestTempPoint_Y() {
        return lowestTempPoint_Y;
    }

    public void setLowestTempPoint_Y(short lowestTempPoint_Y) {
        this.lowestTempPoint_Y = lowestTempPoint_Y;
    }

    public short getCenterTempPoint_X() {
        return centerTempPoint_X;
    }

    public void setCenterTempPoint_X(short centerTempPoint_X) {
        this.centerTempPoint_X = centerTempPoint_X;
    }

    public short getCenterTempPoint_Y() {
        return centerTempPoint_Y;
    }

    public void setCenterTempPoint_Y(short centerTempPoint_Y) {
        this.centerTempPoint_Y = centerTempPoint_Y;
    }

    public short getCursorPoint_X() {
        return cursorPoint_X;
    }

    public void setCursorPoint_X(short cursorPoint_X) {
        this.cursorPoint_X = cursorPoint_X;
    }

    public short getCursorPoint_Y() {
        return cursorPoint_Y;
    }

    public void setCursorPoint_Y(short cursorPoint_Y) {
        this.cursorPoint_Y = cursorPoint_Y;
    }

    public short getAreaAvg_X() {
        return areaAvg_X;
    }

    public void setAreaAvg_X(short areaAvg_X) {
        this.areaAvg_X = areaAvg_X;
    }

    public short getAreaAvg_Y() {
        return areaAvg_Y;
    }

    public void setAreaAvg_Y(short areaAvg_Y) {
        this.areaAvg_Y = areaAvg_Y;
    }
}
