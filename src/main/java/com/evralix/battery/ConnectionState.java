package com.evralix.battery;

/**
 * Battery connection state; UNKNOWN covers states that are not otherwise reported.
 */
public enum ConnectionState {
    /**
     * 正常连接
     */
    NORMAL,
    /**
     * 无效连接
     */
    INVALID,
    /**
     * 异常
     */
    EXCEPTION,
    /**
     * 未知
     */
    UNKNOWN
}
