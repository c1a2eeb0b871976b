/*
 * Handles the reply to the stop command that RecordStatusCallBack sends after a 0x02 result.
 * Whatever the reply's address or frame, it calls onRecordEnd on every record listener with the
 * manager's current file name, reaching the manager through the status callback.
 */
package com.evralix.api;

import com.evralix.api.listener.OnRecordListener;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

/**
 * 录像停止回调
 *
 */
class RecordStopCallBack implements SocketCallBack3 {

    final RecordStatusCallBack statusCallBack;

    RecordStopCallBack(RecordStatusCallBack statusCallBack) {
        this.statusCallBack = statusCallBack;
    }

    @Override
    public void callBack(byte address, GduFrame3 receiveFrame) {
        if (statusCallBack.manager.recordListeners != null){
            for (OnRecordListener recordListener : statusCallBack.manager.recordListeners) {
                recordListener.onRecordEnd(statusCallBack.manager.recordFileName);
            }
        }
    }
}
