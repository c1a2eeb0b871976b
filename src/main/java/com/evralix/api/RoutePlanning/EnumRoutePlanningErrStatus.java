package com.evralix.api.RoutePlanning;

/**
 * 自定义航线的一些错误异常
 * */
public enum EnumRoutePlanningErrStatus {
    /**
     * Passed to OnRoutePlanListener.OnRoutePlanningExit when a custom route stops with an error.
     */
    createRoutePlanningFail, //创建自定义航线失败
    sendRoutePlanning2DroneFail,//下发自定义航线失败
    RoutePlanningPerform,//自定义航线执行中
    ConnDroneErr,//连接无人机错误
    RoutePlanningNotExit,
    DroneExecuteFail//无人机执行过程中有异常，退出自定义飞行
}
