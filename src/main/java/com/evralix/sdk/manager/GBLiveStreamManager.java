/*
 * Pushes video to a SIP-based live platform through one GduSIPManager held by a lazily created
 * singleton. initSIP builds the manager and hands it the platform, media-server and device
 * parameters before starting SIP. startLive registers the account, sets the frame rate and passes
 * the joined parameter-set header. pushLiveVideoData forwards frames only after registration,
 * startLive and an acknowledged incoming call. The listener callbacks write the registration and
 * call flags that the push path reads, and stopLive unregisters and clears them.
 */
package com.evralix.sdk.manager;

import android.util.Log;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.sip.GduSIPManager;
import com.evralix.sip.OnSipListener;
import com.evralix.sip.TransmissionMode;

public class GBLiveStreamManager {

    private GduSIPManager gduSIPManager;

    /**
     * Set as soon as registerAccount is called, before any callback arrives, so the push gate
     * follows the request rather than the server's answer.
     */
    private boolean accountRegistered = false; //注册服务器
    private boolean isRegister = false;//注册回调是否已收到
    private boolean incomingCallAcked = false;//是否有呼叫建立

    /**
     * True only after startLive has handed the parameter sets to a non-null manager; stopLive
     * clears it.
     */
    private boolean liveStarted = false;

    private static final String TAG = "GBLiveStreamManager";

    /**
     * Each byte is masked with 0xff so it prints unsigned and without zero-padding, e.g. 0x0A
     * gives "a," and 0xFF gives "ff,"; only the first len bytes are read, so len must not exceed
     * b.length.
     */
    private void dumpBytes(String msg, byte[] b, int len) {
        StringBuilder strB = new StringBuilder();

        for (int i = 0; i < len; i++) {
            String hexString = Integer.toHexString(b[i] & 0xff);
            strB.append(hexString + ",");
        }
        Log.d("GduCESocket3 ", msg + ":   " + strB);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * and the JVM's class initialisation makes that creation thread-safe.
     */
    public static GBLiveStreamManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final GBLiveStreamManager instance = new GBLiveStreamManager();
    }

    private GBLiveStreamManager() {

    }

    /**
     * Does nothing before initSIP has built a manager, which leaves accountRegistered false and
     * blocks every push.
     */
    private void registerSipAccount() {
        if (gduSIPManager != null) {
            gduSIPManager.registerAccount();
            accountRegistered = true;
            gduSIPManager.setFrameRate(resolveFrameRate());
        }
    }

    /**
     * Clears both registration flags so pushes stop until startLive registers again.
     */
    private void unregisterSipAccount() {
        if (gduSIPManager != null) {
            gduSIPManager.unRegisterAccount();
            accountRegistered = false;
            isRegister = false;
        }
    }

