/*
 * Task state passed alongside the running status to route plan listeners.
 */
package com.evralix.api.RoutePlanning;

/** 任务的执行状态*/
public enum  EnumRoutePlanningTaskStatus {
    TASK_HOVERING,//无人机处于悬停状态
    TASK_NONE
}
