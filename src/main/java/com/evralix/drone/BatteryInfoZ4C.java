package com.evralix.drone;

import java.util.List;

/**
 * 电池信息 (Z4C 协议), parsed from the battery frame.
 */
public class BatteryInfoZ4C {
    //电池编号
    private byte id;
    //状态, 1 = 异常
    private byte status;
    //总电压
    private short totalVoltage;
    //电流
    private int currentElectricity;
    //温度, 0.1 K
    private short temp;
    //电量 %
    private byte power;
    //剩余容量
    private short battery_capacity_left;
    //各电芯电压
    private List<Integer> batteryCellList;
    //最低电芯电压
    private short minBattery;
    //最大压差
    private short battery_max_dropout_voltage;
    //锁定状态
    private byte battery_lock_status;
    //满电容量
    private short battery_capacity_set;
    //循环次数
    private short inflationNumber;
    //校验状态
    private short verifyStatus;
    //错误码
    private byte errorNum;
    //更新时间, s
    private long lastUpdateTime;
    //剩余可用时间
    private short runTimeToEmpty;
    //电池保护状态
    private byte battery_silence_status;
    //关机提示
    private byte shutdown_notice;
    //AFE温度
    private short afe_temp;

    public byte getId() {
        return id;
    }

    public void setId(byte id) {
        this.id = id;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public short getTotalVoltage() {
        return totalVoltage;
    }

    public void setTotalVoltage(short totalVoltage) {
        this.totalVoltage = totalVoltage;
    }

    public int getCurrentElectricity() {
        return currentElectricity;
    }

    public void setCurrentElectricity(int currentElectricity) {
        this.currentElectricity = currentElectricity;
    }

    public short getTemp() {
        return temp;
    }

    public void setTemp(short temp) {
        this.temp = temp;
    }

    public byte getPower() {
        return power;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public short getBattery_capacity_left() {
        return battery_capacity_left;
    }

    public void setBattery_capacity_left(short battery_capacity_left) {
        this.battery_capacity_left = battery_capacity_left;
    }

    public List<Integer> getBatteryCellList() {
        return batteryCellList;
    }

    public void setBatteryCellList(List<Integer> batteryCellList) {
        this.batteryCellList = batteryCellList;
    }

    public void setMinBattery(short minBattery) {
        this.minBattery = minBattery;
    }

    public void setBattery_max_dropout_voltage(short battery_max_dropout_voltage) {
        this.battery_max_dropout_voltage = battery_max_dropout_voltage;
    }

    public void setBattery_lock_status(byte battery_lock_status) {
        this.battery_lock_status = battery_lock_status;
    }

    public short getBattery_capacity_set() {
        return battery_capacity_set;
    }

    public void setBattery_capacity_set(short battery_capacity_set) {
        this.battery_capacity_set = battery_capacity_set;
    }

    public short getInflationNumber() {
        return inflationNumber;
    }

    public void setInflationNumber(short inflationNumber) {
        this.inflationNumber = inflationNumber;
    }

    public void setVerifyStatus(short verifyStatus) {
        this.verifyStatus = verifyStatus;
    }

    public void setErrorNum(byte errorNum) {
        this.errorNum = errorNum;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setRunTimeToEmpty(short runTimeToEmpty) {
        this.runTimeToEmpty = runTimeToEmpty;
    }

    public void setBattery_silence_status(byte battery_silence_status) {
        this.battery_silence_status = battery_silence_status;
    }

    public void setShutdown_notice(byte shutdown_notice) {
        this.shutdown_notice = shutdown_notice;
    }

    public void setAfe_temp(short afe_temp) {
        this.afe_temp = afe_temp;
    }
}
