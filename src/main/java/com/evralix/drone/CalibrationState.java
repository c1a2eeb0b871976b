/*
 * Lists the compass calibration stages for the XY pass and then the Z pass, each pairing an int
 * key with a label.
 */
package com.evralix.drone;

public enum CalibrationState
{
    XY_CALIBRATE_START(0, "XY开始校磁"),
    XY_CALIBRATING(1, "XY正在校磁"),
    XY_CALIBRATE_END(2, "XY校磁成功"),
    XY_CALIBRATE_FAILED(3, "XY校磁失败"),
    Z_CALIBRATE_START(4, "Z开始校磁"),
    Z_CALIBRATING(5, "Z正在校磁"),
    Z_CALIBRATED(6, "Z校磁成功"),
    Z_CALIBRATE_FAILED(7, "Z校磁失败");

    /**
     * Keys run 0–3 for XY and 4–7 for Z, in declaration order.
     */
    CalibrationState(int key, String value) {
        this.key = key;
        this.value = value;
    }
    int key;
    String value;

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
