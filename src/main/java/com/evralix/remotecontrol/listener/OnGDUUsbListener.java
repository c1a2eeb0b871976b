package com.evralix.remotecontrol.listener;

/**
 * Notified separately when USB mode is opened and when it is closed.
 */
public interface OnGDUUsbListener {
    /**
     * 打开USB
     */
    void openUsbModel();

    /**
     * 关闭USB
     */
    void closeUsbModel();
}
