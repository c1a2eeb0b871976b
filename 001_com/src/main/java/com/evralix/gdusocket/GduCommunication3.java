package com.evralix.gdusocket;

import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.socketmodel.GduFrame3;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 协议3指令集: each command builds its content from its arguments and sends it through the
 * GduCESocket3 it holds; the drone's ACK reaches the callback.
 */
public class GduCommunication3 {

    private GduCESocket3 mGduSocket;

    public GduCommunication3(GduCESocket3 gduSocket) {
        mGduSocket = gduSocket;
    }

    public GduCESocket3 getGduSocket() {
        return mGduSocket;
    }

    public void addCycleACKCB(int cmd, SocketCallBack3 callBack) {
        mGduSocket.addCycleAck(cmd, callBack);
    }

    public void addCycleACKCB(byte cmd, SocketCallBack3 callBack) {
        mGduSocket.addCycleAck(cmd, callBack);
    }

    public void addCycleACKCB(byte cmd, SocketCallBack callBack) {
        mGduSocket.addCycleAck(cmd, toCallBack3(callBack));
    }

    public void removeCycleACKCB(int cmd) {
        mGduSocket.removeCycleAck(cmd);
    }

    public void removeCycleACKCB(byte cmd) {
        mGduSocket.removeCycleAck(cmd);
    }

    public void setSaveLog(boolean isSave) {
        mGduSocket.setIsRecord(isSave);
    }

    public void onDestory() {
        mGduSocket.onDestroy();
    }

    /**
     * 旧协议回调: the reply's content goes to the legacy frame.
     */
    private SocketCallBack3 toCallBack3(final SocketCallBack callBack) {
        if (callBack == null) {
            return null;
        }
        return new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                GduFrame gduFrame = null;
                if (frame != null) {
                    gduFrame = new GduFrame();
                    gduFrame.frame_content = frame.frameContent;
                }
                callBack.callBack(resultCode, gduFrame);
            }
        };
    }

    /**
     * 获取飞机SN: the reply carries the SN from offset 2.
     */
    public void getUnique(SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0500, (byte) 1, (byte) 1, (byte) 0);
    }

    /**
     * 同步手机时间: milliseconds since 1970, little-endian.
     */
    public void synTime(SocketCallBack3 callBack) {
        byte[] time = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(System.currentTimeMillis()).array();
        mGduSocket.sendMsg3(callBack, (short) 0x0501, (byte) 1, (byte) 1, (byte) 0, time);
    }

    /**
     * AAC音频发往喊话器
     */
    public void sendAAC(byte[] aac, SocketCallBack3 callBack) {
        mGduSocket.sendMsg3(callBack, (short) 0x0502, (byte) 5, (byte) 0x66, (byte) 0, aac);
    }
}
