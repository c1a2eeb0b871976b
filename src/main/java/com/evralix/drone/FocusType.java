package com.evralix.drone;

//聚焦模式
public enum FocusType
{
    /**
     * No explicit codes. ordinal() follows declaration order, so reordering changes it.
     */
    AUTO_FOCUS,//自动聚焦
    MANUAL_FOCUS,//手动聚焦
    ZONE_FOCUS//区域聚焦
}
