/*
 * Callbacks that track the controller's link to the aircraft as it succeeds, fails, drops or is
 * duplicated.
 */
package com.evralix.api.listener;

public interface OnDroneConnectListener {

    /**
     * 控制端连上飞机
     */
    void onConnectSucc();

    /**
     * 控制端连接飞机失败
     */
    void onConnectFail();

    /**
     * 控制端与飞机连接中断
     */
    void onDisConnect();

    /**
     * 控制端多个相同连接
     */
    void onConnectMore();
}
