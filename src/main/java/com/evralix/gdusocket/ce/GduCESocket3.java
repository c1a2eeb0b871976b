/*
 * Runs a UDP link that turns outgoing GduFrame3 objects into datagrams and turns incoming
 * datagrams back into frames. Each incoming frame's frameCMD decides where it goes: a
 * TelemetryFrameParser method, a listener or callbacks in a CallBackRegistry. Outgoing frames pass
 * through one bounded queue that a send thread drains, and frames sent with a callback are tracked
 * by serial until the reply comes back. A heartbeat thread reads the last-receive timestamps the
 * receive path writes, flips shared GlobalVariable connection states, and queues a connection
 * request while the link is not connected. createSocket must run first: it sets running and ready
 * and starts the threads that the other methods feed.
 */
package com.evralix.gdusocket.ce;

import android.util.Log;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.gdusocket.GduImgUdpSocket;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.TelemetryFrameParser;
import com.evralix.gdusocket.util.CallBackRegistry;
import com.evralix.gdusocket.util.FrameCodec;
import com.evralix.gdusocket.util.GduFrameUtil3;
import com.evralix.gdusocket.util.RetryQueue;
import com.evralix.gdusocket.util.TimeoutRetryManager;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.product.ComponentKey;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.socketmodel.GduSocketConfig3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.GimbalUtil;
import com.evralix.util.NetWorkUtils;
import com.evralix.remotecontrol.util.XOR;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

/**
 * Extends RetryQueue so that the TimeoutRetryManager built with this instance can put frames back
 * through addRetryMsg.
 */
public class GduCESocket3 extends RetryQueue implements IGduSocket {

    /**
     * While false, the send thread drops frames unless the connection checks pass. Setting it true
     * skips those checks.
     */
    public static final boolean debug = false;
    /**
     * Bound of sendQueue. Once 100 frames wait, offer returns false, and each caller handles that
     * itself.
     */
    private static final int queueCapacity = 100;
    /**
     * Seconds the send loop waits for a frame, so it rechecks running at least this often even
     * with an empty queue.
     */
    private static final int defaultTimeout = 5;

    // 收发时打印十六进制内容的帧（目标系统/组件/消息ID）
    private final byte logSysId = 2;
    private final byte logComId = 42;
    private final short logMsgId = 809;

    /**
     * Receives encoded frame bytes that the send thread diverts from UDP when the backup airlink
     * is in use.
     */
    public interface OnGduUdpSocketListener{
        public void onLTEDataGot(byte[] data);
    }

    private OnGduUdpSocketListener udpListener;

    private OnConnectListener onConnectListener;
    private OnDataReceivedListener acDataListener;
    private OnDataReceivedListener cameraDataListener;
    private OnDataReceivedListener fcDataListener;
    private OnDataReceivedListener batteryListener;
    private OnDataReceivedListener rcDataListener;
    private OnDataReceivedListener gimbalListener;
    private OnDataReceivedListener cameraListener;
    private OnDataReceivedListener vlCameraStateListener;
    private OnDataReceivedListener irCameraStateListener;
    private OnDataReceivedListener airLinkListener;
    private OnDataReceivedListener rtkListener;


    /**
     * Built over receiveBuffer in createSocket and reused by every receive. Its offset also
     * becomes dataOffset in handlerReceiveData, including for data that did not come from this
     * socket.
     */
    private DatagramPacket receivePacket;
    /**
     * Datagrams longer than 5120 bytes are cut to this size by DatagramSocket.receive.
     */
    private byte[] receiveBuffer = new byte[5120];
    /**
     * ip and port are the local bind address. remoteIp is resolved into targetAddress.
     */
    private String ip, remoteIp;
    private int port;
    /**
     * Destination of every datagram the send thread sends. It is set once per createSocket call.
     */
    private InetAddress targetAddress;
    private TelemetryFrameParser frameHandler;

    private SocketCallBack connCallBack;
    private boolean isRecord = false;
    private Thread receiveThread, keepAliveThread;
    private int reserved;

    /**
     * Shared by every frame builder through nextFrameSerial, which keeps it in the range 0 to 127.
     */
    private byte serial;
    private Thread sendThread, heartbeatThread;
    /**
     * running keeps the three worker loops alive. ready gates addSendFrame. Both are volatile
     * because other threads set or read them.
     */
    private volatile boolean running, ready;

    private BlockingQueue<GduFrame3> sendQueue;
    /**
     * Holds callbacks keyed either by frame command (registerCmd) or by serial (registerSerial).
     * Received frames reach it through dispatchCmd or dispatchSerial.
     */
    private CallBackRegistry cycleAckManager;
    /**
     * Tracks frames sent with a callback, keyed by serial, until a reply with that serial is
     * dispatched through dispatchSerial.
     */
    private TimeoutRetryManager ackTracker;
    private GduFrameUtil3 frameUtil;
    private InetAddress ipAddress;
    private DatagramSocket socket;

    private Runnable sendRunnable, receiveRunnable, heartbeatRunnable;

