/*
 * Route task commands, each storing its index 1 to 5 narrowed to a byte.
 */
package com.evralix.api.RoutePlanning;

/**
 * 自定义航线里的 任务命令
 * */
public enum EnumRoutePlanningOrder {
    TASK_BEGIN(1),
    TASK_PAUSE(2),
    TASK_GOON(3),
    TASK_END(4),
    TASK_CLEAR(5);

    public byte order_index ;
    EnumRoutePlanningOrder(int order_index){
         this.order_index = (byte)order_index;
    }

}
