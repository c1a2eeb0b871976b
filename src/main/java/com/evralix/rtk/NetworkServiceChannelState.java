package com.evralix.rtk;

/**
 * Connection stage of the service channel, carried inside NetworkServiceState.
 */
public enum NetworkServiceChannelState {

    CONNECT_FAILED,  //连接失败
    CONNECTING,      //连接中
    TRANSMITTING,    //传输中
    DISCONNECTED,    //连接已断开
    UNKNOWN          //连接状态未知
}