    /**
     * Builds the three worker loops but starts no thread; createSocket starts them. Also
     * subscribes to the image socket singleton, so its frames share the receive path.
     */
    public GduCESocket3() {
        sendRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        if (socket != null) {
                            // A null result means the 5-second wait ran out. The loop then just
                            // goes round again and rechecks running and socket.
                            GduFrame3 poll = sendQueue.poll(defaultTimeout, TimeUnit.SECONDS);
                            if (poll != null) {
                                if (!debug) {
                                    // Outside debug builds, frames taken from the queue are
                                    // discarded without sending unless the link is Wi-Fi or one of
                                    // these three connection flags is set.
                                    if (GlobalVariable.connType != ConnType.MGP03_WIFI && GlobalVariable.RC_usb_hadConn != 1 && !GlobalVariable.isRCSEE && !GlobalVariable.isCustomRC) {
                                        continue;
                                    }
                                }
                                // Encoding happens only now, so every check above works on the
                                // frame object, not on bytes.
                                byte[] bytes = GduFrameUtil3.gduFrame3ToByteArray(poll);
                                if (poll.frameDesSysID == logSysId && poll.frameDesComID == logComId && poll.frameMsgID == logMsgId) {
                                    logHexBytes(" send ", bytes, bytes.length);
                                }
                                // With the backup airlink on, bytes that NetWorkUtils does not
                                // classify as ground-system traffic go to udpListener instead of
                                // the socket. They are dropped if no listener is set.
                                if (GlobalVariable.isUseBackupsAirlink && !NetWorkUtils.isSendGroundSystem(bytes)) {
                                    if (udpListener != null) {
                                        udpListener.onLTEDataGot(bytes);
                                    }
                                    continue;
                                }
                                // The port is the static GduSocketConfig3.TargetPort, which
                                // createSocket overwrites for the RCSEE and custom-RC cases.
                                DatagramPacket datagramPacket = new DatagramPacket(bytes, 0, bytes.length, targetAddress, GduSocketConfig3.TargetPort);

                                try {
                                    // A failed send is only printed. A frame that went out with a
                                    // callback can come back only through the tracker and
                                    // addRetryMsg.
                                    socket.send(datagramPacket);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // The socket is null until the bind thread in createSocket succeeds,
                            // so the loop idles in 1-second steps instead of spinning.
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ie) {
                                ie.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        receiveRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {

                        try {
                            if (socket != null) {
                                // Blocks until a datagram arrives, or until closeConnSocket closes
                                // the socket. The SocketException that close causes is an
                                // IOException and is swallowed below.
                                socket.receive(receivePacket);
                                int length = receivePacket.getLength();
                                // This is the shared receiveBuffer, which the next receive
                                // overwrites. Arrays.copyOf below therefore hands the handler its
                                // own array trimmed to the datagram length.
                                byte[] data = receivePacket.getData();
                                // On the USB remote-control link, datagrams from one fixed host
                                // address are ignored completely.
                                if (GlobalVariable.connType == ConnType.MGP03_RC_USB && receivePacket.getAddress().getHostName().equals("192.168.1.1")) {
                                    continue;
                                }

                                // The message id is read from bytes 8 and 9 through
                                // ByteUtilsLowBefore. Bytes 4 and 5 are compared with the log ids,
                                // and only a three-way match is hex-logged.
                                short msgId = ByteUtilsLowBefore.byte2short(data, 8);
                                if (data[4] == logSysId && data[5] == logComId && msgId == logMsgId) {
                                    logHexBytes(" receive ", data, length);
                                }

                                if (length == 0) {
                                    continue;
                                }
                                handlerReceiveData(Arrays.copyOf(data, length), false);
                            } else {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception ie) {
                                    ie.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            // 接收出错时继续下一次接收
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Every 5 seconds it updates the remote-control state, then the main link state, and may
        // queue a connection request. An interrupt ends the loop for good; restartThreads
        // recreates this thread only while the link is not connected.
        heartbeatRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        updateRcConnState();
                        checkConnectionState();
                        Thread.sleep(5000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        // The queue is a LinkedBlockingDeque used as a FIFO with a capacity of 100. offer returns
        // false instead of blocking when it is full.
        sendQueue = new LinkedBlockingDeque<>(queueCapacity);
        cycleAckManager = new CallBackRegistry();
        ackTracker = new TimeoutRetryManager(this);
        byteMap = new HashMap<>();
        frameUtil = new GduFrameUtil3();
        frameHandler = new TelemetryFrameParser();

        initImgSocketListener();
    }

    /**
     * Frames from the image socket enter handlerReceiveData with isFromLTE false. They update the
     * same timestamps and dispatch paths as UDP frames.
     */
    private void initImgSocketListener() {
        GduImgUdpSocket.getInstance().setOnProtocolMessageListener(new GduImgUdpSocket.OnProtocolMessageListener() {
            @Override
            public void onMessageReceived(byte[] data, int i) {
                handlerReceiveData(data, false);
            }
        });
    }

    /**
     * Interrupts any earlier keep-alive thread before starting a new one, so only one keeps
     * calling restartThreads. The new thread ends only when interrupted.
     */
    private void startKeepAliveThread() {
        if (keepAliveThread != null && keepAliveThread.isAlive()) {
            keepAliveThread.interrupt();
            keepAliveThread = null;
        }
        keepAliveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(5000);
                        restartThreads();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        keepAliveThread.start();
    }

    /**
     * Does nothing while connected. Otherwise it recreates the receive and heartbeat threads if
     * they exist but have died. The send thread is never recreated here. ready is set true on
     * every pass made while not connected.
     */
    private void restartThreads() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            return;
        }
        // 重启接收线程
        if (receiveThread != null && !receiveThread.isAlive()) {
            receiveThread.interrupt();
            receiveThread = null;
            receiveThread = new Thread(receiveRunnable);
            RonLog.LogD("test readThread start");
            receiveThread.start();
        }

        // 重启心跳线程
        if (heartbeatThread != null && !heartbeatThread.isAlive()) {
            heartbeatThread = new Thread(heartbeatRunnable);
            heartbeatThread.start();
        }
        ready = true;
    }

    /**
     * Maps queue depth to a delay in milliseconds: more than 10 frames gives 10, 6 to 10 gives 50,
     * 2 to 5 gives 100, 0 or 1 gives 200, and a null queue gives 1000. For example, 7 queued
     * frames give 50.
     */
    private int getSendInterval() {
        if (sendQueue != null) {
            int size = sendQueue.size();
            if (size > 10) {
                return 10;
            } else if (size > 5) {
                return 50;
            } else if (size > 1) {
                return 100;
            }
            return 200;
        }
        return 1000;
    }

    /**
     * Returns 12 while connected and 1500 otherwise. No unit is stated in this code.
     */
    private int getTimeoutByState() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            return 12;
        }
        return 1500;
    }

    private Map<Byte, Byte> byteMap;

    /**
     * Each of these four listeners gets null, which is how a disconnect reaches them. The other
     * listeners are not told.
     */
    private void notifyDisconnectListeners() {
        if (fcDataListener != null) fcDataListener.onDataReceived(null);
        if (batteryListener != null) batteryListener.onDataReceived(null);
        if (gimbalListener != null) gimbalListener.onDataReceived(null);
        if (cameraListener != null) cameraListener.onDataReceived(null);
    }

    /**
     * Whole seconds since the epoch, truncated to int. The initial value 0 fails every "> 1000"
     * test below, so a source that was never heard from cannot time out.
     */
    private int lastReceiveTime, lastRcTime;
    /**
     * Millisecond timestamps read by clearExpiredStates.
     */
    private long lastGimbalTime, lastAssistantPodTime, lastOnboardCameraTime, lastPsdkTime;

    /**
     * Moves sRCConnState from connected to Conn_None when the last frame from source system 3 or 4
     * is more than 8 s old. It moves it back to Conn_Sucess when one arrived within the last 3 s.
     * Example: lastRcTime 100000 and now 100009 gives 9 > 8, so it disconnects and clears
     * sCameraIsStart.
     */
    private void updateRcConnState() {
        int cTime = (int) (System.currentTimeMillis() / 1000);

        if (GlobalVariable.sRCConnState != ConnStateEnum.Conn_None) {
            if (lastRcTime > 1000 && cTime - lastRcTime > 8) {
                GlobalVariable.sRCConnState = ConnStateEnum.Conn_None;
                GlobalVariable.sCameraIsStart = false;
            }
        } else {
            // While lastRcTime is still 0, cTime - 0 is huge, so the state stays Conn_None.
            if (cTime - lastRcTime < 3) {
                GlobalVariable.sRCConnState = ConnStateEnum.Conn_Sucess;
            }
        }
    }

    private boolean unusedFlag = false;

    private int counter = 0;

    private boolean enabled;

    /**
     * Set through usbBreak. While true, the next heartbeat forces a disconnect even if frames are
     * still arriving.
     */
    private boolean usbBroken;

    /**
     * Runs from the heartbeat. It disconnects on more than 8 s of silence or usbBroken, and flags
     * delay on more than 2 s of silence while connected. While connected it returns before queuing
     * anything, so the request frame at the bottom goes out only while not connected.
     */
    private void checkConnectionState() {
        int cTime = (int) (System.currentTimeMillis() / 1000);
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_None) {
            // Example: lastReceiveTime 500000 and now 500009 gives 9 > 8, so it disconnects. The
            // state is now Conn_None, so both checks below fail and this call falls through to
            // queue a connection request.
            if ((lastReceiveTime > 1000 && cTime - lastReceiveTime > 8) || usbBroken) {
                GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
                GlobalVariable.ppsspsIndex = -1;
                GlobalVariable.planeHadLock = true;
                onConnectListener.onDisConnect();
                notifyDisconnectListeners();
                RonLog.LogD("test 断开连接");
                RonLog2File.getSingle().saveData("tuchuan ceshi：：：translate disconnect");
            }

            // Example: lastReceiveTime 500000 and now 500003 gives 3, which is above 2 but not
            // above 8. The delay is reported and the method returns without queuing a request.
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && lastReceiveTime > 1000 && cTime - lastReceiveTime > 2) {
                GlobalVariable.wifiDelay = true;
                onConnectListener.onConnectDelay(true);
                RonLog2File.getSingle().saveData("tuchuan ceshi：：：translate delay");
                RonLog.LogD("test wifi延迟过大====================");
                return;
            } else if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                return;
            }
        } else {
            // 尚未连接，最近收到过数据则视为已连接
            if (cTime - lastReceiveTime < 1) {
                if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
                    onConnectListener.onConnect();
                }
            }
        }

