/*
 * A singleton that bridges the SDK's frame socket and an MQTT broker for the 4G link. Outgoing
 * frames are published to an app-to-aircraft topic with the serial appended. Messages on the
 * aircraft-to-app topic are checked for a registration reply, then queued. A background thread
 * drains the queue into the socket's receive handler as link data. registerNpsForLte sends a
 * registration frame and keeps its serial and callback so checkNpsCallBack can answer it. Nothing
 * is published until connectMqtt has succeeded.
 */
package com.evralix.sdk.lte;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.util.GduFrameUtil3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class LTEConnectManager {

    /**
     * host, userName and password are read only when a client is created in connectMqtt.
     */
    private String host = "tcp://server.drone-link.example:5672"; //服务器地址
    private String userName = "YOUR_MQTT_USERNAME";
    private String password = "YOUR_MQTT_PASSWORD";

    private MqttAndroidClient mqttAndroidClient;
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * Only one registration callback is pending at a time; each registration replaces the last.
     */
    private SocketCallBack3 socketCallBack3;
    private String DRONE_INFO_TO_APP_TOPIC = "gduraw/aircraft2server/datalinkcmd/"; //空中设备发给app消息
    private String APP_CMD_TO_DRONE_TOPIC = "gduraw/app2server/datalinkcmd/"; //手机端发给消息空中设备
    /**
     * Stops a second connect attempt while one is in flight; either connect listener clears it.
     */
    private boolean isConnecting = false;

    /**
     * The poll timeout in seconds, so the reader loop wakes at least once a second.
     */
    private static final int TIME_OUT = 1;

    /**
     * Holds up to 200 messages. If a message arrives when the queue is full, the whole backlog is
     * cleared and that message is dropped too.
     */
    private final BlockingQueue<byte[]> mDataQueue = new LinkedBlockingDeque<>(200);
    private Thread mReadThread;

    /**
     * The serial of the last registration frame, which a reply must echo at byte 10.
     */
    private byte packageNum = 0;
    private long sendRegisterTime = 0;

    // 获取MqttClient 对象实例（使用单例模式）
    public static LTEConnectManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * The holder class creates the instance on the first getInstance, and JVM class initialization
     * makes that happen once.
     */
    private static class Singleton {
        private static final LTEConnectManager INSTANCE = new LTEConnectManager();
    }

    private LTEConnectManager() {
    }

    /**
     * Points the link at another broker; takes effect for the next client made.
     */
    public void setBroker(String host, String userName, String password) {
        this.host = host;
        this.userName = userName;
        this.password = password;
    }

    private void checkNpsCallBack(byte[] datas){
        // Eleven bytes are needed because index 10 is read.
        if (datas == null || datas.length < 11){
            return;
        }
        short allLength = ByteUtilsLowBefore.byte2short(datas,8);
        int cmdSet = datas[4]; //命令集
        int cmdId  = datas[5]; //命令码
        int retCode = datas[6]; //成功失败
        int linkstatus = datas[7]; //在用图传链路

        //命令集，命令码，是否成功
        if (cmdSet == 1 && cmdId == 0 && retCode == 4 && linkstatus == 1 && allLength == (short) 10 ){
            Log.d("checkNpsCallBack", "LET regNps success packageNum = " + datas[10] + ",time = " + (System.currentTimeMillis() - sendRegisterTime));

            if (socketCallBack3 != null && datas[10] == packageNum){
                socketCallBack3.callBack((byte)0,null);
            }
        }
    }

    public void connectMqtt(Context context){
        // The reader thread is started or restarted on every call, before the connection and
        // serial checks.
        initThread();

        if (isConnected()){
            return;
        }

        if (TextUtils.isEmpty(GlobalVariable.SN)){
            return;
        }
        String clientId = GlobalVariable.SN;

        Log.d("connectMqtt", "context = " + context + ",SN = " + GlobalVariable.SN);

        // Built once; the host, credentials and client id stay fixed until disconnect clears the
        // client.
        if (mqttAndroidClient == null){
            mqttAndroidClient = new MqttAndroidClient(context, host, clientId);
            mqttAndroidClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {//连接断开
                    Log.d("connectMqtt", "connectionLost = " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {//消息接收
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });

            // A clean session with a three-second connect timeout and a ten-second keep-alive.
            mMqttConnectOptions = new MqttConnectOptions();
            //清除缓存
            mMqttConnectOptions.setCleanSession(true);
            //设置超时时间，单位：秒
            mMqttConnectOptions.setConnectionTimeout(3);
            //心跳包发送间隔，单位：秒
            mMqttConnectOptions.setKeepAliveInterval(10);

            mMqttConnectOptions.setUserName(userName);
            mMqttConnectOptions.setPassword(password.toCharArray());
        }

        if (isConnecting){
            return;
        }

        try {
            isConnecting = true;
            mqttAndroidClient.connect(mMqttConnectOptions, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.d("connectMqtt", "onSuccess ");
                    // With a clean session the broker keeps no subscription, so it is made again
                    // on every successful connect.
                    subscribeToTopic();
                    isConnecting = false;
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable e) {
                    Log.d("connectMqtt", "onFailure = " + e.getMessage());
                    isConnecting = false;
                }
            });
        } catch (Exception e) {
            Log.d("connectMqtt","Exception = " +  e.getMessage());
        }
    }

    // 订阅主题
    public void subscribeToTopic() {
        try {
            if (mqttAndroidClient == null){
                return;
            }

            // QoS 0; the topic uses the serial as it is at subscribe time.
            mqttAndroidClient.subscribe(DRONE_INFO_TO_APP_TOPIC + GlobalVariable.SN, 0, new IMqttMessageListener() {
                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    if(message == null)
                        return;

                    byte[] bytes = message.getPayload();
                    if(bytes == null)
                        return;

                    short bytesLength = bytes.length >= 10 ? ByteUtilsLowBefore.byte2short(bytes,8) : 0;

                    //检测registerNps是否成功
                    checkNpsCallBack(bytes);

                    //发送到消息处理队列
                    if (mDataQueue != null) {
                        // offer does not block the MQTT callback thread.
                        boolean success = mDataQueue.offer(bytes);
                        if (!success) {
                            mDataQueue.clear();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Replaces a reader thread that has ended, so the poll's repeated connectMqtt calls keep one
     * running.
     */
    public void initThread() {
        if (mReadThread == null) {
            mReadThread = new Thread(mReadRun);
            mReadThread.start();
        }

        if (mReadThread != null && !mReadThread.isAlive()) {
            mReadThread.interrupt();
            mReadThread = null;
            mReadThread = new Thread(mReadRun);
            mReadThread.start();
        }
    }

    private final Runnable mReadRun = new Runnable() {
        @Override
        public void run() {
            try {
                byte[] bytes;
                while (true) {
                    // An interrupt during poll ends the loop through the outer catch. Handler
                    // errors are caught per message, so one bad message does not stop the thread.
                    bytes = mDataQueue.poll(TIME_OUT, TimeUnit.SECONDS);
                    if (bytes == null) continue;

                    try {
                        GduSocketManager.getInstance().getGduCESocket().handlerReceiveData(bytes,true);
                    } catch (Exception e) {
                        Log.d("LTEMessage", "LET handle error = " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                String log = "LET thread error = " + e.getMessage();
            }
        }
    };

    public boolean isConnected(){
        if (mqttAndroidClient == null){
            return false;
        }
        // Same result as isConnect.
        return mqttAndroidClient.isConnected();
    }

    // 断开服务器连接
    public void disconnect() {
        if (mqttAndroidClient != null){
            final MqttAndroidClient client = mqttAndroidClient;
            try {
                // The service and receivers are let go once the disconnect is through; paho's
                // connectionLost(null) still follows.
                client.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        client.unregisterResources();
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        client.unregisterResources();
                    }
                });
            } catch (MqttException e) {
            }
            // Cleared at once, without waiting for the disconnect to finish.
            mqttAndroidClient = null; // paho's handle is gone after a disconnect: the next connect makes a new client
        }
    }

    public void pushData(byte[] bytes){
        // Without a serial or a connection the frame is dropped silently.
        if  (TextUtils.isEmpty(GlobalVariable.SN) || !isConnect()){
            return;
        }

        try {
            // 发布消息到指定的主题
            String topic = APP_CMD_TO_DRONE_TOPIC + GlobalVariable.SN;
            // QoS 0 and not retained, so a frame published while the aircraft is offline is not
            // delivered later.
            IMqttDeliveryToken token = mqttAndroidClient.publish(topic, bytes, 0, false);
            Log.d("LTEMessage","pushData token = " + token.getMessage());
        } catch (Exception e) {
        }
    }

    public boolean isConnect(){
        return mqttAndroidClient != null && mqttAndroidClient.isConnected();
    }

    //主动通知无人机切换4G链路
    public void registerNpsForLte(SocketCallBack3 socketCallBack3) {
        // The callback and packageNum are set before publishing, so a fast reply is matched
        // against this frame.
        this.socketCallBack3 = socketCallBack3;

        //发送Mqtt,注册4G链路,通知无人机切换链路状态,信道切换成4g
        byte[] valueBytes = ByteUtilsLowBefore.int2byte(6);
        byte[] packageContent = {0x04,0x01,0x00,0x00,
                0x00,0x00,0x02,0x00,0x00,valueBytes[0],valueBytes[1],valueBytes[2],valueBytes[3],0x00};

        GduFrame3 gduFrame3 = GduSocketManager.getInstance().getCommunication().getGduSocket()
                .createFrame3((short) 10, (byte) 0x01, (byte) 0x00, (byte) 0x00,(byte) 0x00, packageContent);

        packageNum = gduFrame3.frameSerial;

        byte[] frameSend = GduFrameUtil3.gduFrame3ToByteArray(gduFrame3);
        String log = "LET registerNps  start packageNum = " + packageNum;

        // Used only for the elapsed time in the success log.
        sendRegisterTime = System.currentTimeMillis();

        // If the broker is not connected, nothing is sent and the callback never fires.
        pushData(frameSend);
    }
}
