/*
 * Sends a fixed byte packet to the drone through sendRTCM2Drone from a java.util.Timer background
 * thread, with the first send one second after start. stopHeartbeat cancels and discards the timer
 * so that a later start builds a new one.
 */
package com.evralix.api;

import com.evralix.gdusocket.GduCommunication3;

import java.util.Timer;
import java.util.TimerTask;

/**
 * RTCM 心跳包发送器
 * <p>
 * 每2秒向 Drone 发送固定的协议包
 */
public class RtcmHeartbeatSender {

    private Timer timer;

    private GduCommunication3 communication;

    public RtcmHeartbeatSender(GduCommunication3 gduCommunication3){
        this.communication = gduCommunication3;
    }

    /**
     * 启动心跳包发送
     */
    public void startHeartbeat(){
        // Without a communication object, starting does nothing.
        if (communication == null){
            return;
        }

        // Any running timer is cancelled first, so repeated starts leave a single schedule.
        stopHeartbeat();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                byte[] RTCM2Dron = new byte[]{
                        -45, 0, 19, 62, -40, 11, 3, -6,
                        -93, -74, -40, -54, 12, -116, 38, -44,
                        57, 5, -41, -116, 57, 1, -53, 71,
                        102, -45, 0, 31, 64, -104, 11, 14,
                        71, 80, 80, 78, 85, 76, 76, 65,
                        78, 84, 69, 78, 78, 65, 0, 0,
                        8, 81, 88, 87, 90, 32, 86, 82,
                        83, 0, 0, -75, -57, -61
                };

                // A new array is built on each tick and sent with a null callback.
                communication.sendRTCM2Drone(RTCM2Dron, null);
            }
        }, 1000, 2000);
    }

    /**
     * 停止心跳包发送
     */
    public void stopHeartbeat(){
        if (timer != null){
            timer.cancel();
            timer = null;
        }
    }
}
