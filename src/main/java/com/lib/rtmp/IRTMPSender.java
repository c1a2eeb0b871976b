/*
 * Contract between the capture side and an RTMP sender: connect, supply parameter sets and encoded
 * frames, start or pause pushing, read throughput and close. Results arrive through the listener.
 */
package com.lib.rtmp;

import java.util.List;

/**
 * rtmp直播发送接口
 */

public interface IRTMPSender {

    void connectRTMP(String rtmpUrl);

    void connectRTMP(String rtmpUrl,boolean reconnect);

    void connectByUser();

    void setCodedFormat(int format);

    void setSpsAndPps(List<byte[]> spsAndPps);

    void sendVideoData(byte[] data, int length);

    void senVideoHeader(byte[] psPpsList);

    void sendAudioData(byte[] data, int length);

    float getSendFrameRate();

    int getTotalSpeed();

    int getVideoSpeed();

    int getAudioSpeed();

    void startPush();

    void pausePush();

    void close();

    void clearWaitQueue();

    void onDestroy();

    void setOnRTMPSenderListener(IRTMPSender.OnRTMPSenderListener onRTMPSenderListener);

    void removeOnRTMPSenderListener();

    interface OnRTMPSenderListener {
        //连接成功 回调在子线程
        void onConnectSucceed();

        //连接失败 回调在子线程
        void onConnectFailed();

        //发送错误 回调在子线程
        void onSendError(int time);

        /**
         * Raised by the push thread once writes keep failing.
         */
        void onDisconnect();

        //重新连接结果
        void onReConnect(boolean isSuccess);

        //close回调函数
        void onClosed();
    }


}
