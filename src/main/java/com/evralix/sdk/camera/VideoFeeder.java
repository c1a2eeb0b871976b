/*
 * Provides one shared feeder that owns two decoding feeds and the UDP socket that supplies them.
 * Creating the instance builds both feeds, starts a timer that calls changeDroneType every second,
 * and starts a thread that creates the UdpSocket and hands it both feeds' CBUdpSocket objects on
 * GlobalVariable.UDPSocketIMGPort. applyCodingFormat picks a stream type from the gimbal type, the
 * PSDK component ids and sCodingFormat. It sends that type through the socket, sets the primary
 * feed's codec and records the choice in GlobalVariable, where the timer reads it back.
 */
package com.evralix.sdk.camera;

import com.evralix.api.GduDroneApi;
import com.evralix.common.GlobalVariable;
import com.evralix.common.airlink.PhysicalSource;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.library.CBUdpSocket;
import com.evralix.library.UdpSocket;
import com.evralix.util.logs.RonLog2File;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class VideoFeeder {

    /**
     * Marking this volatile lets the double-checked locking in getInstance publish a fully built
     * object to other threads.
     */
    private static volatile VideoFeeder instance = null;
    protected VideoFeed primaryFeed;//第一个视频源
    protected VideoFeed secondaryFeed;//第二个视频源
    private Thread feedThread;
    private UdpSocket udpSocket;
    private int droneType = 0;
    private Timer timer;


    /**
     * The feeds are built first because both the timer task and the socket thread read primaryFeed
     * and secondaryFeed.
     */
    private VideoFeeder() {
        primaryFeed = new VideoFeedDecoder();
        secondaryFeed = new VideoFeedDecoder();
        scheduleDroneTypePoll();
        startFeedThread();
    }

    /**
     * Uses double-checked locking: the first check skips the lock once the instance exists, and
     * the second check, made inside the lock on the GduDroneApi class object, stops two threads
     * from each building an instance.
     */
    public static VideoFeeder getInstance() {

        if (instance == null) {
            synchronized (GduDroneApi.class) {
                if (instance == null) {
                    instance = new VideoFeeder();
                }
            }
        }
        return instance;

    }

    private void scheduleDroneTypePoll() {
        timer = new Timer();
        // The first run comes after 1000 ms and later runs follow every 1000 ms on the Timer's own
        // thread, so changeDroneType can run alongside the socket thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                changeDroneType();
            }
        }, 1000, 1000);
    }

    private void startFeedThread() {
        feedThread = new Thread(socketInitTask);
        feedThread.start();
    }

    /**
     * Runs once on feedThread. For the listed plan types, the coding format is applied before
     * start2CB is called. For other plan types, the first application comes from the timer.
     */
    private Runnable socketInitTask = () -> {
        if (udpSocket == null) {
            udpSocket = new UdpSocket();
            udpSocket.showLog((byte) 0);
            if (GlobalVariable.planType == PlanType.MGP12 || GlobalVariable.planType == PlanType.S480 || GlobalVariable.planType == PlanType.S450
                    || GlobalVariable.planType == PlanType.S220 || GlobalVariable.planType == PlanType.S280 || GlobalVariable.planType == PlanType.S200
                    || GlobalVariable.planType == PlanType.S220Pro || GlobalVariable.planType == PlanType.S220ProS || GlobalVariable.planType == PlanType.S220ProH
                    || GlobalVariable.planType == PlanType.S220BDS || GlobalVariable.planType == PlanType.S280BDS || GlobalVariable.planType == PlanType.S200BDS
                    || GlobalVariable.planType == PlanType.S220ProBDS || GlobalVariable.planType == PlanType.S220ProSBDS || GlobalVariable.planType == PlanType.S220ProHBDS
            ) {
                applyCodingFormat();
            }
            udpSocket.start2CB(primaryFeed.getCbUdpSocket(), secondaryFeed.getCbUdpSocket(), GlobalVariable.UDPSocketIMGPort);
        }

    };

    /**
     * Returns with nothing changed when the socket does not exist yet, when the gimbal is
     * ByrdT_None_Zoom with no PSDK component, or when sCodingFormat is -1. For example, GIMBAL_8KC
     * with sCodingFormat 1 gives droneType 1, RTP type 1, socket bytes 3,1,0 and codec 2; with
     * sCodingFormat 0 it gives droneType 2, RTP type 2, bytes 3,0,0 and codec 1. A gimbal that is
     * not listed, with no PSDK component, gives droneType 3 with the type-2 settings.
     */
    private void applyCodingFormat() {
        if(udpSocket==null){
            return;
        }
        boolean isNoneZoomWithoutPsdk = GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom && GlobalVariable.sPSDKCompId == 0;

        if (isNoneZoomWithoutPsdk || GlobalVariable.sCodingFormat == -1) {
            return;
        }

        droneType = 0;
        // 这些云台或PSDK负载按sCodingFormat选择码流，其余固定使用类型3
        boolean followsCodingFormat = GlobalVariable.gimbalType == GimbalType.ByrT_6k
                || GlobalVariable.gimbalType == GimbalType.ByrdT_30X_Zoom_NEW
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC
                || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                || GlobalVariable.gimbalType == GimbalType.Small_Double_Light
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT_NEW
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_MICRO_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_IR_1KG
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PTL600
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_10X
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S220
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S200
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S220PRO_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_PDL_300C
                || GlobalVariable.gimbalType == GimbalType.GIMBAL_450J
                || GlobalVariable.sPSDKAssistantCompId != 0
                || GlobalVariable.sPSDKCompId != 0;


        if (followsCodingFormat) {
            if (GlobalVariable.sCodingFormat == 1) {
                droneType = 1;
                GlobalVariable.sRTPCodingFormatType = 1;
                udpSocket.droneType1((byte) 3, (byte) 1, (byte) 0);
                primaryFeed.setCodecFormat(2);
            } else {
                droneType = 2;
                GlobalVariable.sRTPCodingFormatType = 2;
                udpSocket.droneType1((byte) 3, (byte) 0, (byte) 0);
                primaryFeed.setCodecFormat(1);
            }
        } else {
            droneType = 3;
            GlobalVariable.sRTPCodingFormatType = 2;
            udpSocket.droneType1((byte) 3, (byte) 0, (byte) 0);
            primaryFeed.setCodecFormat(1);
        }
        // The value is published after the branch, so other code reads the same type that was just
        // sent to the socket.
        GlobalVariable.sDecodeDroneType = droneType;
        RonLog2File.getSingle().saveData("test setDroneType " + droneType);
    }

    /*
     * 编码格式与当前RTP码流类型不一致时  重新设置解码类型
     * */
    public void changeDroneType() {
        // Because && binds tighter than ||, the O2Plan_Normal check exits on its own. Otherwise
        // the method reapplies the format only when sRTPCodingFormatType disagrees with
        // sCodingFormat or is still 0. For example, changing sCodingFormat from 0 to 1 while the
        // RTP type is 2 sets codec 2 and reapplies.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom && GlobalVariable.sPSDKCompId == 0 || GlobalVariable.planType == PlanType.O2Plan_Normal) {
            return;
        }
        if (GlobalVariable.sCodingFormat == 1) {
            if (GlobalVariable.sRTPCodingFormatType == 2 || GlobalVariable.sRTPCodingFormatType == 0) {
                // The codec is set here even when applyCodingFormat then returns early, for
                // example because the socket does not exist yet.
                primaryFeed.setCodecFormat(2);
                applyCodingFormat();
            }
        } else if (GlobalVariable.sCodingFormat != -1) {
            if (GlobalVariable.sRTPCodingFormatType == 1 || GlobalVariable.sRTPCodingFormatType == 0) {
                primaryFeed.setCodecFormat(1);
                applyCodingFormat();
            }
        }
    }


    public VideoFeed getPrimaryVideoFeed() {
        return primaryFeed;
    }

    public VideoFeed getSecondaryVideoFeed() {
        return secondaryFeed;
    }


    public interface VideoFeed {

        PhysicalSource getVideoSource();

        boolean addVideoDataListener(VideoDataListener listener);

        boolean addVideoDataListener(VideoDataListener listener, boolean daemon);

        boolean removeVideoDataListener(VideoDataListener listener);

        Set<VideoDataListener> getListeners();

        boolean addVideoActiveStatusListener(VideoActiveStatusListener listener);

        boolean removeVideoActiveStatusListener(VideoActiveStatusListener listener);

        boolean setCodecFormat(int format);

        CBUdpSocket getCbUdpSocket();

        void destroy();

    }


    public interface VideoDataListener {
        void onReceive(byte[] videoBuffer, int size);
    }

    public interface VideoActiveStatusListener {
        void onUpdate(boolean active);
    }
}
