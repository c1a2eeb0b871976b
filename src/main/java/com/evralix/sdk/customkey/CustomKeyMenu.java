/*
 * Functions that can be bound to a remote-controller custom key. Each constant carries the numeric
 * code stored as the menu type in the database, and GDUCustomKey maps stored codes back to these
 * constants.
 */
package com.evralix.sdk.customkey;

public enum CustomKeyMenu {
    /**
     * 无应用
     */
    MENU_NULL(0x0),

    /**
     * 点按云台回中
     */
    GIMBAL_CENTER(0x65),

    /**
     * 点按云台朝下 90度
     */
    GIMBAL_DOWN(0x66),

    /**
     * 点按云台回中及朝下90 如果当前为回中则云台向下90度，如果当前云台朝下90度.云台回中
     */
    GIMBAL_CENTER_DOWN(0x67),

    /**
     * 长按云台可拨动回中或朝下
     */
    GIMBAL_PITCH_CENTER(0x68),

    /**
     * 普通/广角/云台切换
     */
    CHANGE_IMAGE_MODE(0x05),

    /**
     * Ev + 1
     */
    ADD_EV(0x03),

    /**
     * Ev - 1
     */
    DEV_EV(0x04);

    public int menu;

    CustomKeyMenu(int menu) {
        this.menu = menu;
    }
}
