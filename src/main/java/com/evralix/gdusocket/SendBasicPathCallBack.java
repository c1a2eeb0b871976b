/*
 * Per-item callback for SendBasicPathThread. Result 0 advances the sender's index and resets
 * retries, and any other value counts a retry. Either way it wakes the thread waiting on the
 * callBack monitor.
 */
package com.evralix.gdusocket;

import com.evralix.gdusocketmodel.GduFrame;

class SendBasicPathCallBack implements SocketCallBack {
    final SendBasicPathThread thread;

    SendBasicPathCallBack(SendBasicPathThread thread) {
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
