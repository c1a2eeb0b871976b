/*
 * Mutable holder for one battery telemetry reading, filled through setters and read through
 * getters or flattened into a debug string by getString. Units follow the field notes: capacities
 * in mAh, voltage in mV and current in mA. The nested Callback lets a caller receive a whole
 * BatteryState per update. Nothing here synchronizes or validates the fields, so callers keep them
 * consistent with one another.
 */
package com.evralix.battery;

import java.util.List;

public class BatteryState {
    /**
     * 电池总容量 单位mAh
     */
    private int fullChargeCapacity;
    /**
     * 剩余电量 单位mAh
     */
    private int chargeRemaining;
    /**
     * 电压 单位mV
     */
    private int voltage;
    /**
     * 电流 单位mA
     */
    private int current;


    /**
     * 电量剩余百分比
     */
    private int chargeRemainingInPercent;


    /**
     * 电池温度
     */
    private float temperature;
    /**
     * 放电次数
     */
    private int numberOfDischarges;
    /**
     * 电池连接状态
     */
    private ConnectionState connectionState;
    /**
     * 电芯电压
     */
    private List<Integer> cellVoltages;

    public int getFullChargeCapacity() {
        return fullChargeCapacity;
    }

    public void setFullChargeCapacity(int fullChargeCapacity) {
        this.fullChargeCapacity = fullChargeCapacity;
    }

    public int getChargeRemaining() {
        return chargeRemaining;
    }

    public void setChargeRemaining(int chargeRemaining) {
        this.chargeRemaining = chargeRemaining;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getChargeRemainingInPercent() {
        return chargeRemainingInPercent;
    }

    /**
     * Stored apart from chargeRemaining and fullChargeCapacity, and nothing here recomputes or
     * checks it: 2500 of 5000 mAh gives 50 only if the caller sets 50.
     */
    public void setChargeRemainingInPercent(int chargeRemainingInPercent) {
        this.chargeRemainingInPercent = chargeRemainingInPercent;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getNumberOfDischarges() {
        return numberOfDischarges;
    }

    public void setNumberOfDischarges(int numberOfDischarges) {
        this.numberOfDischarges = numberOfDischarges;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }

    public List<Integer> getCellVoltages() {
        return cellVoltages;
    }

    /**
     * Keeps the caller's list reference as it is, so later changes to that list show up in
     * getCellVoltages and getString; null is allowed and empties the per-cell part of getString.
     */
    public void setCellVoltages(List<Integer> cellVoltages) {
        this.cellVoltages = cellVoltages;
    }


    public interface Callback {
        void onUpdate(BatteryState state);
    }

    /**
     * Appends the labelled fields in declaration order with no separator between pairs, and an
     * unset connectionState prints as null. Cells print as a zero-based index and a voltage back
     * to back, so [3800, 3810] gives 0: 38001: 3810.
     */
    public String getString() {
        StringBuilder sb = new StringBuilder();
        sb.append("总电量mah: ");
        sb.append(fullChargeCapacity);
        sb.append("剩余容量mah: ");
        sb.append(chargeRemaining);
        sb.append("电压 MV: ");
        sb.append(voltage);
        sb.append("电流MA: ");
        sb.append(current);
        sb.append("电量百分比: ");
        sb.append(chargeRemainingInPercent);
        sb.append("电池温度: ");
        sb.append(temperature);
        sb.append("循环次数: ");
        sb.append(numberOfDischarges);
        sb.append("电池状态");
        sb.append(connectionState);
        sb.append("各电芯电压：");
        // The cell label is already appended, so a null list leaves it followed by nothing rather
        // than throwing.
        if(cellVoltages != null) {
            for (int i = 0; i < cellVoltages.size(); i++) {
                sb.append(i);
                sb.append(": ");
                sb.append(cellVoltages.get(i));
            }
        }
        return sb.toString();
    }
}
