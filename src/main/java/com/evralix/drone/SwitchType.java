package com.evralix.drone;

/**
 * 开关类型的对象
 */

public enum SwitchType {
    //主开关
    OBSTACLE_TYPE_MAIN,
    //返航
    OBSTACLE_TYPE_RETURN,
    //后方雷达
    OBSTACLE_TYPE_BACK
}
