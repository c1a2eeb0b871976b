/*
 * Singleton entry point that wires the drone link together and reports its state. init stores the
 * context, builds the RC manager, socket manager, communication channel and multi-decoder, feeds
 * the app's signing digest to the decoder, and then installs the USB and socket connection
 * callbacks. A USB-open event from the RC manager starts the socket connection. Socket connect and
 * disconnect events update droneConnected, sync the time, schedule the serial-number request and
 * notify every registered OnDroneConnectListener. Connection type, serial number and compute-stick
 * state are shared through GlobalVariable. init must run before listeners are added and before
 * most other calls, and onDestroy tears everything down and clears the singleton.
 */
package com.evralix.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.usb.UsbManager;

import com.evralix.api.RoutePlanning.RoutePlanManager;
import com.evralix.api.listener.OnDroneConnectListener;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.config.GduConfig;
import com.evralix.drone.GimbalType;
import com.evralix.gdudecoder.GduMultipleDecoder;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.OutPutDroneInfoFileHelper;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.gdusocketmodel.GlobalVariableTest;
import com.evralix.gdusocketmodel.RCUSBType;
import com.evralix.product.ComponentKey;
import com.evralix.remotecontrol.main.GduRCManager;
import com.evralix.sdk.manager.GDUSDKManager;
import com.evralix.remotecontrol.main.IRCManager;
import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.remotecontrol.profile.WifiNetworkProfile;
import com.evralix.remotecontrol.usb.saga.OnGetSkyModelStatus;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.socketmodel.GduSocketConfig3;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2FileApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public final class GduDroneApi {
    /**
     * volatile lets double-checked locking in getInstance publish a fully constructed object to
     * other threads.
     */
    private static volatile GduDroneApi instance;

    private GduSocketManager socketManager;
    private GduCommunication3 communication;
    private GduMultipleDecoder multipleDecoder;
    private List<OnDroneConnectListener> listeners;
    private GduRCManager rcManager;
    private Context context;
    private GduUsbReceiver usbReceiver;
    private RoutePlanManager routePlanManager;
    protected boolean linkReady;
    /**
     * Reset by onDestroy together with instance, so the next getInstance builds and initialises a
     * fresh object.
     */
    private boolean initialized = false;
    private boolean sdkReady;
    private boolean droneConnected;
    private boolean usbConnected;
    /**
     * Set by onConnectMore, which clears droneConnected, so that the following onDisConnect is
     * still processed instead of being skipped as a repeat.
     */
    private boolean connectMore;
    private Timer timer;
    /**
     * Counts timer runs that requested the serial number; it is reset to 0 when it reaches 10.
     */
    private int pollCount = 0;


    /**
     * After onDestroy sets instance to null, the next call creates a new object, and its
     * constructor starts the VDR log thread again.
     */
    public static GduDroneApi getInstance() {
        if (instance == null) {
            synchronized (GduDroneApi.class) {
                if (instance == null) {
                    instance = new GduDroneApi();
                }
            }
        }
        return instance;
    }


    private GduDroneApi() {
        if (initialized) return;
        initialized = true;
        RonLog2FileApi.getSingle().saveData("api初始化GduDroneApi");
        RonLog.LogD("api初始化GduDroneApi");
        // Paired with End_VDRLOG_Run in onDestroy.
        OutPutDroneInfoFileHelper.getInstance().Start_VDRLOG_Thread();
    }

    /**
     * With a null context (init()), rcManager stays null and the SDK manager is not initialised,
     * so setupListeners installs no USB callbacks.
     */
    private void initManagers() {
        if (context != null) {
            rcManager = GduRCManager.getInstance(context);
            GDUSDKManager.getInstance().init(context);
        }
        socketManager = GduSocketManager.getInstance();
        communication = socketManager.getCommunication();
        // The decoder shares the same communication object that the socket manager exposes.
        multipleDecoder = new GduMultipleDecoder(communication);
        // Must follow decoder creation, because the digest is handed straight to multipleDecoder.
        applySha1Values();

        initOptional();
    }

    private void initOptional() {
        // The drone reports the compute stick's state as message 0x51.
        communication.addCycleACKCB((byte) 0x51, computeStickCallBack);
    }

    private void cleanupOptional() {
        // do nothing
    }


    private void applySha1Values() {
        // A null context gives the decoder a null digest.
        byte[] sha1 = context == null ? null : sha1(context);
        multipleDecoder.setSha1Values(sha1);
    }


    /**
     * 获取当前 APP 的 sha1 值
     *
     * @param context
     * @return 当前应用的签名 sha1 值
     */
    public static byte[] sha1(Context context) {
        // Returns the raw SHA-1 digest of the first signing certificate. Returns null when the
        // package has no signature, the lookup fails or the SHA1 digest is unavailable.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            if (signs == null || signs.length == 0) return null;
            Signature sign = signs[0];
            // The digest is taken over the encoded certificate bytes, and SHA-1 always yields 20
            // bytes.
            byte[] buffer = sign.toByteArray();

            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] bytes = digest.digest(buffer);
            StringBuffer sb = new StringBuffer();
            String s = "";
            for (int i = 0; i < bytes.length; i++) {
                s = Integer.toHexString(bytes[i] & 0xFF).toUpperCase(Locale.US);
                if (s.length() == 1) {
                    sb.append("0");
                }
                sb.append(s).append(":");
            }
            sb.toString();
            return bytes;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs socketManager to be non-null, so it must run after initManagers.
     */
    private void setupListeners() {
        // Skipped when init had no context, because rcManager is then null.
        if (rcManager != null) rcManager.setOnRCManagerListener(new IRCManager.OnRCManagerListener() {
            @Override
            public void onAOACheck(String str) {
            }

            @Override
            public void onUsbOpen(RCUSBType rcusbType) {
                // socketManager is null after onDestroy, so a late USB event must not start a
                // connection.
                if (socketManager == null) return;
                usbConnected = true;
                GlobalVariable.RC_usb_hadConn = 1;
                GlobalVariable.connType = ConnType.MGP03_RC_USB;
                RonLog2FileApi.getSingle().saveData("开启socket通信");
                RonLog.LogD("开启socket通信");
                socketManager.startConnect();
            }

            @Override
            public void onUsbClose() {
                usbConnected = false;
                GlobalVariable.RC_usb_hadConn = 0;
                GlobalVariable.connType = ConnType.MGP03_NONE;
            }
        });

        socketManager.setConnectCallBack(new IGduSocket.OnConnectListener() {
            @Override
            public void onConnect() {
                // Set before the listeners run, so isDroneConnected returns true inside
                // onConnectSucc.
                droneConnected = true;
                syncTime();
                // Each connect cancels any pending timer and schedules a new one.
                startUniqueCodeTimer();
                // The ArrayList is iterated directly, so a listener must not add or remove
                // listeners from inside this callback.
                for (OnDroneConnectListener l : listeners) {
                    l.onConnectSucc();
                }

                RonLog2FileApi.getSingle().saveData("GduDroneApi====:onConnect===:" + droneConnected);
                RonLog.LogD("GduDroneApi====:onConnect===:" + droneConnected);
            }

            @Override
            public void onDisConnect() {
                RonLog2FileApi.getSingle().saveData("GduDroneApi====:onDisConnect===:" + droneConnected);
                RonLog.LogD("GduDroneApi====:onDisConnect===:" + droneConnected);
                // Only the first disconnect after a connect or onConnectMore stops the decoder and
                // notifies listeners. Repeated disconnects return here.
                if (!droneConnected && !connectMore) {
                    return;
                }
                connectMore = false;
                linkReady = false;
                droneConnected = false;
                // multipleDecoder is stopped only here and in onDestroy.
                if (multipleDecoder != null) multipleDecoder.stopDecoder();
                for (OnDroneConnectListener l : listeners) {
                    l.onDisConnect();
                }
            }

            @Override
            public void onConnectMore() {
                // Listeners receive onConnectMore, not onDisConnect; the connectMore flag lets the
                // next disconnect still reach them.
                droneConnected = false;
                connectMore = true;
                for (OnDroneConnectListener l : listeners) {
                    l.onConnectMore();
                }
            }

            @Override
            public void onComponentChange(ComponentKey componentKey) {
            }

            @Override
            public void onConnectDelay(boolean changeMode) {

            }
        });
    }

    /**
     * Sets the global compute-stick flag from the first payload byte. Exactly 1 means connected,
     * and any other value, such as 0 or 2, means not connected. An empty or null frame leaves the
     * flag unchanged.
     */
    private SocketCallBack computeStickCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte cmdId, GduFrame data) {
            if (data == null || data.frame_content == null || data.frame_content.length == 0) return;
            byte byte1 = data.frame_content[0];
            if (byte1 == 1) {
                GlobalVariable.isComputerStickConnected = true;
            } else {
                GlobalVariable.isComputerStickConnected = false;
            }
        }
    };

    private void startUniqueCodeTimer() {
        if (timer != null) timer.cancel();
        timer = new Timer();
        // schedule with only a delay runs the task once, 5 s later. Each connect therefore makes
        // one request and adds one to pollCount. When pollCount has reached 10, that run cancels
        // the timer and resets the count instead of requesting.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pollCount == 10) {
                    timer.cancel();
                    pollCount = 0;
                } else {
                    requestUniqueCode();
                    pollCount++;
                }
            }
        }, 5000);
    }

    /**
     * The serial number arrives asynchronously and is stored in GlobalVariable.SN, which
     * getUniqueCode returns.
     */
    public void requestUniqueCode() {
        communication.getUnique(new SocketCallBack3() {
            @Override
            public void callBack(byte cmdId, GduFrame3 data) {
                // A non-zero cmdId is treated as a failed reply, and the reply is ignored.
                if (cmdId != 0 || data == null || data.frameContent == null)
                    return;
                // The first two payload bytes are skipped. A payload of 20 or more bytes fills a
                // 20-byte buffer, and a shorter one fills 17. For example, with a length of 22,
                // bytes 2–21 are copied. With a length of 20, 18 bytes are copied and the last two
                // stay zero. With a length of 18, 16 bytes are copied and one zero byte remains.
                if (data.frameContent.length >= 17) {
                    byte[] snBytes;
                    if (data.frameContent.length > 19) {
                        snBytes = new byte[20];
                    } else {
                        snBytes = new byte[17];
                    }
                    System.arraycopy(data.frameContent, 2, snBytes, 0,
                            Math.min(data.frameContent.length - 2, snBytes.length));
                    String s = new String(snBytes);
                    // A 20-character result without the three-letter marker is cut to its first 17
                    // characters. Results containing the marker keep all 20.
                    if (!s.contains("GDU") && s.length() == 20) {
                        s = s.substring(0, 17);
                    }
                    GlobalVariable.SN = s;
                }
            }
        });
    }

    public RoutePlanManager getRoutePlanManager() {
        if (routePlanManager == null) {
            // Created once over the communication held at the first call; a later init does not
            // replace it.
            routePlanManager = new RoutePlanManager(getCommunication2());
        }
        return routePlanManager;
    }

    public void setSDKSavePath(String path) {
        // Process-wide setting read through GduConfig, not stored on this object.
        GduConfig.BaseDirectory = path;
    }

    /*
     * 当活动状态发生改变时
     * 当app最小化切到后台时为false
     * 当app再次切回前台时为true
     * */
    protected void onForegroundChanged(Context context, boolean foreground) {
        // Reconnects on return to the foreground only after init has finished and while no drone
        // is connected. Going to the background always releases the USB link.
        if (foreground) {
            if (!sdkReady) return;
            if (droneConnected) return;
            connectUSB2();
        } else {
            releaseResource();
        }
    }

    /**
     * 注册监听
     */
    public void registerSomething(Activity context) {
        // Registers at most once while usbReceiver is set, for the battery, USB-state and
        // accessory-detached broadcasts the receiver handles.
        if (usbReceiver != null) return;
        usbReceiver = new GduUsbReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(usbReceiver.usbStateAction);
        filter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    /**
     * 注销监听
     */
    public void unregisterSomethiong(Activity context) {
        // Clearing usbReceiver lets registerSomething register a new receiver later.
        if (usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
            usbReceiver.onDestory();
            usbReceiver = null;
        }
    }

    /**
     * sdk 初始化
     */
    public void init(Context context) {
        RonLog2FileApi.getSingle().saveData("初始化  init:");
        RonLog.LogD("初始化  init:");
        // Each init replaces the listener list, so listeners added before a repeated init are
        // dropped.
        this.context = context;
        listeners = new ArrayList<>();
        initManagers();
        // Must follow initManagers, because it dereferences socketManager.
        setupListeners();
        // Set last, so onForegroundChanged ignores foreground events until the wiring is complete.
        sdkReady = true;
    }

    public void isRecordLog2SD(boolean islog) {
        if (communication != null) {
            communication.setSaveLog(islog);
        }
    }

    public void init() {
        init(null);
    }

    /**
     * 注册无人机连接监听
     *
     * @param listener 监听
     */
    public void setOnDroneConnectListener(OnDroneConnectListener listener) {
        // listeners is null until init has run. There is no duplicate check, so a listener added
        // twice is notified twice.
        listeners.add(listener);
    }

    /**
     * 注销无人机连接监听
     *
     * @param listener 监听
     */
    public void removeOnDroneConnListener(OnDroneConnectListener listener) {
        // Removes a single occurrence, so a listener added twice stays registered once.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void customCommunicate(SocketCallBack callBack, byte cmdId, byte subCmdId, byte... params) {
        // Sends through the CE socket directly, so socketManager must still exist (after init,
        // before onDestroy).
        socketManager.getGduCESocket().sendMsg(callBack, cmdId, subCmdId, params);
    }

    public void addCycleACKCB(int cmdId, SocketCallBack3 callBack3) {
        communication.addCycleACKCB(cmdId, callBack3);
    }

    public void removeCycleACKCB(byte cmdId) {
        communication.removeCycleACKCB(cmdId);
    }

    protected GduMultipleDecoder getMultipleDecoder() {
        return multipleDecoder;
    }

    protected GduCommunication3 getCommunication2() {
        return communication;
    }

    protected GduCESocket3 getGduCESocket() {
        // Returns null both before init and after onDestroy; callers such as releaseResource and
        // connectUSB2 check for this.
        if (socketManager == null || socketManager.getGduCESocket() == null) {
            return null;
        }
        return socketManager.getGduCESocket();
    }

    public void sendAAC(byte[] aac) {
        communication.sendAAC(aac, null);
    }

    public String getVersion() {
        return "V1.5.0.11";
    }

    /**
     * 获取设备的唯一识别码，SN
     */
    public String getUniqueCode() {
        // Holds the last value parsed by requestUniqueCode, which is filled asynchronously after a
        // connect.
        return GlobalVariable.SN;
    }

    public void querySkyModelCurrentStatus(OnGetSkyModelStatus listener) {
        rcManager.querySkyModelCurrentStatus(listener);
    }

    private void syncTime() {
        // The time-sync reply is not inspected.
        communication.synTime(new SocketCallBack3() {
            @Override
            public void callBack(byte cmdId, GduFrame3 data) {

            }
        });
    }

    /**
     * 断开usb连接，释放相关资源
     */
    public void releaseResource() {
        RonLog2FileApi.getSingle().saveData("释放资源 releaseResource:");
        RonLog.LogD("释放资源 releaseResource:");
        // Clears the global link status and the queue error counter, then marks the USB as broken
        // on the socket. connectUSB2 clears that mark before reconnecting.
        GlobalVariable.arlink_linkStatus = 0;
        GlobalVariableTest.addDataQueueErrAndSize = 0;
        if (getGduCESocket() != null) {
            getGduCESocket().isUsbHadBreak(true);
        }

        if (rcManager != null) {
            rcManager.closeConnect();
        }
    }

    /**
     * 判断无人机是否连接
     */
    public boolean isDroneConnected() {
        return droneConnected;
    }

    /**
     * 判断usb连接状态
     */
    public boolean isUsbConnected() {
        return usbConnected;
    }

    /**
     * 连接USB设备，不要用这个，用 connectUSB2
     */
    @Deprecated
    public void connectUSB() {
        // Returns early once the global state reports a successful connection.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            return;
        }
        rcManager.startCheck();
    }

    /**
     * 连接USB设备
     */
    public void connectUSB2() {
        RonLog2FileApi.getSingle().saveData("connectUSB2 ===被调用，连接状态 " + GlobalVariable.connStateEnum);
        RonLog.LogD("connectUSB2 ===被调用，连接状态 " + GlobalVariable.connStateEnum);
        // Avoids restarting the RC check while the global state already reports a connection.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            return;
        }
        if (getGduCESocket() != null) {
            // Undoes the break mark set by releaseResource, so the socket accepts the USB link
            // again.
            getGduCESocket().isUsbHadBreak(false);
        }
        if (rcManager != null) {
            rcManager.startCheck2();
        }
    }

    /**
     * 连接wifi设备
     */
    public void connectWifi() {
        // Without a profile applied first, the drone's own Wi-Fi endpoints are used.
        if (GDUComment.udpIp == null) {
            new WifiNetworkProfile().applyAll();
        }
        GlobalVariable.connType = ConnType.MGP03_WIFI;
        // The port is read after any profile is applied, so it reflects that profile's value.
        GduSocketConfig3.TargetPort = GDUComment.udpPort;
        socketManager.startConnect();
    }

    /**
     * 根据机型更新相关信息
     */
    public void setCurrentGimbal(GimbalType gimbalType) {
        GlobalVariable.gimbalType = gimbalType;
    }

    public void onResume() {
        if (multipleDecoder != null) multipleDecoder.onResume();
    }

    public void onPause() {
        if (multipleDecoder != null) multipleDecoder.onPause();
    }

    public void onDestroy() {
        // Teardown order: decoder, listeners, RC manager, socket manager, timer, communication and
        // then receiver. Each reference is set to null where it is destroyed.
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;

        if (multipleDecoder != null) {
            multipleDecoder.stop();
            multipleDecoder = null;
        }
        clearListeners();
        if (rcManager != null) {
            rcManager.closeConnect();
            rcManager.onDestroy();
            rcManager = null;
        }
        if (socketManager != null) {
            socketManager.stopConnect();
            socketManager.onDestroy();
            socketManager = null;
        }
        // The serial-number request must not fire on a communication that is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (communication != null) {
            communication.onDestory();
            communication = null;
        }
        if (usbReceiver != null) {
            usbReceiver.onDestory();
        }
        // Together with the reset flags, this lets a later getInstance and init start from
        // scratch.
        instance = null;
        sdkReady = false;
        initialized = false;
        OutPutDroneInfoFileHelper.getInstance().End_VDRLOG_Run();
        RonLog2FileApi.getSingle().saveData("回收资源 onDestroy ");
        RonLog.LogD("回收资源 onDestroy ");
    }

    private void clearListeners() {
        if (listeners == null) return;
        for (OnDroneConnectListener l : listeners) {
            l = null;
        }
        // Empties the same list object rather than replacing it.
        listeners.clear();
    }
}
