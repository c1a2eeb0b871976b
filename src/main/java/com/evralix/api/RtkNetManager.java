/*
 * Singleton that relays correction data between an NTRIP caster and the drone link for network
 * RTK, and passes caster settings to the drone for direct RTK. Frames that arrive from the drone
 * under one cyclic ack lose their two-byte head and go to the caster through NtripClient.sendGga.
 * Bytes from the caster go through FrameAssembler, and each finished frame is posted to the
 * Handler, which sends it to the drone with sendRTCM2Drone. Most status changes pass through that
 * Handler, while a one-second heartbeat timer counts stalls, posts reconnects and finally gives
 * up. Callers set the config with setRtkConfig and a listener, then call connect; stopConnection
 * or disconnect end a session and release stops the timers and ack registrations.
 */
package com.evralix.api;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.evralix.api.ntrip.FrameAssembler;
import com.evralix.api.ntrip.NtripClient;
import com.evralix.api.ntrip.NtripUtils;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.RTKNetConnectStatus;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2FileGGA;
import com.evralix.util.logs.RonLog2FileRTCM;
import com.evralix.util.logs.RonLog2FileRTCM1;

import java.util.Timer;
import java.util.TimerTask;

public class RtkNetManager {
    private static RtkNetManager instance;
    /**
     * Compared by identity in getInstance to notice a new SDK connection.
     */
    private GduCommunication3 communication;
    /**
     * Built only when a communication existed at construction, like the handler and heartbeat
     * timer; rtcmFetcher is always built.
     */
    private FrameAssembler rtcmSource;
    /**
     * Set by startConnection and cleared on stop or give-up; the heartbeat acts only while it is
     * true.
     */
    private boolean serverConnected;
    private RTKNetConnectStatus rtkStatus;
    private NtripClient rtcmFetcher;
    /**
     * True from the NTRIP client's onConnected until a stop or failure; it gates relaying in both
     * directions.
     */
    private boolean rtcmRunning;
    private Handler handler;
    private RtkListener listener;
    /**
     * Stall reconnects so far, counted by the heartbeat; counts 0 to 6 each allow one more, so
     * seven reconnects happen before the heartbeat can give up.
     */
    private int retryCount;
    /**
     * Reset by every startConnection, including each reconnect, so each attempt gets 9 seconds
     * before the heartbeat judges it.
     */
    private long connectStartTime;
    /**
     * Time the last frame was sent to the drone; it starts at 0, so a session that never delivers
     * data counts as stalled at the first check.
     */
    private long lastDataTime;
    private boolean reconnectPending;
    private Timer heartbeatTimer;
    private String host;
    private String port;
    private String user;
    private String password;
    private String format;
    private RtkStateCallback rtkStateCallback;
    /**
     * Last frame reported by the assembler, stored even when null or empty.
     */
    private byte[] lastServerData;
    /**
     * Holds the latest drone payload bound for the caster through sendGga, not data from the
     * caster.
     */
    private byte[] rtcmData;
    /**
     * Set only by the direct-RTK ack callback, and only while a listener is set; cleared when
     * connectDirectRtk sends new settings.
     */
    private boolean ackOk = false;
    /**
     * The handler switches on the literal values, so these constants and its case labels must stay
     * equal.
     */
    private final int MSG_SEND_RTCM = 1;
    private final int MSG_RTCM_DATA = 2;
    private final int MSG_STATUS_CHANGED = 3;
    private final int MSG_SERVER_CONNECTED = 4;
    private final int MSG_RTK_TYPE_SET = 5;
    private final int MSG_RTK_TYPE_FAILED = 6;
    private final int MSG_RESERVED_7 = 7;
    private final int MSG_GGA_FAILED = 8;
    private final int MSG_RESERVED_9 = 9;
    private final int MSG_CONNECT_FAILED = 10;
    private final int MSG_RESERVED_11 = 11;
    private final int MSG_RECONNECT = 12;
    private Timer rtkWatchTimer;
    /**
     * Makes change482RtkStates with state 2 go out once per session; cleared by start482Rtk and
     * stopConnection.
     */
    private boolean rtk482Active = false;

    public static RtkNetManager getInstance() {
        // A new SDK start brings a new communication; the manager follows it.
        if (instance == null || instance.communication != GduSocketManager.getInstance().getCommunication()) {
            if (instance != null) {
                // The old instance's timers, ack callbacks and NTRIP client are stopped so it
                // stops relaying before the new one starts.
                instance.release();
            }
            instance = new RtkNetManager();
        }
        return instance;
    }

