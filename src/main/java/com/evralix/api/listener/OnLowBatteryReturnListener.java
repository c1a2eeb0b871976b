package com.evralix.api.listener;

/**
 * Low-battery callbacks; each passes the aircraft's raw battery state value.
 */
public interface OnLowBatteryReturnListener {

    /**
     * @param oriMa 飞机原始电量状态
     */
    void onReciprocal(int oriMa);

    /**
     * @param oriMa 飞机原始电量状态
     */
    void onSmartBack(int oriMa);
}
