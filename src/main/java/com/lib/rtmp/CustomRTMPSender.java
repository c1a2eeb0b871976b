/*
 * Sends queued frames through the native RTMP client. connectRTMP opens the connection on a new
 * thread, writes the sequence header and starts a push thread. That thread drains the wait queue,
 * wraps each frame with RtmpPack and writes it with a timestamp counted from the first packet.
 * Repeated write failures mark the link down, which lets the base-class timer call reConnect, a
 * connectRTMP in reconnect mode. close stops pushing and hands the native handle to a delayed
 * close.
 */
package com.lib.rtmp;

import android.text.TextUtils;
import android.util.Log;

import com.lib.model.FlvData;
import com.lib.model.LiveType;
import com.lib.model.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送自定义流
 */

public class CustomRTMPSender extends ARTMPSender implements IRTMPSender {

    /**
     * Handle from RtmpClient.open, where 0 means no open connection; each write checks it first,
     * and connect and close swap it under this object's lock.
     */
    private long mJniRtmpPointer = 0;
    /**
     * The first audio frame the push loop sees, kept unchanged.
     */
    private byte[] mAudioHeader;

    public CustomRTMPSender() {
        // Default packing; RTMPSenderManager sets another type right after construction.
        mRtmpPack.setLiveType(LiveType.WEIBO_LIVE);
    }

    @Override
    public void connectRTMP(String rtmpUrl) {
        connectRTMP(rtmpUrl,false);
    }

    @Override
    public void connectRTMP(final String rtmpUrl, final boolean reconnect) {
        // A null or empty URL does nothing: no thread and no callback.
        if (TextUtils.isEmpty(rtmpUrl)) {
            return;
        }
        this.mRtmpUrl = rtmpUrl;
        Log.d("test","test " + "connectRTMP: " + rtmpUrl + " reconnect: " + reconnect);
        new Thread(new Runnable() {
            @Override
            public void run() {
                long pointer = mRtmpClient.open(mRtmpUrl, true);
                // Under the lock, a handle kept from an earlier connect is closed before the new
                // one replaces it, unless both are equal.
                synchronized (CustomRTMPSender.this) {
                    if (mJniRtmpPointer != 0 && mJniRtmpPointer != pointer) mRtmpClient.close(mJniRtmpPointer);
                    mJniRtmpPointer = pointer;
                }
                sendFrameRateMeter.reSet();
                // A zero handle means the open failed; isConnected is set here only on success.
                boolean isError = mJniRtmpPointer == 0;
                if (!isError) {
                    isConnected = true;
                }
                isReconnect = reconnect;
                // With no listener set, the thread ends here, so neither the header nor the push
                // thread starts; set the listener before connecting.
                if (mOnRTMPSenderListener == null)
                    return;
                if (!reconnect) {
                    if (isConnected) {
                        // A new stream starts as the first did: its clock from 0 and the sequence
                        // header before any frame, as on a reconnect.
                        isFirst = true;
                        mLastTime = 0;
                        sendVideoHeader();
                        startPush();
                        mOnRTMPSenderListener.onConnectSucceed();
                    } else {
                        mOnRTMPSenderListener.onConnectFailed();
                    }
                } else {
                    if (isConnected) {
                        // Resetting the count gives the next outage a full set of retries. A
                        // failed reconnect reports nothing here, since the timer reports it after
                        // its limit.
                        mReConnectTime = 0;
                        sendVideoHeader();
                        // The push loop stays alive across an outage while isStartPush is set, so
                        // it is started only if paused.
                        if (!isStartPush) startPush();
                        mOnRTMPSenderListener.onReConnect(true);
                    }
                }
            }
        }).start();
    }

    @Override
    public void setCodedFormat(int format) {
        // RtmpPack treats 1 as H.264 and any other value as H.265.
        this.mCodedFormat = format;
    }