    private RtkNetManager() {
        GduCommunication3 communication = GduSocketManager.getInstance().getCommunication();
        this.communication = communication;
        this.rtcmFetcher = new NtripClient();
        // With no link the manager keeps only the NTRIP client; status stays null and no handler,
        // assembler or timers exist.
        if (communication == null) {
            return;
        }
        this.rtkStatus = RTKNetConnectStatus.DISCONNECT;
        this.rtcmSource = new FrameAssembler();
        registerCallbacks();
        // The Handler binds to the Looper of the thread calling getInstance, so messages are
        // handled on that thread.
        initHandler();
        startHeartbeatTimer();
    }

    // Watches the data flow: reconnects after a stall, gives up after too many retries
    private void startHeartbeatTimer() {
        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (RtkNetManager.this.serverConnected && (RtkNetManager.this.rtkStatus == RTKNetConnectStatus.CONNECTED || RtkNetManager.this.rtkStatus == RTKNetConnectStatus.SERVER_CONNECTED || RtkNetManager.this.rtkStatus == RTKNetConnectStatus.SERVER_COMMUNICATE)) {
                    long now = System.currentTimeMillis();
                    // Give-up case: after seven reconnects, at least 9 s into the latest attempt
                    // and with no frame for over 16 s, the stream is stopped and CONNECT_FAILED is
                    // set directly, without a Handler message, so onStatusChanged is not called
                    // here.
                    if (now - RtkNetManager.this.connectStartTime > 9000 && RtkNetManager.this.retryCount > 6 && now - RtkNetManager.this.lastDataTime > 16000) {
                        RtkNetManager.this.rtcmRunning = false;
                        RtkNetManager.this.serverConnected = false;
                        RtkNetManager.this.retryCount = 0;
                        RtkNetManager.this.rtkStatus = RTKNetConnectStatus.CONNECT_FAILED;
                        if (RtkNetManager.this.listener != null) {
                            RtkNetManager.this.listener.onDisConnect();
                        }
                        if (RtkNetManager.this.rtcmFetcher != null) {
                            RtkNetManager.this.rtcmFetcher.stop();
                            return;
                        }
                        return;
                    }
                    // Example: connect at t=0 with no data; the first tick past 9 s finds
                    // retryCount 0 and posts a reconnect, whose startConnection resets
                    // connectStartTime, so the next retry comes at least 9 s later.
                    if (now - RtkNetManager.this.connectStartTime > 9000 && RtkNetManager.this.retryCount <= 6 && now - RtkNetManager.this.lastDataTime > 9000) {
                        RtkNetManager.this.reconnectPending = true;
                        RtkNetManager.this.retryCount++;
                        // onReconnecting is called only when the handler exists, and it runs on
                        // this Timer thread.
                        if (RtkNetManager.this.handler != null) {
                            RtkNetManager.this.handler.sendEmptyMessage(12);
                            if (RtkNetManager.this.listener != null) {
                                RtkNetManager.this.listener.onReconnecting();
                            }
                        }
                    }
                }
            }
        }, 1000L, 1000L);
    }

    private void startRtkByType() {
        // Type 3 waits for an RTK solution before switching to RTK; other values switch at once.
        if (GlobalVariable.rtkType == 3) {
            start482Rtk();
        } else {
            startNetworkRtk();
        }
    }

    private void startNetworkRtk() {
        switchToRtk();
    }

    private void start482Rtk() {
        // State 0 goes out and rtk482Active is cleared, so the first frame of this session sends
        // state 2 again through enable482RtkState.
        this.communication.change482RtkStates((byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 gduFrame) {
            }
        });
        this.rtk482Active = false;
        startRtkStatusWatch();
    }

    // Waits until the RTK reports a 3D or fixed solution, then switches to RTK
    private void startRtkStatusWatch() {
        // A previous watch is cancelled so only one timer polls the status.
        Timer timer = this.rtkWatchTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.rtkWatchTimer = new Timer();
        this.rtkWatchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (GlobalVariable.rtk_model.getRtk1_status().equals("3D") || GlobalVariable.rtk_model.getRtk1_status().equals("Fixed")) {
                    RtkNetManager.this.switchToRtk();
                    // Cancelling inside run stops later ticks; this tick still finishes.
                    RtkNetManager.this.rtkWatchTimer.cancel();
                }
            }
        }, 1000L, 1000L);
    }

    private void reserved() {
    }

    /**
     * Runs on the Handler thread for message 12; the client is stopped before it starts again, and
     * startConnection refreshes connectStartTime.
     */
    private void reConnect() {
        RonLog2FileRTCM1.getSingle().saveData(" reConnect ");
        NtripClient fetcher = this.rtcmFetcher;
        if (fetcher != null) {
            fetcher.stop();
        }
        startConnection();
    }

    private void initHandler() {
        this.handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Forwards the latest drone payload only while the stream runs and it
                        // holds at least 30 bytes: a 31-byte frame gives 29 bytes and is skipped,
                        // a 32-byte one gives 30 and is sent.
                        if (RtkNetManager.this.rtcmFetcher != null && RtkNetManager.this.rtcmRunning && RtkNetManager.this.rtcmData.length >= 30) {
                            RtkNetManager.this.rtcmFetcher.sendGga(RtkNetManager.this.rtcmData);
                            break;
                        }
                        break;
                    case 2:
                        byte[] data = (byte[]) msg.obj;
                        // A frame still queued when the stream stopped is dropped
                        if (!RtkNetManager.this.rtcmRunning) {
                            break;
                        }
                        // The status is set to CONNECTED just below, so onReady is called for the
                        // first assembled frame after the server connects, not for every one.
                        if (RtkNetManager.this.listener != null && RtkNetManager.this.rtkStatus != RTKNetConnectStatus.CONNECTED) {
                            RtkNetManager.this.listener.onReady();
                        }
                        RtkNetManager.this.rtkStatus = RTKNetConnectStatus.CONNECTED;
                        RtkNetManager.this.sendRtcm(data, null);
                        // Feeds the heartbeat's stall check; only frames actually sent to the
                        // drone reset it.
                        RtkNetManager.this.lastDataTime = System.currentTimeMillis();
                        RtkNetManager.this.enable482RtkState();
                        break;
                    case 3:
                        if (RtkNetManager.this.listener != null) {
                            RtkNetManager.this.listener.onStatusChanged(RtkNetManager.this.rtkStatus);
                            break;
                        }
                        break;
                    // After login the stored drone payload goes to the caster at once, without
                    // waiting for the next drone frame; unlike message 1 there is no length check.
                    case 4:
                        if (RtkNetManager.this.listener != null) {
                            RtkNetManager.this.listener.onConnected();
                        }
                        RtkNetManager.this.rtkStatus = RTKNetConnectStatus.SERVER_CONNECTED;
                        if (RtkNetManager.this.rtcmFetcher != null && RtkNetManager.this.rtcmRunning && RtkNetManager.this.rtcmData != null) {
                            RtkNetManager.this.rtcmFetcher.sendGga(RtkNetManager.this.rtcmData);
                            break;
                        }
                        break;
                    // Results of startRtk's setRtkType, posted here so the callback runs on the
                    // Handler thread.
                    case 5:
                        if (RtkNetManager.this.rtkStateCallback != null) {
                            RtkNetManager.this.rtkStateCallback.onResult(true);
                            break;
                        }
                        break;
                    case 6:
                        if (RtkNetManager.this.rtkStateCallback != null) {
                            RtkNetManager.this.rtkStateCallback.onResult(false);
                            break;
                        }
                        break;
                    case 8:
                        if (RtkNetManager.this.listener != null) {
                            RtkNetManager.this.listener.onStatusChanged(RTKNetConnectStatus.GGA_GOT_FAILED);
                            break;
                        }
                        break;
                    case 10:
                        if (RtkNetManager.this.listener != null) {
                            RtkNetManager.this.listener.onStatusChanged(RTKNetConnectStatus.CONNECT_FAILED);
                            break;
                        }
                        break;
                    case 12:
                        RtkNetManager.this.reConnect();
                        break;
                }
                // Returning false lets the Handler's own handleMessage run too, which the base
                // Handler leaves empty.
                return false;
            }
        });
    }

    /**
     * In 482 mode the first frame delivered after a session start moves the drone's 482 RTK state
     * to 2; the flag blocks repeats.
     */
    private void enable482RtkState() {
        if (GlobalVariable.rtkType == 3 && !this.rtk482Active) {
            this.rtk482Active = true;
            this.communication.change482RtkStates((byte) 2, new SocketCallBack3() {
                @Override
                public void callBack(byte error, GduFrame3 gduFrame) {
                }
            });
        }
    }

    /**
     * Direct-RTK status from the drone is used only when sRTKType is 3 and the frame verified;
     * byte 0 of 8 means ready, 4 is left alone, any other value reports CONNECT_FAILED.
     */
    private void registerAckCallback() {
        this.communication.addCycleACKCB(18350096, new SocketCallBack3() {
            @Override
            public void callBack(byte verifyState, GduFrame3 gduFrame) {
                byte[] data;
                if (GlobalVariable.sRTKType != 3 || verifyState != 0 || (data = gduFrame.frameContent) == null) {
                    return;
                }
                byte rtkType = data[0];
                // With no listener the status byte is ignored and ackOk keeps its value.
                if (RtkNetManager.this.listener != null) {
                    if (rtkType == 8) {
                        RtkNetManager.this.ackOk = true;
                        RtkNetManager.this.listener.onReady();
                    } else if (rtkType != 4) {
                        RtkNetManager.this.ackOk = false;
                        RtkNetManager.this.listener.onStatusChanged(RTKNetConnectStatus.CONNECT_FAILED);
                    }
                }
            }
        });
    }

    /**
     * Asks the drone to take RTK input without waiting for its reply, then starts the NTRIP
     * client.
     */
    private void switchToRtk() {
        GduCommunication3 gduCommunication3 = this.communication;
        if (gduCommunication3 != null) {
            gduCommunication3.switchRTK(true, new SocketCallBack3() {
                @Override
                public void callBack(byte verifyState, GduFrame3 gduFrame) {
                }
            });
        }
        startConnection();
    }

    /**
     * Sets serverConnected so the heartbeat starts watching; the stream counts as running only
     * after the client reports onConnected.
     */
    private void startConnection() {
        this.rtcmFetcher.start();
        this.serverConnected = true;
        this.connectStartTime = System.currentTimeMillis();
    }

    private void sendRtcmString() {
        byte[] b = NtripUtils.getGgaString().getBytes();
        this.rtcmFetcher.sendGga(b);
    }

    /**
     * Sends a caster frame to the drone; the Handler passes a null callback.
     */
    private void sendRtcm(byte[] data, SocketCallBack3 cb) {
        this.communication.sendRTCM2Drone(data, cb);
    }

    private void registerCallbacks() {
        if (this.communication == null) {
            return;
        }
        registerAckCallback();
        // Drone frames under this ack have a two-byte head that is cut off; nothing is kept while
        // satellite_drone is 70 or more.
        this.communication.addCycleACKCB(17432591, new SocketCallBack3() {
            @Override
            public void callBack(byte verifyState, GduFrame3 gduFrame) {
                if (verifyState != 0 || gduFrame == null || gduFrame.frameContent == null || GlobalVariable.satellite_drone >= 70) {
                    return;
                }
                byte[] b = new byte[gduFrame.frameContent.length - 2];
                System.arraycopy(gduFrame.frameContent, 2, b, 0, b.length);
                RtkNetManager.this.rtcmData = b;
                if (RtkNetManager.this.handler != null && RtkNetManager.this.rtcmData != null) {
                    RtkNetManager.this.handler.sendEmptyMessage(1);
                }
            }
        });
        this.rtcmFetcher.setCallback(new NtripClient.Callback() {
            @Override
            public void onRtcmReceived(byte[] data, int raw) {
                if (RtkNetManager.this.rtcmSource == null || data == null) {
                    return;
                }
                // Only the first raw bytes of the buffer are valid, so the assembler gets an array
                // of exactly that length.
                byte[] b = new byte[raw];
                System.arraycopy(data, 0, b, 0, raw);
                RtkNetManager.this.rtcmSource.addData(b);
                RonLog.LogD("test length " + raw);
                RonLog2FileRTCM.getSingle().saveData(" onRTCMGot raw " + raw);
            }

            @Override
            public void onConnected() {
                // rtcmRunning is set on the client's thread before message 4 is handled, so frames
                // that arrive in between are not dropped.
                RtkNetManager.this.rtcmRunning = true;
                RtkNetManager.this.handler.sendEmptyMessage(4);
            }

            @Override
            public void onConnectFailed(int code) {
                RtkNetManager.this.rtcmRunning = false;
                // HTTP 401 from the caster means the credentials were refused; it is reported as
                // SERVER_UNAUTHORIZED through message 3.
                if (code == 401) {
                    RtkNetManager.this.rtkStatus = RTKNetConnectStatus.SERVER_UNAUTHORIZED;
                } else {
                    RtkNetManager.this.rtkStatus = RTKNetConnectStatus.CONNECT_FAILED;
                }
                RtkNetManager.this.handler.sendEmptyMessage(3);
            }
        });
        this.rtcmSource.setCallback(new FrameAssembler.Callback() {
            @Override
            public void onFrame(byte[] data) {
                RtkNetManager.this.lastServerData = data;
                if (data == null || data.length == 0) {
                    return;
                }
                // The frame is copied so the message holds its own array.
                byte[] b = new byte[data.length];
                System.arraycopy(data, 0, b, 0, data.length);
                Message message = new Message();
                message.obj = b;
                message.what = 2;
                RtkNetManager.this.handler.sendMessage(message);
            }
        });
    }

    /**
     * Removes both cyclic ack registrations made in registerCallbacks.
     */
    private void removeRtcmCallback() {
        if (this.communication == null) {
            return;
        }
        this.communication.removeCycleACKCB(17432591);
        this.communication.removeCycleACKCB(18350096);
    }

    private void logBytes(String tag, byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(DataUtil.byte2Hex(b) + ",");
        }
    }

    public void connect() {
        // sRTKType 0 first sets type 1 on the drone, then takes the network path like 1; 3 goes
        // direct; other values do nothing.
        if (GlobalVariable.sRTKType == 0) {
            if (this.communication != null) {
                this.communication.setRtkType((byte) 1, (byte) 1, "", (short) 0, "", "", "", new SocketCallBack3() {
                    @Override
                    public void callBack(byte error, GduFrame3 gduFrame) {
                    }
                });
            }
            connectNetworkRtk();
        } else if (GlobalVariable.sRTKType == 1) {
            connectNetworkRtk();
        } else if (GlobalVariable.sRTKType == 3) {
            connectDirectRtk();
        }
    }

    public void connectNetworkRtk() {
        // Reset on every connect request so a new session gets the full seven reconnects.
        this.retryCount = 0;
        // All five settings must be set by setRtkConfig first, otherwise CONNECT_FAILED is
        // reported.
        if (TextUtils.isEmpty(this.host) || TextUtils.isEmpty(this.port) || TextUtils.isEmpty(this.user) || TextUtils.isEmpty(this.password) || TextUtils.isEmpty(this.format)) {
            RtkListener rtkListener = this.listener;
            if (rtkListener != null) {
                rtkListener.onStatusChanged(RTKNetConnectStatus.CONNECT_FAILED);
                return;
            }
            return;
        } else if (GlobalVariable.sRTKType != 0 && GlobalVariable.sRTKType != 1) {
            RtkListener rtkListener2 = this.listener;
            if (rtkListener2 != null) {
                rtkListener2.onStatusChanged(RTKNetConnectStatus.RTK_TYPE_ERROR);
                return;
            }
            return;
        } else if (GlobalVariable.droneFlyState == 1) {
            this.reconnectPending = false;
            RonLog2FileGGA.getSingle().saveData("网络连接RTK请求");
            startRtkByType();
            return;
        } else {
            if (this.listener != null) {
                this.listener.onStatusChanged(RTKNetConnectStatus.FORBID_CONNECT);
            }
            return;
        }
    }

    public void connectDirectRtk() {
        // Same settings check as the network path; here the caster settings go to the drone in
        // setRtkType and no NtripClient starts, so the heartbeat stays idle.
        if (TextUtils.isEmpty(this.host) || TextUtils.isEmpty(this.port) || TextUtils.isEmpty(this.user) || TextUtils.isEmpty(this.password) || TextUtils.isEmpty(this.format)) {
            RtkListener rtkListener = this.listener;
            if (rtkListener != null) {
                rtkListener.onStatusChanged(RTKNetConnectStatus.CONNECT_FAILED);
                return;
            }
            return;
        } else if (GlobalVariable.sRTKType != 3) {
            RtkListener rtkListener2 = this.listener;
            if (rtkListener2 != null) {
                rtkListener2.onStatusChanged(RTKNetConnectStatus.RTK_TYPE_ERROR);
                return;
            }
            return;
        } else {
            this.ackOk = false;
            // A non-numeric port makes parseInt throw; ports above 32767 become negative shorts
            // with the same 16 bits, for example 40000 becomes -25536.
            short portShort = (short) Integer.parseInt(this.port);
            this.communication.setRtkType((byte) 1, (byte) 3, this.host, portShort, this.format, this.user, this.password, new SocketCallBack3() {
                @Override
                public void callBack(byte error, GduFrame3 gduFrame) {
                }
            });
            return;
        }
    }

    public void setRtkConfig(String host, String port, String user, String pwd, String format) {
        // Settings go to the NTRIP client and are kept here for the connect checks; format must
        // not be null.
        this.rtcmFetcher.setConfig(host, port, user, pwd, format);
        this.host = host;
        this.port = port;
        this.format = format;
        this.user = user;
        this.password = pwd;
        if (this.rtcmSource != null) {
            // Only the exact format RTCM32_GGB turns the assembler's GGB mode on; the step is
            // skipped when no assembler exists.
            if (format.equals("RTCM32_GGB")) {
                this.rtcmSource.setGgbMode(true);
            } else {
                this.rtcmSource.setGgbMode(false);
            }
        }
    }

    /**
     * Sets the same GGB mode directly, overriding what setRtkConfig chose until setRtkConfig runs
     * again.
     */
    public void setGgaEnabled(boolean enabled) {
        FrameAssembler frameAssembler = this.rtcmSource;
        if (frameAssembler != null) {
            frameAssembler.setGgbMode(enabled);
        }
    }

    /**
     * Ends any current session first, then asks the drone for the given type; the first byte is 0
     * for type 3 and 1 otherwise, and the result reaches the callback through messages 5 and 6.
     */
    public void startRtk(final byte type, RtkStateCallback callback) {
        if (this.communication == null) {
            return;
        }
        this.rtkStateCallback = callback;
        stopConnection();
        this.communication.setRtkType((byte) (type == 3 ? 0 : 1), type, "", (short) 0, "", "", "", new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 gduFrame) {
                if (error == 0) {
                    RtkNetManager.this.handler.sendEmptyMessage(5);
                } else {
                    RtkNetManager.this.handler.sendEmptyMessage(6);
                }
            }
        });
    }

    public void setListener(RtkListener listener) {
        this.listener = listener;
    }

    public RTKNetConnectStatus getStatus() {
        return this.rtkStatus;
    }

    public void release() {
        // Removes the ack registrations and the listener, stops the NTRIP client, and stops the
        // heartbeat and watch timers.
        removeRtcmCallback();
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
        }
        if (this.rtkWatchTimer != null) {
            this.rtkWatchTimer.cancel();
        }
        this.rtcmRunning = false;
        if (this.rtcmFetcher != null) {
            this.rtcmFetcher.stop();
        }
        if (this.listener != null) {
            this.listener = null;
        }
    }

    /**
     * Unlike stopConnection, this also tells the listener.
     */
    public void disconnect() {
        stopConnection();
        RtkListener rtkListener = this.listener;
        if (rtkListener != null) {
            rtkListener.onDisConnect();
        }
    }

    /**
     * The heartbeat keeps running but does nothing while serverConnected is false, until the next
     * startConnection.
     */
    public void stopConnection() {
        this.rtcmRunning = false;
        this.serverConnected = false;
        this.rtk482Active = false;
        GduCommunication3 gduCommunication3 = this.communication;
        if (gduCommunication3 != null) {
            gduCommunication3.switchRTK(false, null);
        }
        this.rtkStatus = RTKNetConnectStatus.DISCONNECT;
        NtripClient fetcher = this.rtcmFetcher;
        if (fetcher != null) {
            fetcher.stop();
        }
        Timer timer = this.rtkWatchTimer;
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Calls come from more than one thread: the Handler thread, the heartbeat Timer and the
     * drone's ack callback.
     */
    public interface RtkListener {
        void onConnected();

        void onDisConnect();

        void onReconnecting();

        void onReady();

        void onStatusChanged(RTKNetConnectStatus status);
    }

    /**
     * Receives the drone's answer to startRtk on the Handler thread.
     */
    public interface RtkStateCallback {
        void onResult(boolean success);
    }
}
