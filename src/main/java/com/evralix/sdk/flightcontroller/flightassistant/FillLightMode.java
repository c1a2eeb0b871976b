package com.evralix.sdk.flightcontroller.flightassistant;

/**
 * 向下辅助灯的模式
 */
public enum FillLightMode {

    /**
     * 开
     */
    ON,

    /**
     * 关
     */
    OFF
}
