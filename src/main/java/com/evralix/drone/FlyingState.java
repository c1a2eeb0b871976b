package com.evralix.drone;

//飞行状态
public enum FlyingState
{
    /**
     * Fling is the unknown state. ordinal() runs 0 to 4 in declaration order.
     */
    Fling,//未知
    Ground,//停止状态
    Takeoff,//起飞
    Landing,//降落
    Hovering//悬停
}