    @Override
    public void startPush() {
        // Set before the thread starts so the loop's first check passes; pausePush or close clears
        // it, and the loop exits after its current packet.
        isStartPush = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isStartPush) {
                    // poll does not wait, so the loop keeps cycling while the queue is empty; a
                    // frame taken while disconnected is dropped.
                    FlvData data = mWaitQueue.poll();
                    if (data != null && isConnected) {
                        int pushVideoDataTime = 0;
                        // Timestamps are milliseconds since the first packet: one sent at 1000 ms
                        // gets 0, and one at 1040 ms gets 40. A fresh connect sets mLastTime back
                        // to 0.
                        if (mLastTime == 0) {
                            mLastTime = System.currentTimeMillis();
                        } else {
                            pushVideoDataTime = (int) (System.currentTimeMillis() - mLastTime);
                        }
                        byte[] packData;
                        if (data.type == MediaType.VIDEO_TYPE.getKey()) {
                            packData = mRtmpPack.getVideoBody(data.data, mCodedFormat);
                        } else {
                            if (mAudioHeader == null) {
                                mAudioHeader = data.data;
                            }
                            packData = mRtmpPack.getAudioBody(data.data);
                        }
                        // The value stays -1 when the handle is 0, pushing has stopped or write
                        // threw, so those cases count as failures too.
                        int rtmpCode = -1;
                        if (packData != null && packData.length > 0) {
                            try {
                                if (mJniRtmpPointer != 0 && isStartPush) {
                                    rtmpCode = mRtmpClient.write(mJniRtmpPointer,  packData, packData.length, data.type, pushVideoDataTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The native write returns 0 on success, which clears the
                            // consecutive-failure count.
                            if (rtmpCode == 0) {
                                mPushErrorTime = 0;
                                if (data.type == MediaType.VIDEO_TYPE.getKey()) {
                                    videoByteSpeedometer.gain(packData.length);
                                    sendFrameRateMeter.count();
                                } else {
                                    audioByteSpeedometer.gain(packData.length);
                                }
                            } else {
                                // The frame is not requeued. On the 11th failure in a row the
                                // count resets to 0, the link is marked down for the reconnect
                                // timer and onDisconnect fires, so the onSendError just after
                                // carries 0.
                                mPushErrorTime++;
                                if (mPushErrorTime > MAX_PUSH_ERROR_TIME) {
                                    mPushErrorTime = 0;
                                    isConnected = false;
                                    if (mOnRTMPSenderListener != null)
                                        mOnRTMPSenderListener.onDisconnect();
                                }
                                if (mOnRTMPSenderListener != null)
                                    mOnRTMPSenderListener.onSendError(mPushErrorTime);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void reConnect() {
        // Reuses the last URL in reconnect mode, which leaves isFirst and the timestamp base as
        // they were.
        connectRTMP(mRtmpUrl, true);
    }

    @Override
    public void pausePush() {
        // Only stops the push loop; the connection and queued frames stay.
        isStartPush = false;
    }

    /**
     * Does nothing unless connected or a connection handle is still open. onClosed fires on the
     * Handler thread without waiting for the native close.
     */
    @Override
    public synchronized void close() {
        super.close();
        pausePush();
        if (isConnected || mJniRtmpPointer != 0) {
            isConnected = false;
            if (mJniRtmpPointer != 0) {
                //延迟1.5秒后在子线程中关闭连接
                // The connection open now is closed, not one opened since by a new connectRTMP.
                final long pointer = mJniRtmpPointer;
                mJniRtmpPointer = 0;
                // After 1.5 s on the Handler thread, the native close runs on a thread of its own,
                // so the Handler thread does not wait for it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("test","test " + "Url close 11---->: " + pointer);
                                mRtmpClient.close(pointer);
                                Log.d("test","test " + "Url close 22---->: " + pointer);
                                // Clears the field only if it still holds this handle, so a newer
                                // connection's handle stays.
                                if (mJniRtmpPointer == pointer) mJniRtmpPointer = 0;
                            }
                        }).start();
                        if (mOnRTMPSenderListener != null) {
                            mOnRTMPSenderListener.onClosed();
                        }
                    }
                },1500);
            } else {
                if (mOnRTMPSenderListener != null) {
                    mOnRTMPSenderListener.onClosed();
                }
            }
        }
    }

    @Override
    protected void sendVideoHeader() {
        // Writes with timestamp 0 and clears isFirst only when a header could be built and a
        // handle is open; otherwise the next video frame tries again.
        byte[] header = mRtmpPack.getVideoHeader(mSpsPpsList, mCodedFormat);
        if(mJniRtmpPointer != 0 && header != null && header.length > 0){
            mRtmpClient.write(mJniRtmpPointer, header, header.length, MediaType.VIDEO_TYPE.getKey(), 0);
            isFirst = false;
        }
    }

    /**
     * 重新设置sps及pps帧
     */
    @Override
    public void senVideoHeader(byte[] psPpsList){
        // Acts only before the first header is sent; after that the call does nothing, even with
        // new parameter sets.
        if(!isFirst)
            return;
        mSpsPpsList = getSpsPpsList(psPpsList);
        byte[] header = mRtmpPack.getVideoHeader(mSpsPpsList, mCodedFormat);
        if(mJniRtmpPointer != 0 && header != null && header.length > 0){
            mRtmpClient.write(mJniRtmpPointer, header, header.length, MediaType.VIDEO_TYPE.getKey(), 0);
            isFirst = false;
        }
    }

    /**
     * Splits a buffer at the first run of three zero bytes found from index 3, which skips a start
     * code at the front. Both parts keep their leading bytes, which the header builders strip as a
     * 4-byte start code. For example, 20 bytes with the run at 12 give a 12-byte first part and an
     * 8-byte second part. With no such run the index stays 0, so the first part is empty; null
     * input gives an empty list.
     */
    private List<byte[]> getSpsPpsList(byte[] psPps){
        int index = 0;
        List<byte[]> list = new ArrayList<>();
        if(psPps != null){
            int length = psPps.length;
            for (int i = 3; i + 2 < psPps.length; i++) {
                if (psPps[i] == 0x00 && psPps[i + 1] == 0x00 && psPps[i + 2] == 0x00) {
                    index = i;//获取sps pps截止位置
                    break;
                }
            }
            byte[] sps = new byte[index];
            System.arraycopy(psPps,0,sps, 0, index);
            byte[] pps = new byte[length - index];
            System.arraycopy(psPps,index,pps, 0, length - index);
            list.add(sps);
            list.add(pps);
        }
        return list;
    }

    private void sendAudioHeader(){
        if(mJniRtmpPointer != 0 && mAudioHeader != null && mAudioHeader.length > 0){
            mRtmpClient.write(mJniRtmpPointer, mAudioHeader, mAudioHeader.length, MediaType.AUDIO_TYPE.getKey(), 0);
        }
    }
}
