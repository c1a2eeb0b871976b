/*
 * Maps each C1/C2 button function to a byte key, and get turns a received byte back into the
 * function.
 */
package com.evralix.drone;

//C1 C2按钮功能
public enum C1C2Type
{
    NONE((byte)0, "无"),//没有功能
    GIMBAL_RESET((byte)1, "云台回中"),//云台回中
    NOSE_FORWARD((byte)2, "机头朝前"),//机头朝前
    GIMBAL_DOWN((byte)3, "云台下视90度"),//云台下视90度
    FAST_ZOOM((byte)4, "快速变焦"),
    BRIGHTNESS_SWITCH((byte)6, "调光"),
    ZOOM_ADD((byte)8, "变倍加"),//控制变倍加
    ZOOM_SUB((byte)9, "变倍减"),//控制变倍减
    FAST_FOCUS((byte)10, "一键聚焦"),//一键聚焦
    ;

    /**
     * The label argument is not stored, so only the key is kept.
     */
    C1C2Type(byte key, String value) {
        this.key = key;
    }
    byte key;

    public byte getKey() {
        return key;
    }
    /**
     * Linear scan over all constants; returns null for unassigned keys such as 5 or 7, so callers
     * must check.
     */
    public static C1C2Type get(byte key){
        for (C1C2Type e :C1C2Type.values()) {
            if(e.getKey()==key)
                return e;
        }
        return null;
    }
}
