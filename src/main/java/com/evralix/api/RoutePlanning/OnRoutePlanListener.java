/*
 * Callbacks for the custom route lifecycle: creating or uploading the route, then sending it to
 * the drone with progress, then running updates carrying the current route id and task state, plus
 * exit errors and echoed log messages.
 */
package com.evralix.api.RoutePlanning;

public interface OnRoutePlanListener {


    //开始进行创建（上传）自定义航线
    void beginCreateRoutePlan();

    //创建自定义航线成功的回调。
    void createRoutePlanSuccess(boolean result_status, String msg);
    //下发自定义航线任务到无人机。（准备阶段）
    void beginSendRoutePlan2Drone();
    //下发航线进度的回调
    void progressOfSendRoutePlanning2Drone(float progress);
    /**
     * Reports whether sending the route to the drone succeeded; unlike the create callback, it
     * carries no message.
     */
    void sendRoutePlane2DroneSuccess(boolean result_status);
    //自定义航线 无人机发生的异常 回调
    void OnRoutePlanningExit(EnumRoutePlanningErrStatus errorType);

    /**自定义航线执行中的监听
     * @param currentID 当前航线号
     *
     */
    void onRoutePlanningRunningStatus(EnumRoutePlanningRunningStatus status,short currentID,EnumRoutePlanningTaskStatus taskStatus);


    //自定义航线 回显消息 的接收回调。
    void onMsgLog(String msgContent);


}
