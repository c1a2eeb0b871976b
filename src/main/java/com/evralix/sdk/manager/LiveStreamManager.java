/*
 * Pushes video to an RTMP URL through one CustomRTMPSender owned by a lazily created singleton.
 * startStream checks the connection and URL, loads the parameter sets, picks the coded format and
 * starts the connection. Sender callbacks become Handler messages, so state changes and
 * error-listener calls run on the thread whose Looper the Handler was built on. pushLiveVideoData
 * forwards frames only once both sendReady and streaming are set. stopStream clears them, closes
 * the sender and stops the once-a-second stats timer that samples frame rate and bit rate.
 */
package com.evralix.sdk.manager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.util.logs.RonLog;
import com.lib.rtmp.CustomRTMPSender;
import com.lib.rtmp.IRTMPSender;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveStreamManager {

    /**
     * Created on the first getInstance call; that caller's thread must have a Looper, because the
     * constructor builds the Handler there.
     */
    private static LiveStreamManager instance;
    private String liveUrl;//推流链接

    private final static int MSG_PREPARE = 0x01; // 准备
    private final static int MSG_STATS = 0x02; // 打印状态
    private final static int MSG_STOP = 0x03;
    private final static int MSG_SEND_ERROR = 0x10; //onSendError，错误
    private final static int MSG_CONNECT_SUCCEED = 0x11;//连接成功
    private final static int MSG_CONNECT_FAILED = 0x12;//连接失败
    private final static int MSG_DISCONNECT = 0x13;//断开连接
    private final static int MSG_RECONNECT = 0x14;



    /**
     * Set by configureCodedFormat inside startStream; cleared by stopStream, or by onClosed after
     * a stop.
     */
    private boolean sendReady = false;
    private Timer statsTimer;
    private TimerTask statsTimerTask;
    private IRTMPSender rtmpSender;
    /**
     * Set by stopStream and reset by startStream; the handler and onClosed check it so late
     * callbacks from a stopped connection cannot turn streaming back on.
     */
    private boolean stopRequested;
    /**
     * Becomes true only when the connect-success or successful-reconnect message is handled, so
     * frames pushed before the connection is up are dropped.
     */
    private boolean streaming = false;
    private long startTime;

    /**
     * Written on the timer thread; the sender's rate is cut to a whole number before storing, e.g.
     * 24.7 becomes 24.0.
     */
    private float liveVideoFps;
    private int liveVideoBitRate;
    private List<ErrorStatusListener> listeners;

    private Handler handler;

    public static synchronized LiveStreamManager getInstance() {

        if (instance == null) {
            synchronized (LiveStreamManager.class) {
                if (instance == null) {
                    instance = new LiveStreamManager();
                }
            }
        }

        return instance;
    }

    private LiveStreamManager() {
        this.rtmpSender = new CustomRTMPSender();
        this.listeners = new ArrayList<>();
        // Handler(Callback) uses the current thread's Looper, so every message below is handled on
        // the thread that created the instance.
        initHandler();
    }

    private void initHandler(){
        // Connect-success and reconnect change state; a failed connect, a send error and a
        // disconnect go to the error listeners with the message's code. Stats are consumed.
        handler = new Handler(msg -> {
            switch (msg.what) {
                case MSG_CONNECT_SUCCEED:
                    handleConnectSucceed();
                    break;
                case MSG_CONNECT_FAILED:
                case MSG_SEND_ERROR:
                case MSG_DISCONNECT:
                    // Iterates over a copy so a listener may remove itself during the callback
                    // without a ConcurrentModificationException.
                    for (ErrorStatusListener listener : new ArrayList<>(listeners)) {
                        listener.onLiveError(msg.what, (String) msg.obj);
                    }
                    break;
                case MSG_RECONNECT:
                    Boolean arg1 = (Boolean) msg.obj;
                    // A successful reconnect resumes streaming unless stopStream has run, and
                    // keeps the old startTime.
                    if (Boolean.TRUE.equals(arg1) && !stopRequested) {
                        streaming=true;
                        startStatsTimer();
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    private void handleConnectSucceed(){
        if (!stopRequested) {
            streaming = true;
            // Set on a fresh connect only; before the first connect getStartTime returns 0.
            startTime = System.currentTimeMillis();
            startStatsTimer();
        }
    }

    private void startStatsTimer(){
        // The null check keeps a reconnect after a connect from starting a second timer; the first
        // sample comes after 1 s, then every 1 s.
        if (statsTimer == null){
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (rtmpSender != null){
                        Message msg = new Message();
                        msg.what = MSG_STATS;
                        // Runs on the Timer's own thread; the fields it writes are read by the
                        // getters from other threads.
                        liveVideoFps = (int) rtmpSender.getSendFrameRate();
                        liveVideoBitRate = rtmpSender.getTotalSpeed();
                        RonLog.LogD("test Fps "+liveVideoFps+" BitRate "+liveVideoBitRate);
                        handler.sendMessage(msg);
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Example: GIMBAL_8KC with sCodingFormat 1 gets format 2; the same gimbal with format 0, or
     * ByrdT_None_Zoom with any format, gets 1.
     */
    private void configureCodedFormat(){
        if (rtmpSender == null) return;
        boolean isGimbal2 =
                GlobalVariable.gimbalType == GimbalType.ByrT_6k
                        || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                        || GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC
                        || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT
                        || GlobalVariable.gimbalType == GimbalType.Small_Double_Light;
        if (isGimbal2 && GlobalVariable.sCodingFormat == 1) {
            rtmpSender.setCodedFormat(2);
        } else {
            rtmpSender.setCodedFormat(1);
        }
        // Opens the first push gate here, before the connection completes; streaming still blocks
        // frames until connect succeeds.
        sendReady = true;
    }

    private void stopStatsTimer(){
        if (statsTimer != null){
            statsTimer.cancel();
            // Nulled because a cancelled Timer cannot be rescheduled; the next startStatsTimer
            // builds a new one.
            statsTimer = null;
        }
        if (statsTimerTask != null){
            statsTimerTask.cancel();
            statsTimerTask = null;
        }
    }

    /**
     * Synchronised on the instance, as is removal; the handler iterates over a copy of the list.
     */
    public synchronized void addLiveErrorStatusListener(ErrorStatusListener errorStatusListener) {
        listeners.add(errorStatusListener);
    }

    public synchronized void removeLiveErrorStatusListener(ErrorStatusListener errorStatusListener) {
        listeners.remove(errorStatusListener);
    }
    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getLiveUrl(){
        return liveUrl;
    }

    /**
     * 开启推流
     * @return 0 开启推流成功；-1:未连接或相机不支持 -2:推流地址无效
     */
    public synchronized int startStream(){
        // The connection check comes first, so an unconnected device returns -1 even when the URL
        // is also empty.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess
                || GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom
                || GlobalVariable.sVideoPSList == null) {
            return -1;
        }

        if (TextUtils.isEmpty(this.liveUrl)){
            return -2;
        }

        // Reset so the handler accepts this connection's success message.
        stopRequested = false;
        rtmpSender.setSpsAndPps(GlobalVariable.sVideoPSList);

        configureCodedFormat();
        rtmpSender.setOnRTMPSenderListener(new IRTMPSender.OnRTMPSenderListener() {
            @Override
            public void onConnectSucceed() {
                Message msg = new Message();
                msg.what = MSG_CONNECT_SUCCEED;
                handler.sendMessage(msg);
            }

            @Override
            public void onConnectFailed() {
                Message msg = new Message();
                msg.what = MSG_CONNECT_FAILED;
                msg.obj = "connect failed: " + liveUrl;
                handler.sendMessage(msg);
            }

            @Override
            public void onSendError(final int error) {
                // obtainMessage reuses a pooled message; a send error 5 reaches listeners as "send
                // error 5".
                handler.sendMessage(handler.obtainMessage(MSG_SEND_ERROR, "send error " + error));
            }

            @Override
            public void onDisconnect() {
                Message msg = new Message();
                msg.what = MSG_DISCONNECT;
                msg.obj = "disconnected";
                handler.sendMessage(msg);
            }

            @Override
            public void onReConnect(boolean reconnection) {
                Message msg = new Message();
                msg.what = MSG_RECONNECT;
                // The boolean is boxed into obj, and the handler casts it back to Boolean.
                msg.obj = reconnection;
                handler.sendMessage(msg);
            }

            @Override
            public void onClosed() {
                // A push started since stopStream is not ended by the old connection's close.
                if (stopRequested) {
                    sendReady = false;
                    streaming = false;
                }
            }
        });
        // Returns 0 as soon as the connection is requested; success or failure arrives later
        // through the listener.
        rtmpSender.connectRTMP(this.liveUrl,false);

        return 0;
    }

    public void pushLiveVideoData(byte[] data, int length) {
        if (data == null || data.length == 0) {
            return;
        }

        // 在接受成功之前不可以调用其他外推流请求
        if (!sendReady) {
            return;
        }

        // 未正在推流,不可以调用其他与该SDK外推流相关功能
        if (!streaming) {
            return;
        }

        if(rtmpSender != null){
            // Hands the first length bytes to the sender.
            rtmpSender.sendVideoData(data, length);
        }

    }

    public void stopStream(){
        // Flags are cleared before the sender closes, so concurrent pushes stop first.
        sendReady = false;
        streaming = false;
        stopRequested = true;
        // With the URL nulled, the next startStream returns -2 until setLiveUrl is called again.
        this.liveUrl = null;

        if(rtmpSender != null){
            rtmpSender.close();
            // Frames still queued for sending are discarded.
            rtmpSender.clearWaitQueue();
        }

        stopStatsTimer();

    }

    /**
     * Milliseconds since the epoch at the last fresh connect; a reconnect leaves it unchanged.
     */
    public long getStartTime(){
        return startTime;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public float getLiveVideoFps() {
        return liveVideoFps;
    }

    public int getLiveVideoBitRate() {
        return liveVideoBitRate;
    }

    public interface ErrorStatusListener {
        /**
         * 错误发生时的回调
         *
         * @param errorCode 错误码
         * @param message   错误描述
         */
        void onLiveError(int errorCode, String message);
    }
}
