/*
 * Selects which storage gets formatted: the visible-light card, the thermal card, or both.
 */
package com.evralix.camera;

public enum FormatSDCardType {

    /**
     * 可见光
     */
    VISIBLE_LIGHT_SDCARD,

    /**
     * 热成像
     */
    INFRARED_LIGHT_SDCARD,

    /**
     * 全部
     */
    ALL

}