        // 构建连接请求帧
        byte[] byte_delete = new byte[14];
        byte_delete[0] = 4;
        byte_delete[1] = 1;
        byte_delete[2] = 0;
        byte_delete[3] = 0;
        byte_delete[4] = 0;
        byte_delete[5] = 0;
        byte_delete[6] = 2;
        byte_delete[7] = 0;
        byte_delete[8] = 0;
        byte[] byte_delete_length = ByteUtilsLowBefore.int2byte(6);
        byte_delete[9] = byte_delete_length[0];
        byte_delete[10] = byte_delete_length[1];
        byte_delete[11] = byte_delete_length[2];
        byte_delete[12] = byte_delete_length[3];
        byte_delete[13] = 0;

        // Six leading arguments select the overload that takes both frameType and frameFlag, so
        // type and flag are both 0. Each request also takes a new serial.
        GduFrame3 requestFrame = createFrame3((short) 10,
                (byte) 1, (byte) 0, (byte) 0, (byte) 0, byte_delete);

        // When the queue is full, everything waiting is discarded, tracked frames included, and
        // this request is not queued either. The next heartbeat builds a new one.
        if (!sendQueue.offer(requestFrame)) {
            sendQueue.clear();
        }
    }

    /**
     * Decodes dataLength bytes from receivedOffset. Source system 8 updates no timestamp, systems
     * 3 and 4 update lastRcTime, and every other source updates lastReceiveTime. Connection frames
     * are handled first; the rest are routed by frameFlag, and flags other than 0 to 3 are dropped
     * after the timestamp update.
     */
    private void parseReceivedData(byte[] data, int receivedOffset, int dataLength) {
        GduFrame3 frame = GduFrameUtil3.byteArrayToGduFrame3(data, receivedOffset, dataLength);
        if (frame == null) {
            return;
        }

        if (frame.frameSrcSysID != 8) {
            if (frame.frameSrcSysID == 3 || frame.frameSrcSysID == 4) {
                lastRcTime = (int) (System.currentTimeMillis() / 1000);
            } else {
                lastReceiveTime = (int) (System.currentTimeMillis() / 1000);
            }
        }

        if (isConnectionFrame(frame)) {
            handleConnCmd(frame);
        } else {
            final byte flag = frame.frameFlag;
            if (flag == 0) {
                handleRequestFrame(frame, data, dataLength);
            } else if (flag == 3) {
                handleCommandFrame(frame, data, dataLength);
            } else if (flag == 2) {
                handleNotifyFrame(frame, data, dataLength);
            } else if (flag == 1) {
                handleCycleAck(frame);
            }
        }
    }

    /**
     * Frames from system 5 with message 16 get a fixed frameCMD, so callbacks registered under
     * that command match. Every request is acknowledged before dispatchCmd runs its callbacks.
     */
    private void handleRequestFrame(GduFrame3 frame, byte[] data, int len) {
        if (frame.frameSrcSysID == 5 && frame.frameMsgID == 16) {
            frame.frameCMD = 83886096;
        }
        // 对非通知/命令帧返回OK
        sendAck(frame);
        // 通用分发
        cycleAckManager.dispatchCmd(frame);
    }

    /**
     * The reply keeps the request's message id and serial and goes back to its source system and
     * component, with type 1, flag 1 and body {0, 0}. With no callback it is not tracked, and
     * while ready is false it is dropped without notice.
     */
    private void sendAck(GduFrame3 frame) {
        sendMsg3ACK(null, frame.frameMsgID, frame.frameSrcSysID, frame.frameSrcComID,
                (byte) 1, (byte) 1, frame.frameSerial,
                new byte[]{0, 0});
    }

    /**
     * Replies are matched to waiting requests by serial, not by command, through dispatchSerial
     * with ackTracker.
     */
    private void handleCycleAck(GduFrame3 frame) {
        if (frame.frameMsgID == 19) {

            RonLog.LogD("");
        }
        // 执行CallBack
        cycleAckManager.dispatchSerial(frame, ackTracker);
    }

    private void handleNotifyFrame(GduFrame3 frame, byte[] data, int len) {
        dispatchFrameCmd(frame, data, len);
    }

    private void handleCommandFrame(GduFrame3 frame, byte[] data, int len) {
        dispatchFrameCmd(frame, data, len);
    }

    /**
     * The source-specific handlers run before the switch because they may rewrite frameCMD.
     * Example: system 2, message 769 becomes 33555201, which has no case below, so it reaches
     * dispatchCmd under that rewritten command.
     */
    private void dispatchFrameCmd(GduFrame3 frame, byte[] data, int len) {
        // 系统帧处理
        if (frame.frameSrcSysID == 2) {
            handleSystemFrame(frame);
        } else if (frame.frameSrcSysID == 5) {
            // 扩展命令处理
            handlePsdkFrame(frame);
        }

        switch (frame.frameCMD) {
            case 16842753:
                frameHandler.parseDroneMainInfo(frame);
                // The raw bytes from index 0 through len are kept in GlobalVariable as a separate
                // copy, so later receives cannot change them.
                byte[] info = new byte[len];
                System.arraycopy(data, 0, info, 0, len);
                GlobalVariable.fcInfo1 = info;

                if (fcDataListener != null) {
                    fcDataListener.onDataReceived(frame);
                }
                if (onConnectListener != null) {
                    onConnectListener.onComponentChange(ComponentKey.FLIGHT_CONTROLLER);
                }
                // Unlike the other parsed cases, this command also reaches command callbacks.
                cycleAckManager.dispatchCmd(frame);
                break;

            case 16842754:
                frameHandler.parseRcStatus(frame);
                byte[] info2 = new byte[len];
                System.arraycopy(data, 0, info2, 0, len);
                GlobalVariable.fcInfo2 = info2;
                break;
            case 16842763:
                frameHandler.parseGpsSatelliteInfo(frame);
                break;
            case 16842764:
                frameHandler.parseCmd0101000C(frame);
                break;
            // These three commands are consumed here and never reach command callbacks.
            case 16842767:
            case 17039362:
            case 17563658:
                break;
            case 16908290:
                frameHandler.parseCmd01020002(frame);
                break;
            case 16908292:
                frameHandler.parseCmd01020004(frame);
                break;
            case 16908321:
                frameHandler.parseCmd01020021(frame);
                break;
            case 17039361:
                frameHandler.parseCmd01040001(frame);
                break;
            case 17039364:
                frameHandler.parsePlanType(frame);
                if (acDataListener != null) {
                    acDataListener.onDataReceived(GlobalVariable.planType);
                }
                break;
            // Three commands share the battery path. The listener gets
            // GlobalVariable.sBattery1InfoZ4C after parsing, not the frame.
            case 17301508:
            case 18022404:
            case 29884420:
                byte[] batteryInfo = new byte[len];
                System.arraycopy(data, 0, batteryInfo, 0, len);
                GlobalVariable.sBatteryInfo = batteryInfo;
                frameHandler.parseBatteryFrame(frame);
                if (batteryListener != null) {
                    batteryListener.onDataReceived(GlobalVariable.sBattery1InfoZ4C);
                }
                if (onConnectListener != null) {
                    onConnectListener.onComponentChange(ComponentKey.BATTERY);
                }

                break;
            case 17367043:
                 frameHandler.parseArlinkStatusV2(frame);
                break;
            case 17367046:
                frameHandler.parseImChildPointLinks(frame);
                break;
            case 17432577:
                frameHandler.parseRtkStationInfo(frame);
                if (rtkListener != null) {
                    rtkListener.onDataReceived(frame);
                }
                break;
            case 18022402:
                frameHandler.parseCmd01130002(frame);
                break;
            case 18415617:
                frameHandler.parseCmd01190001(frame);
                break;
            case 18481153:
                frameHandler.parseCmd011A0001(frame);
                break;
            case 50397187:

                // Payload length selects the parser. A frameLength of 16 goes to
                // parseArlinkStatus, and 24 goes to parseArlinkStatusV2.
                if(frame.frameLength<20) {
                    frameHandler.parseArlinkStatus(frame);
                } else {
                    frameHandler.parseArlinkStatusV2(frame);
                }
                if (airLinkListener != null) {
                    airLinkListener.onDataReceived(frame);
                }
                if (onConnectListener != null) {
                    onConnectListener.onComponentChange(ComponentKey.AIR_LINK);
                }
                break;
            case 50397190:
                frameHandler.parseCmd03010006(frame);
                break;

            case 50528261:
                frameHandler.parseRemoteControllerPower(frame);
                if (rcDataListener != null) {
                    rcDataListener.onDataReceived(frame);
                }
                if (onConnectListener != null) {
                    onConnectListener.onComponentChange(ComponentKey.REMOTE_CONTROLLER);
                }
                break;
            case 50528290:
                frameHandler.parseControlHand(frame);
                break;
            // Any command without a case, including commands rewritten by the source handlers,
            // goes to command callbacks.
            default:
                cycleAckManager.dispatchCmd(frame);
                break;
        }
    }

    /**
     * Frames whose droneId differs from sCurrentPushStreamId are ignored here and keep their
     * frameCMD. The switch in dispatchFrameCmd still runs on them.
     */
    private void handlePsdkFrame(GduFrame3 frame) {
        if (frame.droneId != GlobalVariable.sCurrentPushStreamId) return;

        lastPsdkTime = System.currentTimeMillis();
        GlobalVariable.sPSDKCompId= frame.frameSrcComID;
        if (frame.frameMsgID == 16) {
            GlobalVariable.sPSDKPodIsCamera = true;
        }
        if (onConnectListener != null) {
            onConnectListener.onComponentChange(ComponentKey.GIMBAL);
        }
        if (onConnectListener != null) {
            onConnectListener.onComponentChange(ComponentKey.CAMERA);
        }

        frameHandler.dispatchPsdkFrame(frame);

        // 根据消息ID设置PSDK命令字
        if (frame.frameMsgID == 106 || frame.frameMsgID == 106) {
            frame.frameCMD = 83886186;
        } else if (frame.frameMsgID == 147) {
            frame.frameCMD = 83886227;
        } else if (frame.frameMsgID == 128) {
            frame.frameCMD = 83886208;
        } else if (frame.frameMsgID == 256) {
            frame.frameCMD = 90571008;
        } else if (frame.frameMsgID == 259) {
            frame.frameCMD = 90571011;
        }

    }

    /**
     * Liveness times are stamped before the droneId check, so frames from any drone keep the pod
     * alive. A mismatched droneId returns before the command rewrite at the end, so such frames
     * keep their original frameCMD.
     */
    private void handleSystemFrame(GduFrame3 frame) {
        if (frame != null) {
            if (GimbalUtil.isAssistantPod(frame.frameSrcComID)) {
                lastAssistantPodTime = System.currentTimeMillis();
            } else {
                lastGimbalTime = System.currentTimeMillis();
            }
            clearExpiredStates();
            if (frame.droneId != GlobalVariable.sCurrentPushStreamId) return;
            frameHandler.dispatchFrame(frame);
            // Messages 2 and 6 go to the gimbal listener, 3 to the camera listener, 5 to the
            // visible-light camera listener and 4 to the infrared camera listener. Other ids
            // notify no listener here.
            if (frame.frameMsgID == 6 || frame.frameMsgID == 2) {
                if (gimbalListener != null) {
                    gimbalListener.onDataReceived(frame);
                }
                if (onConnectListener != null) {
                    onConnectListener.onComponentChange(ComponentKey.GIMBAL);
                }
            } else if (frame.frameMsgID == 3) {
                if (cameraListener != null) {
                    cameraListener.onDataReceived(frame);
                }
                if (onConnectListener != null) {
                    onConnectListener.onComponentChange(ComponentKey.CAMERA);
                }
            } else if (frame.frameMsgID == 5) {
                if (vlCameraStateListener != null) {
                    vlCameraStateListener.onDataReceived(frame);
                }
            } else if (frame.frameMsgID == 4) {
                if (irCameraStateListener != null) {
                    irCameraStateListener.onDataReceived(frame);
                }
            }
        }

        // 根据消息ID设置命令字
        if (frame.frameMsgID == 769) {
            frame.frameCMD = 33555201;
        } else if (frame.frameMsgID == 768) {
            frame.frameCMD = 33555200;
        } else if (frame.frameMsgID == 19) {
            frame.frameCMD = 33554451;
        } else if (frame.frameMsgID == 1029) {
            frame.frameCMD = 33555461;
        } else if (frame.frameMsgID == 1030) {
            frame.frameCMD = 33555462;
        } else if (frame.frameMsgID == 771) {
            frame.frameCMD = 33555203;
        } else if (frame.frameMsgID == 792) {
            frame.frameCMD = 33555224;
        } else if (frame.frameMsgID == 803) {
            // Message 803 is parsed here as well as rewritten, because its command is not a case
            // in dispatchFrameCmd.
            frameHandler.parseVideoPlayState(frame);
            frame.frameCMD = 33555235;
        } else if (frame.frameMsgID == 809) {
            frame.frameCMD = 33555241;
        }
    }


    /**
     * Resets a component's global state once its last frame is more than 5000 ms old. It runs only
     * when a system-2 frame arrives. Example: an assistant-pod frame arriving 6 s after the last
     * gimbal frame resets gimbalType, sCameraIsStart and podCompId.
     */
    private void clearExpiredStates() {
        long cTime = System.currentTimeMillis();
        if (cTime - lastGimbalTime > 5000 && GlobalVariable.gimbalType != GimbalType.ByrdT_None_Zoom) {
            GlobalVariable.gimbalType = GimbalType.ByrdT_None_Zoom;
            GlobalVariable.sCameraIsStart = false;
            GlobalVariable.podCompId = 0;
        }
        if (cTime - lastAssistantPodTime > 5000 && GlobalVariable.sAssistantPodCompId != 0) {
            GlobalVariable.sAssistantPodCompId = 0;
        }
        if (cTime - lastOnboardCameraTime > 5000 && GlobalVariable.sOnboardCameraType != 0) {
            GlobalVariable.sOnboardCameraType = 0;
        }
        if (cTime - lastPsdkTime > 5000 && GlobalVariable.sPSDKCompId != 0) {
            GlobalVariable.sPSDKCompId = 0;
            GlobalVariable.sPSDKPodIsCamera = false;
        }
    }


    /**
     * A handshake reply whose first content byte is 0 marks the link connected once. The reply is
     * also matched by serial, so a callback waiting on it runs either way. An empty content array
     * throws here, and handlerReceiveData catches and logs the exception.
     */
    private void handleConnCmd(GduFrame3 frame) {
        switch (frame.frameCMD) {
            case 16777226: {
                byte[] content = frame.frameContent;
                RonLog.LogD("test CYCLE_ACK_REQUEST_CONNECT " + content[0]);
                if (content[0] == 0
                        && GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
                    GlobalVariable.connStateEnum = ConnStateEnum.Conn_Sucess;
                    onConnectListener.onConnect();
                }
                // The answer to a tracked request (connectNPS) also goes to its callback
                cycleAckManager.dispatchSerial(frame, ackTracker);
            }
            break;

            // These five commands are passed to command callbacks. Any other connection-frame
            // command is ignored.
            case 17891328:
            case 17891329:
            case 17891335:
            case 17891336:
            case 17891337:
                cycleAckManager.dispatchCmd(frame);
                break;

            default:
                break;
        }
    }

    /**
     * True for the handshake reply command, or for any frame from system 1, component 0x11, except
     * message 13. That one exception goes through normal flag routing instead.
     */
    private boolean isConnectionFrame(GduFrame3 frame) {
        // 握手还手
        if (frame.frameCMD == 16777226) {
            return true;
        }
        if (frame.frameSrcSysID == 0x01 && frame.frameSrcComID == 0x11
                && frame.frameMsgID != 13) {
            return true;
        }
        return false;
    }

    /**
     * Prints size bytes as hex without zero padding, so 0x05 appears as "5,".
     */
    private void logHexBytes(String type, byte[] bytes, int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            sb.append(Integer.toHexString(bytes[i] & 0xff)).append(",");
        }
        Log.d("GduCESocket3 ", "type =" + type + "   " + sb);
    }

    public void usbBreak(boolean isUsbBreak) {
        this.usbBroken = isUsbBreak;
    }

    public void setIsRecord(boolean isRecord) {
        this.isRecord = isRecord;
    }

    /**
     * Stores ip and port for the bind in createSocket before the lookup. They stay stored even
     * when the lookup fails and false is returned.
     */
    public boolean setIpAndPort(String ip, int port) {
        try {
            this.ip = ip;
            this.port = port;
            ipAddress = InetAddress.getByName(ip);
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only re-resolves ipAddress. The stored ip and port are left unchanged, and the port argument
     * is not used.
     */
    public boolean resetIpAndPort(String ip, int port) {
        try {
            ipAddress = InetAddress.getByName(ip);
            return true;
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setConnCallBack(SocketCallBack connCallBack) {
        this.connCallBack = connCallBack;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        this.onConnectListener = listener;
    }

    public void setACDataReceivedListener(OnDataReceivedListener listener) {
        this.acDataListener = listener;
    }

    public void setCameraDataReceivedListener(OnDataReceivedListener listener) {
        this.cameraDataListener = listener;
    }

    public void setFCDataReceivedListener(OnDataReceivedListener listener) {
        this.fcDataListener = listener;
    }

    public void setOnBatteryReceivedListener(OnDataReceivedListener listener) {
        this.batteryListener = listener;
    }

    public void setOnRemoteControllerListener(OnDataReceivedListener listener) {
        this.rcDataListener = listener;
    }

    public void setGimbalReceivedListener(OnDataReceivedListener listener) {
        this.gimbalListener = listener;
    }

    public void setCameraReceivedListener(OnDataReceivedListener listener) {
        this.cameraListener = listener;
    }

    public void setVLCameraStateReceivedListener(OnDataReceivedListener listener) {
        this.vlCameraStateListener = listener;
    }

    public void setIRCameraStateReceivedListener(OnDataReceivedListener listener) {
        this.irCameraStateListener = listener;
    }

    public void setAirLinkReceivedListener(OnDataReceivedListener listener) {
        this.airLinkListener = listener;
    }

    public void setRTKReceivedListener(OnDataReceivedListener listener) {
        this.rtkListener = listener;
    }

    /**
     * The parameter type picks the registry key. A byte registers by serial and an int by command,
     * so a plain int literal reaches the int overload unless cast to byte.
     */
    public void addCycleAck(byte cmd, SocketCallBack3 msgCallBack) {
        cycleAckManager.registerSerial(cmd, msgCallBack);
    }

    public void addCycleAck(int cmd, SocketCallBack3 msgCallBack) {
        cycleAckManager.registerCmd(cmd, msgCallBack);
    }

    /**
     * Overload choice again decides the key: short goes to unregisterSerialInt, byte to
     * unregisterSerial and int to unregisterCmd.
     */
    public void removeCycleAck(short frame_cmd2) {
        cycleAckManager.unregisterSerialInt(frame_cmd2);
    }

    public void removeCycleAck(byte serial) {
        cycleAckManager.unregisterSerial(serial);
    }

    public void removeCycleAck(int cmd) {
        cycleAckManager.unregisterCmd(cmd);
    }

    /**
     * Before the first createSocket, or after a call with a blank ip, the callback gets -4 and
     * nothing is queued. When the queue is full, the pending entry is removed and the callback
     * gets -2. Without a callback the frame is sent untracked.
     */
    public boolean addSendFrame(GduFrame3 frame,
                                SocketCallBack3 cb) {
        if (!ready) {
            if (cb != null) {
                cb.callBack((byte) -4, null);
            }
            return false;
        }

        // Tracked before it is queued: the send thread may send it and its ACK arrive at once.
        if (cb != null) {
            ackTracker.addPending(frame.frameSerial, frame.frameCMD, (byte) 0, cb,
                    frame);
        }
        if (sendQueue.offer(frame)) {
            return true;
        } else {
            if (cb != null) {
                ackTracker.removePending(frame.frameSerial);
            }
            if (cb != null) {
                cb.callBack((byte) -2, null);
            }
            return false;
        }
    }

    /**
     * Returns false without change if a receive thread is still running. Binding happens on a
     * separate thread, so true means the workers have started, not that a socket exists yet.
     */
    public boolean createSocket(final String ip, String remoteIp, final int port, int targetPort) {
        if (receiveThread != null && receiveThread.isAlive()) {
            return false;
        }
        this.ip = ip;
        this.port = port;
        if (GlobalVariable.isCustomRC) {
            remoteIp = "203.0.113.65";
        }
        this.remoteIp = remoteIp;
        if (GlobalVariable.isRCSEE || GlobalVariable.isCustomRC) {
            // 平台特殊处理数据端口
            GduSocketConfig3.TargetPort = targetPort;
        }
        // ready is cleared before the ip check. A call with a blank ip therefore leaves sending
        // disabled and returns false.
        ready = false;
        if (ip != null && ip.trim().length() != 0) {
            if (socket != null) {
                if (!socket.isClosed()) {
                    socket.close();
                }
                socket = null;
            }
            try {
                // 生成接收包
                receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            } catch (Exception e) {
            }
            try {
                // 根据Ip地址生成Ip对象
                targetAddress = InetAddress.getByName(remoteIp);
                // 如果Socket不为null，则释放
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isConnSuc = false;
                        int sleepTime = 4000;

                        // Each attempt waits 4 s first, so even a successful first bind takes 4 s.
                        // The loop does not end until a bind succeeds.
                        while (!isConnSuc) {
                            try {
                                Thread.sleep((long) sleepTime);
                                InetAddress ipAddress = InetAddress.getByName(GduCESocket3.this.ip);
                                socket = new DatagramSocket(GduCESocket3.this.port, ipAddress);
                                isConnSuc = true;
                                RonLog.LogD("test ", "test 绑定IP " + GduCESocket3.this.ip + " Port " + GduCESocket3.this.port);
                                break;
                            } catch (SocketException e) {
                                RonLog.LogD("test IP地址转换出错 " + e.getMessage());
                            } catch (UnknownHostException e) {
                                // 稍后重试
                            } catch (InterruptedException e) {
                                // 稍后重试
                            }
                            // 绑定失败时释放Socket后重试
                            if (socket != null) {
                                socket.close();
                            }
                            socket = null;
                        }
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // running must be true before the loops start, or each would exit at its first check.
            running = true;

            ackTracker.start3();
            receiveThread = new Thread(receiveRunnable);
            receiveThread.start();

            sendThread = new Thread(sendRunnable);
            sendThread.start();

            heartbeatThread = new Thread(heartbeatRunnable);
            heartbeatThread.start();

            ready = true;

            // The keep-alive thread revives dead receive and heartbeat threads every 5 s while the
            // link is not connected.
            startKeepAliveThread();
        } else {
            return false;
        }


        return true;
    }

    /**
     * Header length is 14 plus one for each of bits 16 and 8 of byte 3; bit 16 also selects the
     * extended head check. The head check result plus the header gives the frame length. Example:
     * byte 3 = 0x18 gives a header of 16, and a check result of 20 gives 36, which is rejected if
     * the buffer holds only 30 bytes.
     */
    public boolean handlerReceiveData(byte[] buffer, boolean isFromLTE) {
        if (buffer == null || buffer.length < 14) {
            RonLog.LogE("get Data length Err:" + (buffer == null ? 0 : buffer.length));
            // Returns true only for length errors. Checksum failures and parse exceptions return
            // false.
            return true;
        }
        int headerLength = 14;
        boolean isExtended = false;
        if ((buffer[3] & 16) != 0) {
            headerLength++;
            isExtended = true;
        }

        if ((buffer[3] & 8) != 0) {
            headerLength++;
        }

        if (buffer.length < headerLength) {
            RonLog.LogE("get Data length Err:" + buffer.length);
            return true;
        }

        int ackLength = frameUtil.checkFrameHead3(buffer, 0, isExtended) + headerLength;
        DatagramPacket packet = receivePacket;
        // The packet built in createSocket has offset 0, and a null packet also gives 0, so frames
        // are normally read from index 0.
        int dataOffset = packet != null ? packet.getOffset() : 0;

        if (ackLength < 3 || ackLength > buffer.length - dataOffset) {
            RonLog.LogE("get Data length Err:" + ackLength);
            return true;
        }
        // Read only to label the error log below.
        short frameCMD = ByteUtilsLowBefore.byte2short(buffer, 8);

        // Frames that fail the checksum are dropped with no log.
        if (frameUtil.checkCode(buffer, dataOffset, ackLength)) {
            try {
                parseReceivedData(buffer, dataOffset, ackLength);
            } catch (Exception e) {
                String errorMsg = Integer.toHexString(buffer[4]) + " " + frameCMD;
                RonLog.LogE("解析数据失败 " + errorMsg, e.getMessage());
                RonLog2File.getSingle().saveData("解析数据的时候发生错误:" + errorMsg);
            }
        }

        return false;
    }

    public void isUsbHadBreak(boolean usbHadBreak) {
        usbBreak(usbHadBreak);
    }

    /**
     * Closing the socket unblocks a waiting receive, and the cleared running flag makes each loop
     * exit at its next check. The heartbeat thread is not interrupted; it exits after its current
     * sleep.
     */
    public void closeConnSocket() {
        running = false;

        if (receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
        }

        if (socket != null) {
            socket.close();
            socket = null;
            receivePacket = null;
        }

        if (sendThread != null && sendThread.isAlive()) {
            sendThread.interrupt();
        }
        if (ackTracker != null) {
            ackTracker.stop();
        }

    }

    public void sendMsg(SocketCallBack msgCallBack, byte frame_cmd, byte to_cmd,
                        byte... frame_content) {
        sendMsg(false, msgCallBack, frame_cmd, to_cmd, frame_content);
    }

    public void sendMsg_2(SocketCallBack msgCallBack, short frame_cmd2, byte to_cmd,
                          byte... frame_content) {
        GduFrame frame = createFrame2(frame_cmd2, to_cmd, frame_content);
        frame.isUpdate = false;
    }

    public void sendMsg(boolean sendImmediately, SocketCallBack msgCallBack, byte frame_cmd,
                        byte to_cmd, byte... frame_content) {
        GduFrame frame = createFrame(frame_cmd, to_cmd, frame_content);
        frame.isUpdate = sendImmediately;

    }

    /**
     * Uses the overload without a type argument, so frameType keeps the GduFrame3 default. The
     * command is derived from the system, component and message ids.
     */
    public void sendMsg3(
            SocketCallBack3 msgCallBack, short frameMsgID, byte frame_DesSysID,
            byte frame_DesComID, byte frame_Flag, byte... frame_content) {

        GduFrame3 frame = createFrame3(frameMsgID, frame_DesSysID, frame_DesComID,
                frame_Flag, frame_content);

        addSendFrame(frame, msgCallBack);
    }

    public void sendMsg3(SocketCallBack3 msgCallBack, GduFrame3 frame) {
        addSendFrame(frame, msgCallBack);

    }

    public void sendMsg3(SocketCallBack3 msgCallBack, short frameMsgID, byte frame_DesSysID,
                         byte frame_DesComID, byte frame_Type, byte frame_Flag, byte... frame_content) {
        GduFrame3 frame = createFrame3(frameMsgID, frame_DesSysID, frame_DesComID,
                frame_Type, frame_Flag, frame_content);
        addSendFrame(frame, msgCallBack);
    }

    /**
     * frame_content.length is read without a null check, so a null array throws here. The overload
     * with a type argument accepts null as length 0.
     */
    public GduFrame3 createFrame3(short frameMsgID, byte frame_DesSysID, byte frame_DesComID,
                                  byte frame_Flag, byte... frame_content) {
        GduFrame3 gduFrame = new GduFrame3();
        gduFrame.frameContent = frame_content;
        gduFrame.frameDesSysID = frame_DesSysID;
        gduFrame.frameDesComID = frame_DesComID;
        gduFrame.frameMsgID = frameMsgID;
        gduFrame.frameFlag = frame_Flag;
        gduFrame.frameLength = (short) frame_content.length;

        // 新协议外层仍然通过指令扩展对象做
        gduFrame.frameCMD = GduFrameUtil3.getAllCmdFromNewProtocol(frame_DesSysID, frame_DesComID, frameMsgID);

        gduFrame.frameSerial = nextFrameSerial();

        return gduFrame;
    }

    /**
     * Synchronized because the heartbeat and caller threads both take serials. Example: at 127,
     * ++serial wraps the byte to -128, which is below -5, so it resets to 0. Serials therefore run
     * 1 to 127, then 0, 1, and so on, and are never negative.
     */
    private synchronized byte nextFrameSerial() {
        if (++serial < -5)
            serial = 0;
        return serial;
    }

    /**
     * The caller's serial is reused, so a tracked ACK frame is keyed under that serial. frameCMD
     * is not set by createACKFrame3.
     */
    public void sendMsg3ACK(SocketCallBack3 msgCallBack, short frameMsgID,
                            byte frameDesSysID, byte frameDesComID, byte type, byte flag, byte serial,
                            byte... frameContent) {
        GduFrame3 frame = createACKFrame3(frameMsgID, frameDesSysID, frameDesComID,
                type, flag, serial, frameContent);
        addSendFrame(frame, msgCallBack);
    }

    public GduFrame3 createACKFrame3(short frameMsgID, byte frameDesSysID, byte frameDesComID,
                                     byte type, byte frameFlag, byte serial, byte... frameContent) {
        GduFrame3 gduFrame = new GduFrame3();
        gduFrame.frameDesSysID = frameDesSysID;
        gduFrame.frameDesComID = frameDesComID;
        gduFrame.frameMsgID = frameMsgID;
        gduFrame.frameContent = frameContent;
        gduFrame.frameType = type;
        gduFrame.frameFlag = frameFlag;
        if (frameContent == null) {
            gduFrame.frameLength = 0;
        } else {
            gduFrame.frameLength = (short) frameContent.length;
        }

        gduFrame.frameSerial = serial;
        return gduFrame;
    }

    public GduFrame3 createFrame3(short frameMsgID, byte frameDesSysID, byte frameDesComID,
                                  byte frameType, byte frameFlag, byte... frameContent) {
        GduFrame3 gduFrame = new GduFrame3();
        gduFrame.frameContent = frameContent;
        gduFrame.frameDesSysID = frameDesSysID;
        gduFrame.frameDesComID = frameDesComID;
        gduFrame.frameMsgID = frameMsgID;
        gduFrame.frameType = frameType;
        gduFrame.frameFlag = frameFlag;
        if (frameContent == null) {
            gduFrame.frameLength = 0;
        } else {
            gduFrame.frameLength = (short) frameContent.length;
        }

        // 新协议外层仍然通过指令扩展对象做
        gduFrame.frameCMD = GduFrameUtil3.getAllCmdFromNewProtocol(frameDesSysID, frameDesComID, frameMsgID);

        gduFrame.frameSerial = nextFrameSerial();

        return gduFrame;
    }

    /**
     * Builds an older GduFrame. The 0xFE command marks that frame_CMD_2 carries the real command.
     * frame_To adds 112 with byte wrap-around, and the XOR check code is computed last, over the
     * encoding of the filled-in fields.
     */
    public GduFrame createFrame2(short frame_CMD_2, byte to_cmd, byte... frame_content) {
        GduFrame gduFrame = new GduFrame();
        gduFrame.frame_CMD = (byte) 0xFE;
        gduFrame.frame_CMD_2 = frame_CMD_2;
        gduFrame.frame_content = frame_content;
        gduFrame.frame_To = (byte) (to_cmd + 112);
        gduFrame.frame_Serial = nextFrameSerial();
        gduFrame.getFrameLenght();
        gduFrame.frame_CheckCode = XOR.xorCmd(FrameCodec.encode(gduFrame));

        return gduFrame;
    }

    /**
     * Same as createFrame2, but frame_CMD carries the command and frame_CMD_2 is 0.
     */
    public GduFrame createFrame(byte frame_CMD, byte to_cmd, byte... frame_content) {
        GduFrame gduFrame = new GduFrame();
        gduFrame.frame_CMD = frame_CMD;
        gduFrame.frame_CMD_2 = 0;
        gduFrame.frame_content = frame_content;
        gduFrame.frame_To = (byte) (to_cmd + 112);
        gduFrame.frame_Serial = nextFrameSerial();
        gduFrame.getFrameLenght();
        gduFrame.frame_CheckCode = XOR.xorCmd(FrameCodec.encode(gduFrame));

        return gduFrame;
    }

    public void sendMsg3NoRetry(SocketCallBack3 msgCallBack, short frameMsgID, byte frame_DesSysID,
                                byte frame_DesComID, byte frame_Type, byte frame_Flag,
                                byte... frame_content) {
        // 超时后不重发
        GduFrame3 frame = createFrame3(frameMsgID, frame_DesSysID, frame_DesComID,
                frame_Type, frame_Flag, frame_content);
        // Tells the retry side not to resend this frame on timeout. The callback is still tracked
        // by serial.
        frame.isNeedTimeoutRetry = false;
        addSendFrame(frame, msgCallBack);
    }

    /**
     * The offer result is ignored, so a retry is dropped when the queue is full.
     */
    @Override
    public void addRetryMsg(GduFrame3 gduFrame) {
        // The same frame goes out again with its serial, so its ACK still finds the tracked request.
        sendQueue.offer(gduFrame);
    }


    /**
     * The short cast selects unregisterSerialInt with key 51.
     */
    public void onDestroy() {
        removeCycleAck((short) 51);
    }

    public void setOnGduUdpSocketListener(OnGduUdpSocketListener listener){
        this.udpListener = listener;
    }

}
