package com.evralix.drone;

//控制模式
public enum ControlMode {
    /**
     * No explicit codes. ordinal() follows declaration order, so reordering changes it.
     */
    SMART_MODE,//智能模式
    CLASSICS_MODE// 经典模式
}
