package com.evralix.drone;

//聚焦动作
public enum FocusMotion
{
    /**
     * No explicit codes. ordinal() follows declaration order, so reordering changes it.
     */
    ADD_FOCUS,//聚远
    SUB_FOCUS,//聚近
    STOP_FOCUS//聚焦停止
}
