package com.evralix.sdk.custommsg;

import com.evralix.common.error.GDUError;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;

/**
 * @Description : This class manages the custom message sent by communication channel
 * @Package : com.evralix.sdk.custommsg
 */
public class GDUCustomMsg {

    /**
     * The communication object is fetched once, when this instance is created, so every send and
     * listener here uses that same channel.
     */
    GduCommunication3 mGduCommunication3 = GduSocketManager.getInstance().getCommunication();

    /**
     * @param data The data of the message
     * @param callback set completion callback
     * @description sendCustomMsg method is to send custom message
     */
    public void sendCustomMsg(byte[] data, final CommonCallbacks.CompletionCallback callback) {

        mGduCommunication3.sendCustomMsg(data, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 Frame3) {

                // With a null callback the message is still sent and the result is dropped.
                if (callback != null) {
                    // 0 means the message was acknowledged
                    if (result == 0) {

                        callback.onResult(null);
                    } else {

                        // Every nonzero result is reported as COMMON_TIMEOUT, so callers cannot
                        // tell other failure codes apart.
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }


    /**
     * @param listener The callback interface for custom messages
     * @description setCustomMsgReceiveListener method is to receive custom message
     */
    public void setCustomMsgReceiveListener(final CommonCallbacks.CustomMsgCallback listener) {
        // 83886096 is the command id of incoming custom messages
        mGduCommunication3.addCycleACKCB(83886096, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 Frame3) {

                // Frames without content are skipped, so the listener never receives null.
                if ((listener != null) && (Frame3 != null) && (Frame3.frameContent != null)) {
                    listener.onReceive(Frame3.frameContent);
                }
            }
        });
    }
}
