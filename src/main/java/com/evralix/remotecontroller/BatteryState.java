/*
 * Holds a battery's charging flag and remaining charge, and the nested Callback hands listeners
 * the whole state object on each update.
 */
package com.evralix.remotecontroller;

public class BatteryState {

    private boolean isCharging;
    /**
     * Stored exactly as given, because the setter does no range check.
     */
    private int remainingChargeInPercent;

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public int getRemainingChargeInPercent() {
        return remainingChargeInPercent;
    }

    public void setRemainingChargeInPercent(int remainingChargeInPercent) {
        this.remainingChargeInPercent = remainingChargeInPercent;
    }

    public static interface Callback {
        void onUpdate(BatteryState batteryState);
    }
}
