package com.evralix.drone;

/**
 * 网络RTK连接状态, reported by RtkNetManager.
 */
public enum RTKNetConnectStatus {
    CONNECTED,
    CONNECT_FAILED,
    DISCONNECT,
    FORBID_CONNECT,
    GGA_GOT_FAILED,
    RTK_TYPE_ERROR,
    SERVER_COMMUNICATE,
    SERVER_CONNECTED,
    SERVER_UNAUTHORIZED
}