    /**
     * Example: ByrT_IR_1K with sCameraLightType 2 gives 30, with any other light type 26;
     * GIMBAL_FOUR_LIGHT gives 25; every other gimbal gives 30.
     */
    private int resolveFrameRate() {
        if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K || GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            if (GlobalVariable.sCameraLightType == 2) {
                return 30;
            }
            return 26;
        }
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            return 25;
        }
        return 30;
    }

    /**
     * 初始化SIP推流
     */
    public void initSIP(String lssp_id_, String lssp_domain_, String lssp_ip_, String lssp_port_, String lssp_pw_, String local_ip_, String local_id_, int tcp_or_udp_) {
        // Calling again stops the old manager's live push and unregisters its account before it is
        // replaced; the call flag is reset because the new manager starts with no call.
        if (gduSIPManager != null) {
            stopLive();
            incomingCallAcked = false;
        }
        gduSIPManager = new GduSIPManager(new OnSipListener() {


            @Override
            public void onRegisterCallbackState(boolean isSuccess) {
                Log.i("GBLiveStreamManager", "mGduSIPManager onRegisterCallbackState() isSuccess = " + isSuccess);
                // Mirrors the callback result, so a failed registration leaves getIsRegister
                // false.
                isRegister = isSuccess;
            }

            @Override
            public void onUnRegisterCallbackState(boolean isSuccess) {
                Log.i("GBLiveStreamManager", "mGduSIPManager onUnRegisterCallbackState() isSuccess = " + isSuccess);
                isRegister = false;
            }

            @Override
            public void onIncomingCallAckState(boolean isSuccess) {
                // Any ack opens the last push gate in pushLiveVideoData; the close callback below
                // shuts it again.
                incomingCallAcked = true;
                Log.i("GBLiveStreamManager", "mGduSIPManager onIncomingCallAckState() isSuccess = " + isSuccess);
            }

            @Override
            public void onIncomingCallClosedState(boolean isSuccess) {
                incomingCallAcked = false;
                Log.i("GBLiveStreamManager", "mGduSIPManager onIncomingCallClosedState() isSuccess = " + isSuccess);
            }

            @Override
            public void onReceiveDeviceControlMessageState(char[] ctrlMsg) {
                Log.i("GBLiveStreamManager", "mGduSIPManager onReceiveDeviceControlMessageState()");
            }

            @Override
            public void onSetParam(boolean isSuccess) {
                Log.i("GBLiveStreamManager", "mGduSIPManager onSetParam() isSuccess = " + isSuccess);
            }

            @Override
            public void onReceiveHeartbeatState(boolean active) {
                Log.i("GBLiveStreamManager", "mGduSIPManager onReceiveHeartbeatState()");
            }

            @Override
            public void onReceiveHeartbeatTimeout() {
                Log.i("GBLiveStreamManager", "mGduSIPManager onReceiveHeartbeatTimeout()");
            }

        });

        // 平台、媒体服务器与本机参数取自调用者; 本机SIP端口固定为5060
        gduSIPManager.setLiveCMSParam(lssp_id_, lssp_domain_, local_id_, lssp_ip_, lssp_port_, lssp_pw_);

        gduSIPManager.setLiveSMSParam(lssp_id_, lssp_domain_, lssp_ip_, lssp_port_);

        gduSIPManager.setDeviceParam(local_ip_, local_id_, "vendor", "5060", "vendorF");

        com.evralix.sip.TransmissionMode Media_TcpOrUdp = TransmissionMode.UDP;
        // 1 selects TCP for media; any other value, 0 included, keeps UDP.
        if (tcp_or_udp_ == 1) {
            Media_TcpOrUdp = TransmissionMode.TCP;
        }
        // 信令用UDP，媒体传输方式由参数决定
        gduSIPManager.initSIP(TransmissionMode.UDP, Media_TcpOrUdp);

    }

    public void startLive() {
        // Returns silently when not connected, when the gimbal is ByrdT_None_Zoom, or when no
        // parameter sets exist; nothing is registered then.
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess
                || GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom
                || GlobalVariable.sVideoPSList == null) {
            return;
        }

        // Registration happens before the size check, so a list of fewer than two entries still
        // registers the account but never sets liveStarted.
        registerSipAccount();

        //获取PS头
        int size = 200;
        // The parameter sets are copied in list order into a 200-byte scratch buffer and then
        // trimmed to offset, e.g. entries of 20 and 8 bytes give offset 28 and a 28-byte ps.
        byte[] data = new byte[size];
        int offset = 0;
        if (GlobalVariable.sVideoPSList != null
                && GlobalVariable.sVideoPSList.size() >= 2) {
            for (byte[] datas : GlobalVariable.sVideoPSList) {
                System.arraycopy(datas, 0, data, offset, datas.length);
                offset += datas.length;
            }
            byte[] ps = new byte[offset];
            System.arraycopy(data, 0, ps, 0, offset);

            if (GlobalVariable.sVideoPSList != null) {

                int videoType = 2;
                // Example: two entries give videoType 1; three entries give 2.
                if (GlobalVariable.sVideoPSList.size() == 2) {//只有SPS\PPS,则认为是264格式
                    videoType = 1;
                }
                if (gduSIPManager != null) {
                    gduSIPManager.setSPSPPS(ps, (byte) (videoType));
                    liveStarted = true;
                }
                dumpBytes("startGBLive", ps, offset);
                Log.d("startGBLive", "videoType = " + videoType);
            }
        }

    }

    public void stopLive() {
        // Cleared even when no manager exists, so pushes stop at once.
        liveStarted = false;
        unregisterSipAccount();
    }

    /**
     * Reports the callback-confirmed state, not accountRegistered.
     */
    public boolean getIsRegister() {
        return this.isRegister;
    }

    /**
     * 视频数据回调,推流
     *
     * @param data   视频数据
     * @param length 数据长度
     */
    public void pushLiveVideoData(byte[] data, int length) {

        // The gates run in order: data present, manager built, account registered, startLive done,
        // call acknowledged; failing any one drops the frame.
        if (data == null || data.length == 0) {
            return;
        }

        if (gduSIPManager == null) return;

        // 该SDK外推流请求不可以在注册之前
        if (!accountRegistered)
            return;

        // 未调用startLive,不可以调用其他与该SDK外推流相关功能
        if (!liveStarted)
            return;

        /**
         * 未连接上，没有通话，不可以推流
         */
        if (!incomingCallAcked)
            return;

        // The manager muxes the frame into PS; length is passed through unchanged.
        gduSIPManager.muxH264WithPS(data, length);

        Log.d(TAG, "pushLiveVideoData ");

    }

}
