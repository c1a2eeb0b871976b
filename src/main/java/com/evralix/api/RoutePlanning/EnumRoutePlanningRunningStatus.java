package com.evralix.api.RoutePlanning;

/** 自定义航线执行中的状态 */
public enum EnumRoutePlanningRunningStatus {
    /**
     * Delivered together with the current route ID through onRoutePlanningRunningStatus.
     */
    RUNNING,//航线运行中
    PAUSE,//航线暂停
    FINISH,//航线完成
    EXITBYUSER,//用户主动退出
    FAIL,//航线执行失败
    ARRIVE_POINT//无人机到达航线某点

}
