/*
 * Per-item callback for SendDetailedPathThread. A zero result moves on to the next item with
 * retries reset, and any other result counts a retry. It then notifies the monitor that the thread
 * waits on.
 */
package com.evralix.gdusocket;

import com.evralix.gdusocketmodel.GduFrame;

class SendDetailedPathCallBack implements SocketCallBack {
    final SendDetailedPathThread thread;

    SendDetailedPathCallBack(SendDetailedPathThread thread) {
        this.thread = thread;
    }

    @Override
    public void callBack(byte result, GduFrame obj) {
        if (result == 0) {
            thread.sender.retryCount = 0;
            ++thread.sender.index;
        } else {
            ++thread.sender.retryCount;
        }
        synchronized (thread.callBack){
            thread.callBack.notify();
        }
    }
}
