/*
 * Base for RTMP senders. Encoder callbacks copy each audio or video frame into a bounded queue,
 * and a subclass drains that queue to the server and feeds the speed and frame-rate meters. A
 * timer started at construction retries the connection while pushing is on but the link is down.
 * The flags isConnected, isStartPush, isFirst and isCanReconnect are shared by caller threads, the
 * timer thread and the subclass threads. Subclasses supply the header write and the reconnect
 * step.
 */
package com.lib.rtmp;

import android.os.Handler;
import android.util.Log;

import com.lib.core.RESByteSpeedometer;
import com.lib.core.RESFrameRateMeter;
import com.lib.model.FlvData;
import com.lib.model.MediaType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public abstract class ARTMPSender implements IRTMPSender {

    /**
     * Frames that arrive while the queue holds this many are dropped rather than waited on.
     */
    protected static final int MAX_QUEUE_NUM = 60;
    /**
     * Window passed to both byte speedometers, in milliseconds.
     */
    protected static final int TIMEGRANULARITY = 3 * 1000;

    /**
     * Consecutive failed writes a subclass allows before it marks the link down.
     */
    protected static final int MAX_PUSH_ERROR_TIME = 10;

    /**
     * Counted timer ticks spent retrying before giving up; at the timer's 2 s period that is about
     * 20 s.
     */
    protected static final int MAX_RECONNECT_TIME = 10;

    protected BlockingQueue<FlvData> mWaitQueue;

    protected RESByteSpeedometer videoByteSpeedometer;
    protected RESByteSpeedometer audioByteSpeedometer;
    protected RESFrameRateMeter sendFrameRateMeter;

    /**
     * True until a sequence header has been written; while true, the next video frame sends one
     * first.
     */
    protected boolean isFirst = true;
    protected boolean isConnected;
    protected int mCodedFormat;

    protected long mLastTime = 0;
    protected int mReConnectTime;
    protected boolean isStartPush;
    protected boolean isReconnect;
    protected int mPushErrorTime;

    protected RtmpPack mRtmpPack;
    protected RtmpClient mRtmpClient;
    protected IRTMPSender.OnRTMPSenderListener mOnRTMPSenderListener;
    protected Handler mHandler;
    protected List<byte[]> mSpsPpsList;
    protected Timer mReconnectTimer;

    protected String mRtmpUrl;

    public ARTMPSender() {
        mRtmpPack = new RtmpPack();
        mWaitQueue = new LinkedBlockingDeque<>(60);
        videoByteSpeedometer = new RESByteSpeedometer(TIMEGRANULARITY);
        audioByteSpeedometer = new RESByteSpeedometer(TIMEGRANULARITY);
        sendFrameRateMeter = new RESFrameRateMeter();
        mRtmpClient = new RtmpClient();
        // A no-argument Handler binds to the constructing thread's Looper, so the sender must be
        // built on a thread that has one; close posts its delayed work here.
        mHandler = new Handler();
        startReconnectTimer();
    }




    @Override
    public void sendVideoData(byte[] data, int length) {
        // A full queue drops the frame before anything else, including a pending header.
        if (isFull()) {
            return;
        }
        // The header goes out ahead of the frame that triggered it, so the server gets the
        // configuration before picture data.
        if(isFirst && isConnected){
            sendVideoHeader();
        }
        if (data == null || data.length == 0) {
            return;
        }
        if(isConnected) {
            // Only the first length bytes are copied, so length must not exceed data.length;
            // frames that arrive while disconnected are dropped, not held.
            byte[] tmp = new byte[length];
            FlvData flvData = new FlvData();
            System.arraycopy(data, 0, tmp, 0, length);
            flvData.data = tmp;
            flvData.type = MediaType.VIDEO_TYPE.getKey();
            mWaitQueue.offer(flvData);
        }
    }

    protected abstract void sendVideoHeader();

    protected abstract void reConnect();

    @Override
    public void sendAudioData(byte[] data, int length) {
        if (isFull()) {
            return;
        }
        if (data == null || data.length == 0) {
            return;
        }
        if(isConnected) {
            FlvData flvData = new FlvData();
            byte[] tmp = new byte[length];
            System.arraycopy(data, 0, tmp, 0, length);
            flvData.data = tmp;
            flvData.type = MediaType.AUDIO_TYPE.getKey();
            mWaitQueue.offer(flvData);
        }
    }

    @Override
    public void setOnRTMPSenderListener(OnRTMPSenderListener onRTMPSenderListener) {
        mOnRTMPSenderListener = onRTMPSenderListener;
    }

    @Override
    public float getSendFrameRate() {
        return sendFrameRateMeter.getFps();
    }

    @Override
    public int getTotalSpeed() {
        return getVideoSpeed() + getAudioSpeed();
    }

    @Override
    public int getVideoSpeed() {
        return videoByteSpeedometer.getSpeed();
    }

    @Override
    public int getAudioSpeed() {
        return audioByteSpeedometer.getSpeed();
    }

    @Override
    public void setSpsAndPps(List<byte[]> spsAndPps) {
        this.mSpsPpsList = spsAndPps;
    }

    @Override
    public void close() {
        // Lets the timer retry again after it gave up; CustomRTMPSender adds the actual teardown.
        isCanReconnect = true;
    }

    @Override
    public void onDestroy() {
        // Stops the reconnect timer for good and discards queued frames; it neither stops the push
        // loop nor closes the connection.
        if (mReconnectTimer != null) {
            mReconnectTimer.cancel();
            mReconnectTimer = null;
        }
        if (mWaitQueue != null) {
            mWaitQueue.clear();
        }
    }

    @Override
    public void removeOnRTMPSenderListener() {
        mOnRTMPSenderListener = null;
    }

    protected boolean isFull() {
        if (mWaitQueue.size() >= MAX_QUEUE_NUM) {
            return true;
        }
        return false;
    }

    @Override
    public void clearWaitQueue(){
        if (mWaitQueue != null) {
            mWaitQueue.clear();
        }
    }

    /**
     * Cleared when retries run out so the timer stops calling reConnect; close and connectByUser
     * set it again.
     */
    boolean isCanReconnect = true;
    protected void startReconnectTimer(){

        mReconnectTimer = new Timer();
        // First tick after 1 s, then every 2 s, counting only while pushing is on and the link is
        // down. Ticks 1 to 10 call reConnect, and tick 11 resets the count, blocks retries and
        // reports onReConnect(false). While retries stay blocked the count keeps rising, so that
        // report repeats every 11 ticks.
        mReconnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //推流中断开时自动重连接
                if (!isConnected) {
                    if (!isStartPush) {
                        return;
                    }
                    mReConnectTime++;
                    if (mReConnectTime > MAX_RECONNECT_TIME) {
                        mReConnectTime = 0;
                        isCanReconnect = false;
                        //重连接不上
                        if (mOnRTMPSenderListener != null) {
                            mOnRTMPSenderListener.onReConnect(false);
                        }
                        return;
                    }
                    if (isCanReconnect) reConnect();
                }
            }
        },1000,2000);
    }

    @Override
    public void connectByUser() {
        // Only re-allows timer retries after they were given up; it does not connect by itself.
        isCanReconnect = true;
    }

    /**
     * Logs every byte as a signed decimal, comma-separated, under the tag "test".
     */
    public void logData(byte[] data, String tag){
        StringBuilder builder = new StringBuilder();
        for(byte bt: data){
            builder.append(bt);
            builder.append(",");
        }
        Log.d("test","test " + tag + " " + builder.toString());
    }
}
