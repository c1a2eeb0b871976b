/*
 * Wraps the gimbal camera link in a callback-style API: each public setter or action sends one
 * command through the shared GduCommunication3 and maps the reply code to null on success or a
 * GDUError, while most getters either parse a camera-args reply or read cached GlobalVariable
 * fields. The constructor hooks socket listeners and periodic ACK callbacks, which feed
 * connectivity changes, system state, storage state, format results and laser ranging results to
 * whatever listeners are registered at that moment. SD card formatting works in stages:
 * formatSDCard sends the clear request, and its reply posts MSG_START_FORMAT to a main-thread
 * Handler. That message starts a one-second Timer which polls the cached card usage until it reads
 * as empty or ten checks have passed. The flags formatting, formatted, photoStoring and
 * photoStored are shared between these asynchronous paths and the notify methods that report them.
 */
package com.evralix.sdk.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.api.Util.CameraParamUtil;
import com.evralix.camera.CameraLight;
import com.evralix.camera.Capabilities;
import com.evralix.camera.FormatSDCardType;
import com.evralix.camera.IRSettingParam;
import com.evralix.camera.LaserRangingResult;
import com.evralix.camera.SettingsDefinitions;
import com.evralix.camera.StorageState;
import com.evralix.camera.VLSettingParam;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.GimbalType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.logs.RonLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for camera components; communication and mediaManager are protected so that
 * subclasses use the same link and media manager set up here.
 */
public abstract class GDUCamera extends BaseComponent {

    private List<SystemState.Callback> callbacks;                                                //一个相机可以设置多个相机状态监听回调
    protected GDUMediaManager mediaManager;                                                      //GDUMediaManager 媒体管理类
    /**
     * formatting and formatted are written by the main-thread handler and by the Timer thread when
     * polling times out, and notifyStorageStateChanged reads them into every StorageState it
     * reports.
     */
    private boolean formatting;                                                                  //处于正在格式状态
    private boolean formatted;                                                                   //格式化已完成
    /**
     * photoStoring is set at the start of startShootPhoto, cleared by photo-state codes 0, 2 and 9
     * or by a failed send, and set again by code 5 on some gimbal types.
     */
    private boolean photoStoring;                                                                //是否正在缓冲拍照命令
    private boolean photoShooting;                                                               //拍照命令是否已成功下发
    /**
     * Kept as the value from the last recording frame, and set back to 0 when a frame reports
     * recording stopped.
     */
    private short recordingTimeInSeconds;                                                        //当前录像时长（秒）
    /**
     * Set by photo-state code 0 and consumed by notifySystemStateChanged, which reports true once
     * and then clears it.
     */
    private boolean photoStored;                                                                 //相机照片保存状态
    private StorageState.Callback storageStateCallback;                                          //相机存储状态监听回调
    /**
     * Card chosen by the most recent formatSDCard call; startFormatTimer and checkFormatProgress
     * branch on it to decide which usage figures mean the format is done.
     */
    private FormatSDCardType formatType;
    private CameraMode cameraMode;                                                               //相机当前状态
    private boolean unusedFlag;
    /**
     * Format listener set by setSdCardFormatListener; it can be invoked both by the format-result
     * ACK in the constructor and by checkFormatProgress when polling sees an empty card.
     */
    private CommonCallbacks.CompletionCallback formatCallback;
    private Handler handler;                                                                     //消息队列处理器，处理格式化状态改变事件
    private Timer formatTimer;                                                                   //格式化状态检测定时器，检测格式化进度
    /**
     * Taken from GduSocketManager in the constructor, and used only to register the camera data,
     * visible-light state and infrared state listeners.
     */
    private GduCESocket3 socket;                                                                 //相机连接状态检查
    private LaserRangingResult.Callback laserRangingCallback;                                    //激光测距回调
    protected GduCommunication3 communication;                                                   //云台通信类

    private static final int MSG_START_FORMAT = 1;                                               //开始格式化
    private static final int MSG_FORMAT_FINISHED = 2;                                            //格式化完成

    /**
     * Builds the handler on the main looper so that format state changes happen on the main
     * thread, even though the requests that trigger them reply on the communication thread.
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {                                          //该 Handler 绑定到主线程的 Looper
            @Override
            public void handleMessage(Message msg) {                                             //消息处理方法，当消息队列中有消息时会调用该方法处理消息
                int code = msg.what;
                switch (code) {
                case MSG_START_FORMAT:
                    formatting = true;
                    formatted = false;
                    startFormatTimer();
                    break;
                case MSG_FORMAT_FINISHED:
                    // formatTimer is stopped first so that the poll does not keep posting
                    // MSG_FORMAT_FINISHED after the format has been marked done.
                    formatTimer.cancel();
                    formatting = false;
                    formatted = true;
                    // Reloads the card capacities into GlobalVariable after a format, so that
                    // later storage-state reports show the emptied card.
                    refreshSdCardInfo();
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Called only from MSG_START_FORMAT, and any earlier timer is cancelled before a new one
     * starts, so at most one poll runs through this field.
     */
    private void startFormatTimer() {

        // On Small_Double_Light, only a visible-light format is polled; infrared and full formats
        // start no timer, so their completion comes only from the format-result ACK.
        if (formatType != FormatSDCardType.VISIBLE_LIGHT_SDCARD
            && GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            return;
        }
        if (formatTimer != null) {
            formatTimer.cancel();
            formatTimer = null;
        }
        formatTimer = new Timer();
        // The first run comes one second after scheduling and then repeats every second; the
        // anonymous task keeps its own count, so each new timer starts again from zero.
        formatTimer.schedule(new TimerTask() {
            int count = 0;

            @Override
            public void run() {
                // For count 0 through 9 the task polls, which makes ten checks at seconds 1 to 10.
                // At count 10, about 11 seconds after the start, the task stops polling and gives
                // up waiting.
                if (count < 10) { //格式化检测 ，10秒中内完成有效
                    checkFormatProgress();
                } else {
                    // On timeout the flags are set as if the format had finished, but no
                    // refreshSdCardInfo runs and formatCallback is not called from this path.
                    formatTimer.cancel();
                    formatting = false;
                    formatted = true;
                }

                count++;
            }
        }, 1000, 1000);
    }

    /**
     * Decides completion only from the cached GlobalVariable usage sizes that other code updates;
     * it sends no command itself and only posts MSG_FORMAT_FINISHED when the relevant card reads
     * as empty.
     */
    private void checkFormatProgress() {

        // On GIMBAL_FOUR_LIGHT, a used visible size of 25 or less counts as done (for example, 20
        // posts finish and 26 keeps polling); this branch does not call formatCallback.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            if (GlobalVariable.SDCardUsedSizeVisible <= 25) { //可见光sd卡已用容量不超过25  视为格式化完成
                handler.sendEmptyMessage(MSG_FORMAT_FINISHED);
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_6k) {
            // ByrT_6k requires the used visible size to reach 0, then both posts finish and
            // reports success to formatCallback.
            if (GlobalVariable.SDCardUsedSizeVisible <= 0) { //可见光sd卡已用容量为0  格式化完成
                handler.sendEmptyMessage(MSG_FORMAT_FINISHED);
                if (GlobalVariable.SDCardUsedSizeVisible <= 0) {
                    if (formatCallback != null) {
                        formatCallback.onResult(null);
                    }
                }
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                   || GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            Log.d("SDCardFormat", "formatType = " + formatType + "," + GlobalVariable.SDCardUsedSizeIr + ","
                                  + GlobalVariable.SDCardUsedSizeVisible);
            // A full format on dual-card gimbals finishes only when both the infrared and the
            // visible used sizes are at most 0; if one card still shows 3, polling continues.
            if (formatType == FormatSDCardType.ALL) {
                if (GlobalVariable.SDCardUsedSizeIr <= 0 && GlobalVariable.SDCardUsedSizeVisible <= 0) { //两张sd卡已用容量均为0  格式化完成
                    handler.sendEmptyMessage(MSG_FORMAT_FINISHED);
                    if (formatCallback != null) {
                        formatCallback.onResult(null);
                    }
                }
            }
            // For a visible-only format, only SDCardUsedSizeVisible is checked, and the infrared
            // usage is ignored.
            if (formatType == FormatSDCardType.VISIBLE_LIGHT_SDCARD) {
                Log.d("SDCardFormat", "formatType = " + formatType + ", visibleSize = " + (GlobalVariable.SDCardUsedSizeVisible <= 0));
                if (GlobalVariable.SDCardUsedSizeVisible <= 0) { //可见光sd卡已用容量为0  格式化完成
                    handler.sendEmptyMessage(MSG_FORMAT_FINISHED);
                    if (formatCallback != null) {
                        formatCallback.onResult(null);
                    }
                }
            }
            // For an infrared-only format, only SDCardUsedSizeIr is checked.
            if (formatType == FormatSDCardType.INFRARED_LIGHT_SDCARD) {
                if (GlobalVariable.SDCardUsedSizeIr <= 0) { //红外sd卡已用容量为0  格式化完成
                    handler.sendEmptyMessage(MSG_FORMAT_FINISHED);
                    if (formatCallback != null) {
                        formatCallback.onResult(null);
                    }
                }
            }
        }
    }

    /**
     * The visible card is always refreshed; the second card is queried only on the two gimbal
     * types that carry a separate infrared card.
     */
    private void refreshSdCardInfo() {
        refreshVisibleSdCardInfo();
        if (GlobalVariable.gimbalType == GimbalType.Small_Double_Light
            || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K) {
            refreshIrSdCardInfo();
        }
    }

    /**
     * The handler and the callback list must exist before the socket listeners are attached,
     * because those listeners can fire as soon as they are registered and they use both.
     */
    public GDUCamera() {
        initHandler();
        callbacks = new ArrayList<>();
        communication = GduSocketManager.getInstance().getCommunication();
        socket = GduSocketManager.getInstance().getGduCESocket();
        // A null payload means disconnected and a non-null one means connected; each non-null
        // payload also pushes a fresh SystemState to the registered callbacks.
        socket.setCameraReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (data != null) {
                    if (!isConnected) { //只会从断开状态到连接状态触发一次,
                        isConnected = true;
                        if (mComponentListener != null) {
                            mComponentListener.onConnectivityChange(isConnected);
                        }
                    }
                    // This runs on every received packet, not only on the connect transition, so
                    // system-state callbacks get an update each time camera data arrives.
                    if (callbacks.size() != 0) {
                        notifySystemStateChanged();
                    }
                } else {
                    // Unlike the connect path, the disconnect path notifies the listener every
                    // time a null payload arrives, even when isConnected was already false.
                    isConnected = false;
                    if (mComponentListener != null) {
                        mComponentListener.onConnectivityChange(isConnected);
                    }
                }
            }
        });
        // Visible-light state packets trigger a storage report only if a storage callback is set;
        // the payload itself is not read, because the report is built from GlobalVariable.
        socket.setVLCameraStateReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (storageStateCallback != null) {
                    notifyStorageStateChanged(CameraLight.VISIBLE_LIGHT);
                }
            }
        });
        // The same as above for infrared packets, which are reported with the infrared light type.
        socket.setIRCameraStateReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (storageStateCallback != null) {
                    notifyStorageStateChanged(CameraLight.INFRARED_LIGHT);
                }
            }
        });

        // Periodic format-result ACK: byte 0 is logged as the card type and byte 1 is the result,
        // where 0 reports success and anything else reports FAILED to formatCallback.
        communication.addCycleACKCB(33555203, (code, data) -> {
            // Frames must be longer than 3 bytes even though only the first two bytes are used; a
            // frame of 3 bytes or fewer, or any non-zero code, is ignored.
            if (code != 0 || data.frameContent == null || data.frameContent.length <= 3) return;
            byte formatSDType = data.frameContent[0];
            byte formatResult = data.frameContent[1];
            Log.i("FormatState", "formatSDType= " + formatSDType + ",formatResult = " + formatResult);
            if (formatResult == 0) {
                if (formatCallback != null) {
                    formatCallback.onResult(null);
                }
            } else {
                if (formatCallback != null) {
                    formatCallback.onResult(GDUError.FAILED);
                }
            }
        });

        // Periodic laser ranging ACK, which is turned into a LaserRangingResult and passed to
        // laserRangingCallback if one is set.
        communication.addCycleACKCB(33555462, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 data) {
                // Frames shorter than 12 bytes are dropped before the distance word at offset 2 and
                // the position words are read.
                if (code != 0 || data.frameContent == null || data.frameContent.length < 12) return;
                // The distance is read as an unsigned 16-bit value at offset 2.
                int moedType = ByteUtilsLowBefore.byte2UnsignedShort(data.frameContent, 2);
                int distance;
                if (moedType < 0) {
                    distance = (short) (moedType + (Math.pow(2, 15) + 1));
                } else {
                    // Raw readings of 50 or less are reported as distance 0; for example, 40
                    // becomes 0, while 51 and above pass through unchanged.
                    if (moedType <= 50) {
                        distance = 0;
                    } else {
                        distance = moedType;
                    }
                }

                // Longitude comes from offset 4 and latitude from offset 8; both are 32-bit
                // integers scaled later by 1E7.
                int lon = ByteUtilsLowBefore.byte2Int(data.frameContent, 4);
                int lat = ByteUtilsLowBefore.byte2Int(data.frameContent, 8);
                // Frames between 12 and 21 bytes long are read partly and then dropped, so a
                // result is delivered only when the horizontal distance at offset 20 is present.
                if (data.frameContent.length < 20) {
                    return;
                }
                int relateHeight = ByteUtilsLowBefore.byte2Int(data.frameContent, 12);
                int altitudeHeight = ByteUtilsLowBefore.byte2Int(data.frameContent, 16);
                if (data.frameContent.length < 22) {
                    return;
                }
                short horizontalDistance = ByteUtilsLowBefore.byte2short(data.frameContent, 20);

                LaserRangingResult laserRangingResult = new LaserRangingResult();
                laserRangingResult.setDistance(distance);
                laserRangingResult.setHorizontalDistance(horizontalDistance);
                // The scaled coordinates are divided by 1E7; for example, a raw latitude of
                // 225000000 becomes 22.5 degrees.
                laserRangingResult.setLat(((double) lat) / 1E7);
                laserRangingResult.setLon(((double) lon) / 1E7);
                laserRangingResult.setRelateHeight(relateHeight);
                laserRangingResult.setAltitudeHeight(altitudeHeight);
                // The callback is read at delivery time, so replacing or clearing it through
                // setLaserRangingCallback takes effect for the next frame.
                if (laserRangingCallback != null) {
                    laserRangingCallback.onResult(laserRangingResult);
                }
            }
        });
        registerCycleCallbacks();
    }

    /**
     * Only one laser listener is kept; a later call replaces the earlier one, and passing null
     * stops delivery.
     */
    public void setLaserRangingCallback(LaserRangingResult.Callback callback) {
        this.laserRangingCallback = callback;
    }

    /**
     * Single listener for format outcomes from the ACK and polling paths; replacing it drops the
     * previous listener.
     */
    public void setSdCardFormatListener(CommonCallbacks.CompletionCallback result) {
        this.formatCallback = result;
    }

    /**
     * Formats both cards by sending card code 3, the same code the typed overload uses for ALL; a
     * null callback or missing link sends nothing.
     */
    public void formatSDCard(CommonCallbacks.CompletionCallback result) {
        if (result == null || communication == null) {
            return;
        }
        // Formatting is refused while GlobalVariable.isRecording is set, and no command is sent in
        // that case.
        if (GlobalVariable.isRecording) {
            result.onResult(GDUError.RECORDING);
            return;
        }
        // A zero reply code starts the staged poll through the handler and reports acceptance; any
        // other code reports COMMON_TIMEOUT and no polling starts.
        communication.clearSDMedia((code, data) -> {
            if (code == 0) {
                handler.sendEmptyMessage(MSG_START_FORMAT);
                result.onResult(null);
            } else {
                result.onResult(GDUError.COMMON_TIMEOUT);
            }
        }, (byte) 3);
        // Recorded after the request is issued; it is read later by startFormatTimer and
        // checkFormatProgress once the reply has posted MSG_START_FORMAT.
        formatType = FormatSDCardType.ALL;

    }

    /**
     * Typed format: the result callback is used before any null check, and unlike the other
     * overload the recording check comes before the communication check.
     */
    public void formatSDCard(FormatSDCardType type, CommonCallbacks.CompletionCallback result) {
        if (GlobalVariable.isRecording) {
            result.onResult(GDUError.RECORDING);
            return;
        }
        if (communication == null) return;
        // Card codes sent: INFRARED_LIGHT_SDCARD is 1, VISIBLE_LIGHT_SDCARD is 2, and ALL or any
        // other value is 3.
        int sdInfo = 3;
        if (type == FormatSDCardType.INFRARED_LIGHT_SDCARD) {
            sdInfo = 1;
        } else if (type == FormatSDCardType.VISIBLE_LIGHT_SDCARD) {
            sdInfo = 2;
        } else if (type == FormatSDCardType.ALL) {
            sdInfo = 3;
        }
        communication.clearSDMedia((code, data) -> {
            if (code == 0) {
                handler.sendEmptyMessage(MSG_START_FORMAT);
                result.onResult(null);
            } else {
                result.onResult(GDUError.COMMON_TIMEOUT);
            }
        }, (byte) sdInfo);
        // Kept even for values outside the three known types, so checkFormatProgress then matches
        // none of its type branches.
        formatType = type;
    }

    /**
     * A null result callback sends nothing at all, so the HD setting changes only when the caller
     * asks for a reply.
     */
    public void setHDLiveViewEnabled(boolean enabled, @Nullable CommonCallbacks.CompletionCallback result) {
        if (result == null) {
            return;
        }
        // The resolution byte is 3 when enabled and 1 when disabled, and it is sent with the fixed
        // first argument 2.
        int resolution = 1;
        if (enabled) {
            resolution = 3;
        }
        communication.setPreVideoSize((byte) 2, (byte) resolution, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 data) {
                if (code == 0) {
                    result.onResult(null);
                } else {
                    result.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Answers from the cached GlobalVariable.sResolutionRate without any request; only the value 1
     * reads as enabled.
     */
    public void getHDLiveViewEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> result) {
        if (result == null) {
            return;
        }

        if (GlobalVariable.sResolutionRate == 1) {
            result.onSuccess(true);
        } else {
            result.onSuccess(false);
        }
    }

    /**
     * 获取相机特定功能和能力
     *
     * @return
     */
    public Capabilities getCapabilities() {
        // Returns a new default Capabilities on each call; nothing is queried from the camera.
        return new Capabilities();
    }

    /**
     * 设置曝光补偿值
     *
     * @param exposureCompensation 将要设置的曝光补偿值
     * @param result               回调
     */
    public void setExposureCompensation(@NonNull SettingsDefinitions.ExposureCompensation exposureCompensation, @Nullable CommonCallbacks.CompletionCallback result) {
        // The enum is turned into the camera's EV byte by ExposureCompensationMapper before
        // sending; a null result callback still sends the command.
        byte var = ExposureCompensationMapper.toRawValue(exposureCompensation);
        communication.setCameraEV(var, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 data) {
                if (result == null) return;
                if (code == 0) {
                    result.onResult(null);
                } else {
                    result.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 获取曝光补偿值
     *
     * @param callback 回调
     */
    public void getExposureCompensation(@NonNull CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ExposureCompensation> callback) {
        // Reads the full visible-light parameter block and extracts only the EV field from it.
        communication.getCameraArgs((code, data) -> {
            if (code == 0 && data != null && data.frameContent != null) {
                VLSettingParam vlImageSetParam = CameraParamUtil.parseVisibleLightParam(data.frameContent);
                // An unparsable frame or an EV byte with no matching enum both end in
                // COMMON_TIMEOUT, the same as a failed reply.
                SettingsDefinitions.ExposureCompensation vl = vlImageSetParam == null ? null : ExposureCompensationMapper.fromRawValue((byte) vlImageSetParam.vlEV);
                if (vl != null) {
                    callback.onSuccess(vl);
                    return;
                }
            }
            callback.onFailure(GDUError.COMMON_TIMEOUT);
        });
    }

    /**
     * 设置ISO: sends iso.value() through the ISO command.
     *
     * @param iso
     * @param result
     */
    public void setISO(@NonNull SettingsDefinitions.ISO iso, @Nullable CommonCallbacks.CompletionCallback result) {
        // The ISO enum's value() is narrowed to a byte and sent as is.
        communication.setCameraISO((byte) iso.value(), (code, data) -> {
            if (result != null) result.onResult(code == 0 ? null : GDUError.COMMON_TIMEOUT);
        });
    }

    /**
     * 将ISO值获取回来: the constant whose value() is the camera args' ISO byte.
     *
     * @param result
     */
    public void getISO(@NonNull CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.ISO> result) {
        communication.getCameraArgs((code, data) -> {
            if (code == 0 && data != null && data.frameContent != null) {
                VLSettingParam param = CameraParamUtil.parseVisibleLightParam(data.frameContent);
                // Scans every ISO constant for one whose value() equals vlISO; if none matches, it
                // falls through to COMMON_TIMEOUT.
                for (SettingsDefinitions.ISO iso : SettingsDefinitions.ISO.getValues()) {
                    if (iso.value() == param.vlISO) {
                        result.onSuccess(iso);
                        return;
                    }
                }
            }
            result.onFailure(GDUError.COMMON_TIMEOUT);
        });
    }

    /**
     * 设置白平衡: sends preset.value() through the white balance command.
     *
     * @param preset
     * @param result
     */
    public void setWhiteBalance(@NonNull SettingsDefinitions.WhiteBalancePreset preset, @Nullable CommonCallbacks.CompletionCallback result) {
        communication.setCameraWB((byte) preset.value(), (code, data) -> {
            if (result != null) result.onResult(code == 0 ? null : GDUError.COMMON_TIMEOUT);
        });
    }

    /**
     * 获取当前白平衡: the preset whose value() is the camera args' white balance bits.
     *
     * @param result
     */
    public void getWhiteBalance(@NonNull CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.WhiteBalancePreset> result) {
        communication.getCameraArgs((code, data) -> {
            if (code == 0 && data != null && data.frameContent != null) {
                VLSettingParam param = CameraParamUtil.parseVisibleLightParam(data.frameContent);
                for (SettingsDefinitions.WhiteBalancePreset preset : SettingsDefinitions.WhiteBalancePreset.getValues()) {
                    // The white balance is matched the same way against vlWB; an unknown value is
                    // reported as COMMON_TIMEOUT.
                    if (preset.value() == param.vlWB) {
                        result.onSuccess(preset);
                        return;
                    }
                }
            }
            result.onFailure(GDUError.COMMON_TIMEOUT);
        });
    }

    /**
     * Callbacks are only ever added, and a callback added twice is notified twice per update.
     */
    public void setSystemStateCallback(SystemState.Callback callback) {
        callbacks.add(callback);
    }

    /**
     * 拍照
     *
     * @param result
     */
    public void startShootPhoto(CommonCallbacks.CompletionCallback result) {
        // Marked before the gimbal and card checks, so the flag is set even when a check below
        // returns early.
        photoStoring = true;
        // PSDK payloads receive a camera command instead of takePhoto; with no PSDK component id,
        // the method returns without calling result.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom) {  //PSDK设备的拍照逻辑(PSDK的拍照交给PSDK设备负责)
            if (GlobalVariable.sPSDKCompId == 0) {
                return;
            }
            byte type = 1;
            byte value = 0;//0拍照，1录像
            communication.psdkCameraCmd(type, value, (byte) 1, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (code == 0) {
                        result.onResult(null);
                    } else {
                        photoShooting = false;
                        photoStoring = false;
                        result.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });

        } else {
            // The card checked depends on the current light type, and each branch fails fast with
            // NOT_INSERTED or FULL before any command is sent.
            byte lightType = GlobalVariable.sCameraLightType;
            switch (lightType) {

            // Light type 0 uses card 1 and the infrared full flag.
            case 0:
                if (!CameraParamUtil.isSdCardUsable(1)) {
                    result.onResult(GDUError.SD_CARD_NOT_INSERTED);
                    return;
                }
                if (GlobalVariable.isShowIRMemoryIsFull) {
                    result.onResult(GDUError.SD_CARD_FULL);
                    return;
                }
                break;
            // Light types 2, 5 and 6 use card 2 and the visible full flag.
            case 2:
            case 5:
            case 6:
                if (!CameraParamUtil.isSdCardUsable(2)) {
                    result.onResult(GDUError.SD_CARD_NOT_INSERTED);
                    return;
                }
                if (GlobalVariable.isShowMemeryIsFull) {
                    result.onResult(GDUError.SD_CARD_FULL);
                    return;
                }
                break;
            // Any other light type checks card 0, and the capture is refused if either full flag
            // is set.
            default:
                if (!CameraParamUtil.isSdCardUsable(0)) {
                    result.onResult(GDUError.SD_CARD_NOT_INSERTED);
                    return;
                }
                if (GlobalVariable.isShowMemeryIsFull || GlobalVariable.isShowIRMemoryIsFull) {
                    result.onResult(GDUError.SD_CARD_FULL);
                    return;
                }
            }

            Log.d(GDUCamera.class.getSimpleName(), "takePhoto lightType = " + GlobalVariable.sCameraLightType);
            // The second argument 0 starts a shot; stopShootPhoto sends the same command with 1.
            communication.takePhoto((byte) 0, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    Log.d("GDUCamera", "send takePhoto callBack code = " + code + ", lightType = " + GlobalVariable.sCameraLightType);
                    if (code == 0) {
                        // photoShooting is set only on the normal path, and the PSDK reply leaves
                        // it unchanged on success.
                        photoShooting = true;
                        result.onResult(null);
                    } else {
                        photoShooting = false;
                        photoStoring = false;
                        result.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 停止拍照
     *
     * @param result
     */
    public void stopShootPhoto(CommonCallbacks.CompletionCallback result) {
        // photoShooting is cleared whatever the reply code, so a failed stop still shows as not
        // shooting.
        communication.takePhoto((byte) 0, (byte) 1, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 data) {
                photoShooting = false;
                if (code == 0) {
                    result.onResult(null);
                } else {
                    result.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 开启录像
     *
     * @param callback
     */
    public void startRecordVideo(CommonCallbacks.CompletionCallback callback) {
        // Recording uses the same PSDK split and the same light-type card checks as
        // startShootPhoto, but sends recordVideo with start arguments 0 and 0.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom) {  //PSDK设备的录像逻辑(PSDK的录像交给PSDK设备负责)
            if (GlobalVariable.sPSDKCompId == 0) {
                return;
            }
            byte type = 1;
            byte value = 1;//0拍照，1录像
            communication.psdkCameraCmd(type, value, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else {
            // The card checks are the same as for photos: type 0 uses card 1, types 2, 5 and 6 use
            // card 2, and others use card 0 with both full flags.
            byte lightType = GlobalVariable.sCameraLightType;
            switch (lightType) {
            case 0:
                if (!CameraParamUtil.isSdCardUsable(1)) {
                    callback.onResult(GDUError.SD_CARD_NOT_INSERTED);
                    return;
                }
                if (GlobalVariable.isShowIRMemoryIsFull) {
                    callback.onResult(GDUError.SD_CARD_FULL);
                    return;
                }
                break;
            case 2:
            case 5:
            case 6:
                if (!CameraParamUtil.isSdCardUsable(2)) {
                    callback.onResult(GDUError.SD_CARD_NOT_INSERTED);
                    return;
                }
                if (GlobalVariable.isShowMemeryIsFull) {
                    callback.onResult(GDUError.SD_CARD_FULL);
                    return;
                }
                break;
            default:
                if (!CameraParamUtil.isSdCardUsable(0)) {
                    callback.onResult(GDUError.SD_CARD_NOT_INSERTED);
                    return;
                }
                if (GlobalVariable.isShowMemeryIsFull || GlobalVariable.isShowIRMemoryIsFull) {
                    callback.onResult(GDUError.SD_CARD_FULL);
                    return;
                }
            }
            Log.d(GDUCamera.class.getSimpleName(), "startRecord lightType = " + GlobalVariable.sCameraLightType);
            // GlobalVariable.isRecording is not set here; it changes only when the periodic
            // video-state frames report recording.
            communication.recordVideo((byte) 0, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    Log.d(GDUCamera.class.getSimpleName(), "startRecord callBack code = " + code + " lightType = " + GlobalVariable.sCameraLightType);
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }


    }

    /**
     * 停止录像
     *
     * @param callback
     */
    public void stopRecordVideo(CommonCallbacks.CompletionCallback callback) {
        // Stopping does not check cards or recording state; it sends the stop command directly.
        Log.d(GDUCamera.class.getSimpleName(), "stopRecordVideo lightType = " + GlobalVariable.sCameraLightType);
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom) {  //PSDK设备的录像逻辑(PSDK的录像交给PSDK设备负责)
            if (GlobalVariable.sPSDKCompId == 0) {
                return;
            }
            byte psdkCameraId = 1;
            // The PSDK stop sends command 2 with camera id 1 and flag 0, which differs from the
            // start frame built in startRecordVideo.
            communication.psdkCameraCmd((byte) 2, psdkCameraId, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else {
            // The first argument 1 stops recording, and startRecordVideo uses 0.
            communication.recordVideo((byte) 1, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    Log.d(GDUCamera.class.getSimpleName(), "stopRecordVideo code = " + code + "lightType = " + GlobalVariable.sCameraLightType);
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 设置拍照模式
     *
     * @param cameraMode 相机模式
     * @param callback   回调
     */
    public void setMode(CameraMode cameraMode, CommonCallbacks.CompletionCallback callback) {
        // Any mode other than RECORD_VIDEO counts as a switch to photo, so changeRecord is true
        // for SHOOT_PHOTO and any other value.
        boolean changeRecord = cameraMode != CameraMode.RECORD_VIDEO;
        Log.d(GDUCamera.class.getSimpleName(), "setMode  changeRecord = " + changeRecord);
        // On PSDK payloads the same command 0 with id 0 is sent whatever cameraMode is, and with
        // no PSDK component id no callback is made.
        if (GlobalVariable.gimbalType == GimbalType.ByrdT_None_Zoom) {  //PSDK设备的模式切换交给PSDK设备负责
            if (GlobalVariable.sPSDKCompId == 0) {
                return;
            }
            byte psdkCameraCmd = 0;
            byte psdkCameraId = 0;
            communication.psdkCameraCmd(psdkCameraCmd, psdkCameraId, (byte) 1, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        } else {
            // GlobalVariable.isPhoto is not updated here; getMode reflects the switch only after
            // the camera's own state changes it.
            communication.switchCameraRecordModel(changeRecord, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    Log.d(GDUCamera.class.getSimpleName(), "setMode  code = " + code + ", changeRecord = " + changeRecord);
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 获取当前相机模式
     *
     * @param callback
     */
    public void getMode(CommonCallbacks.CompletionCallbackWith<CameraMode> callback) {
        // Fails without a request when the link is down or the pod component id is 0.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None || GlobalVariable.podCompId == 0) {
            callback.onFailure(GDUError.COMPONENT_NOT_CONNECT);
            return;
        }
        // The mode comes only from the cached isPhoto flag, which the video-state frames clear
        // when recording starts.
        CameraMode cameraMode = GlobalVariable.isPhoto ? CameraMode.SHOOT_PHOTO : CameraMode.RECORD_VIDEO;
        callback.onSuccess(cameraMode);
    }

    /**
     * Builds a new SystemState from cached flags on each received camera packet; nothing is sent
     * to the camera.
     */
    private void notifySystemStateChanged() {
        if (callbacks.size() == 0) {
            return;
        }
        SystemState systemState = new SystemState();
        // hasError is always reported as false.
        systemState.setHasError(false);//相机工作状态异常
        systemState.setPhotoStored(photoStored);//照片保存情况
        // photoStored is reported once and then cleared, so only the first update after a stored
        // photo shows true.
        if (photoStored) {
            photoStored = false;
        }
        systemState.setRecording(GlobalVariable.isRecording);//设置是否正在录像
        if (GlobalVariable.isPhoto) { //设置相机所处的当前模式
            systemState.setMode(CameraMode.SHOOT_PHOTO);
        } else {
            systemState.setMode(CameraMode.RECORD_VIDEO);
        }
        // Reports the duration last parsed by sVideoStateCallback, or 0 after a stop frame.
        systemState.setCurrentVideoRecordingTimeInSeconds(recordingTimeInSeconds);
        for (SystemState.Callback callback : callbacks) {
            callback.onUpdate(systemState);
        }
    }

    /**
     * Both state callbacks are public fields, and registering them here ties their flag updates to
     * the periodic ACK stream.
     */
    private void registerCycleCallbacks() {
        communication.addCycleACKCB(33555201, sVideoStateCallback);
        communication.addCycleACKCB(33555200, photoStateCallback);
    }

    /**
     * 录像回调
     */
    public SocketCallBack3 sVideoStateCallback = new SocketCallBack3() {

        // The reply code is not checked; only the payload is read, and frames shorter than two
        // bytes are dropped.
        @Override
        public void callBack(byte code, GduFrame3 data) {
            if (data == null || data.frameContent == null || data.frameContent.length < 2) {
                return;
            }
            // Byte 1 is the recording status: 0 means stopped, 1 or 3 means recording, and other
            // values leave every flag unchanged.
            byte recordResult = data.frameContent[1];
            RonLog.LogD("sVideoStateCallback callBack() code = " + recordResult);
            if (recordResult == 0) {
                GlobalVariable.isRecording = false;
                recordingTimeInSeconds = 0;
            } else if (recordResult == 1 || recordResult == 3) {
                // A recording frame also clears GlobalVariable.isPhoto, which switches getMode and
                // the system state to RECORD_VIDEO.
                GlobalVariable.isPhoto = false;
                GlobalVariable.isRecording = true;
                byte[] recordingDuration = data.frameContent;
                // Only frames of at least 4 bytes carry the duration at offset 2; a 3-byte
                // recording frame keeps the previous seconds value.
                if (recordingDuration.length > 3) {
                    recordingTimeInSeconds = ByteUtilsLowBefore.byte2short(recordingDuration, 2);
                }
            }
        }
    };

    /**
     * 拍照回调
     */
    public SocketCallBack3 photoStateCallback = new SocketCallBack3() {

        @Override
        public void callBack(byte code, GduFrame3 data) {
            if (data == null || data.frameContent == null) {
                return;
            }
            if (data.frameContent != null && data.frameContent.length >= 2) {
                // Byte 1 is the photo status code, and the reply code is not checked.
                short resultCode = data.frameContent[1];
                RonLog.LogD("test isPhotoStoring 22 " + photoStoring + " resultCode " + resultCode);
                switch (resultCode) {
                // 0 means the photo is stored, so buffering ends and the stored flag waits for the
                // next system-state report.
                case 0:
                    photoStoring = false;
                    photoStored = true;
                    break;
                // Codes 2 and 9 end buffering without marking a stored photo.
                case 9:
                case 2:
                    photoStoring = false;
                    break;
                // Code 5 sets buffering again only on the five listed gimbal types, and it is
                // ignored on all others.
                case 5:
                    if (GlobalVariable.gimbalType == GimbalType.ByrT_6k || GlobalVariable.gimbalType == GimbalType.GIMBAL_8KC ||
                        GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K || GlobalVariable.gimbalType == GimbalType.Small_Double_Light ||
                        GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT)
                    {
                        photoStoring = true;
                        photoStored = false;
                    }
                    break;

                default:
                    break;
                }

            }
        }
    };

    /**
     * 获取相机固件版本
     *
     * @param callback
     */
    @Override
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        // Asks for version type 0x01 and formats the reply as visible-light; with no communication
        // link, the callback is never called.
        if (communication != null) {
            communication.getCameraVersion((byte) 0x01, (code, data) -> {
                String versionStr = getVersionString(code, data, CameraLight.VISIBLE_LIGHT);
                // A failed or short reply is reported as COMMON_TIMEOUT.
                if (callback != null && versionStr != null) {
                    callback.onSuccess(versionStr);
                } else if (callback != null) {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            });
        }

    }

    /**
     * The light type parameter does not affect the result; the same three bytes are read whatever
     * type is passed.
     */
    private String getVersionString(byte code, GduFrame3 data, CameraLight type) {
        if (code == 0 && data != null && data.frameContent != null && data.frameContent.length >= 5) {
            // Bytes 2, 3 and 4 are joined with dots; for example, a payload with 1, 4 and 7 at
            // those offsets gives "1.4.7".
            return data.frameContent[2] + "." + data.frameContent[3] + "." + data.frameContent[4];
        }
        return null;
    }

    /**
     * Builds the report only from GlobalVariable capacities and the format flags, and is called
     * only when storageStateCallback is non-null.
     */
    private void notifyStorageStateChanged(CameraLight lightType) {

        StorageState storageState = new StorageState();
        storageState.setLightType(lightType);
        // On TMS, IR_1K and Small_Double_Light the visible card is stored in the Sd2 fields,
        // matching where refreshVisibleSdCardInfo writes it.
        if (lightType == CameraLight.VISIBLE_LIGHT) {
            if (GlobalVariable.gimbalType == GimbalType.ByrdT_TMS || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K || GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
                // The stored value is cast to int before multiplying by 10; for example, 12.7
                // gives 12, which is reported as 120.
                storageState.setTotalSpace((int) GlobalVariable.Sd2CardSum * 10);
                storageState.setRemainingSpace((int) GlobalVariable.reMainSD2Sum * 10);
            } else {
                storageState.setTotalSpace((int) GlobalVariable.SdCardSum * 10);
                storageState.setRemainingSpace((int) GlobalVariable.reMainCardSum * 10);
            }
            storageState.setInserted(CameraParamUtil.isSdCardUsable(2));
        } else {
            // The infrared card is read from SdCardSum and reMainCardSum, which
            // refreshIrSdCardInfo fills on dual-card gimbals.
            storageState.setTotalSpace((int) GlobalVariable.SdCardSum * 10);
            storageState.setRemainingSpace((int) GlobalVariable.reMainCardSum * 10);
            storageState.setInserted(CameraParamUtil.isSdCardUsable(1));
        }
        // Both flags come from the format state machine, so a report sent during polling shows
        // formatting true and formatted false.
        storageState.setFormatted(formatted);
        storageState.setFormatting(formatting);
        // Dereferenced without a check, so this method depends on its callers having tested
        // storageStateCallback.
        storageStateCallback.onUpdate(storageState);
    }

    /**
     * 设置sd卡存储状态监听回调
     *
     * @param callBack
     */
    public void setStorageStateCallBack(StorageState.Callback callBack) {
        // Only one storage listener is kept, and a later call replaces it.
        storageStateCallback = callBack;
    }

    /**
     * Updates the visible card's total and remaining capacity in GlobalVariable from a camera-args
     * reply, and does nothing if parsing fails.
     */
    protected void refreshVisibleSdCardInfo() {
        if (null != communication) {
            communication.getCameraArgs(new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (code == 0) {
                        VLSettingParam param = CameraParamUtil.parseVisibleLightParam(data.frameContent);
                        if (param == null) return;
                        // The choice of fields must match notifyStorageStateChanged: on dual-card
                        // gimbals the visible card goes into the Sd2 fields so that SdCardSum
                        // stays free for the infrared card.
                        if (GlobalVariable.gimbalType == GimbalType.ByrdT_TMS
                            || GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K
                            || GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
                            GlobalVariable.Sd2CardSum = param.vlTFAllByte; //可见sd总容量
                            GlobalVariable.reMainSD2Sum = param.vlRemainTFAllByte; //可见sd剩余容量
                        } else {
                            GlobalVariable.SdCardSum = param.vlTFAllByte; //可见sd总容量
                            GlobalVariable.reMainCardSum = param.vlRemainTFAllByte; //可见sd剩余容量
                        }

                    }
                }
            });
        }
    }

    /**
     * Unlike the visible refresh, the reply code is not checked; any non-null payload that parses
     * is used.
     */
    protected void refreshIrSdCardInfo() {
        if (null != communication) {
            communication.getCameraInfo(new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (data != null && data.frameContent != null) {
                        IRSettingParam param = CameraParamUtil.parseIRSettingParam(data.frameContent);
                        if (param == null) return;
                        // The infrared capacity goes into SdCardSum, which is the field the
                        // infrared branch of notifyStorageStateChanged reads.
                        GlobalVariable.SdCardSum = param.irTFAllByte;  //热成像sd总容量
                        GlobalVariable.reMainCardSum = param.irRemainTFAllByte; //热成像sd剩余容量
                    }
                }
            });
        }
    }

    /**
     * Returns true only for GIMBAL_FOUR_LIGHT.
     */
    public boolean isOpticalZoomSupported() {
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Chooses a fixed spec from the gimbal type and light type, and reports FAILED when the pair
     * has no entry.
     */
    public void getOpticalZoomSpec(@NonNull CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.OpticalZoomSpec> callback) {


        SettingsDefinitions.OpticalZoomSpec opticalZoomSpec = null;
        // On GIMBAL_FOUR_LIGHT, light types 0, 5 and 6 have specs, and type 6 is the only entry
        // whose first two values differ.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            switch (GlobalVariable.sCameraLightType) {
            case 0:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(130, 130, 0);
                break;
            case 5:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(68, 68, 0);
                break;
            case 6:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(1200, 68, 0);
                break;
            default:
                break;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K) {
            switch (GlobalVariable.sCameraLightType) {
            case 0:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(140, 140, 0);
                break;
            case 2:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(128, 128, 0);
                break;
            default:
                break;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            switch (GlobalVariable.sCameraLightType) {
            case 0:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(130, 130, 0);
                break;
            case 2:
                opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(128, 128, 0);
                break;
            default:
                break;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_6k) {
            // ByrT_6k gets the same spec for every light type.
            opticalZoomSpec = new SettingsDefinitions.OpticalZoomSpec(128, 128, 0);
        }
        if (opticalZoomSpec != null) {
            callback.onSuccess(opticalZoomSpec);
        } else {
            callback.onFailure(GDUError.FAILED);
        }
    }

    public void setOpticalZoomFocalLength(int focalLength, @Nullable CommonCallbacks.CompletionCallback result) {
        // Only GIMBAL_FOUR_LIGHT in light type 6 accepts a focal length; other types are
        // rejected with COMMON_TIMEOUT, as is a non-zero reply.
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT && GlobalVariable.sCameraLightType == 6) {
            if (communication != null) {
                // The focal length is narrowed to a short; a value above 32767 wraps around to a
                // negative number.
                communication.zoomCustomSizeRatio((short) focalLength, new SocketCallBack3() {
                    @Override
                    public void callBack(byte code, GduFrame3 data) {
                        if (result != null) {
                            result.onResult(code == 0 ? null : GDUError.COMMON_TIMEOUT);
                        }
                    }
                });
            }
        } else if (result != null) {
            result.onResult(GDUError.COMMON_TIMEOUT);
        }
    }

    /**
     * Returns the same first-value constants as getOpticalZoomSpec, except on GIMBAL_FOUR_LIGHT
     * light type 6, which reads the cached sCurrentCameraFocus.
     */
    public void getOpticalZoomFocalLength(@NonNull CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        int zoomValue = 0;
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            switch (GlobalVariable.sCameraLightType) {
            case 0:
                zoomValue = 130;
                break;
            case 5:
                zoomValue = 68;
                break;
            case 6:
                zoomValue = GlobalVariable.sCurrentCameraFocus;
                break;
            default:
                break;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_IR_1K) {
            switch (GlobalVariable.sCameraLightType) {
            case 0:
                zoomValue = 140;
                break;
            case 2:
                zoomValue = 128;
                break;
            default:
                break;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.Small_Double_Light) {
            switch (GlobalVariable.sCameraLightType) {
            case 0:
                zoomValue = 130;
                break;
            case 2:
                zoomValue = 128;
                break;
            default:
                break;
            }
        } else if (GlobalVariable.gimbalType == GimbalType.ByrT_6k) {
            zoomValue = 128;
        }
        // Unsupported pairs still succeed, with the value 0, instead of failing as
        // getOpticalZoomSpec does.
        callback.onSuccess(zoomValue);
    }

    /**
     * Starts a continuous zoom; with no communication link, nothing is sent and the callback is
     * never called.
     */
    public void startContinuousOpticalZoom(@NonNull SettingsDefinitions.ZoomDirection direction, @NonNull SettingsDefinitions.ZoomSpeed speed, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (communication != null) {
            int speedEnum = 2;
            int directionEnum = 2;
            // ZOOM_IN is sent as 0, ZOOM_OUT as 1, and any other direction stays 2, the value that
            // stopContinuousOpticalZoom sends.
            switch (direction) {
            case ZOOM_IN:
                directionEnum = 0;
                break;
            case ZOOM_OUT:
                directionEnum = 1;
                break;
            }
            // The frame always carries the speed byte 2.
            communication.zoomNew((byte) speedEnum, (byte) directionEnum, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (callback == null) return;
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }


    }

    public void stopContinuousOpticalZoom(@Nullable CommonCallbacks.CompletionCallback callback) {
        if (communication != null) {
            byte speedEnum = 2;
            byte directionEnum = 2;
            // Stop is the start frame with direction 2 and speed 2.
            communication.zoomNew(speedEnum, directionEnum, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (callback == null) return;
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }


    }

    /**
     * Sends the enum's own value, except for PIP, which is replaced by a gimbal-specific code.
     */
    public void setDisplayMode(@NonNull SettingsDefinitions.DisplayMode mode, @Nullable CommonCallbacks.CompletionCallback callback) {
        if (communication != null) {
            byte imgMode = (byte) mode.getValue();
            // PIP becomes 0x07 on GIMBAL_FOUR_LIGHT and 0x01 on every other gimbal.
            if (mode == SettingsDefinitions.DisplayMode.PIP) {
                if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
                    imgMode = 0x07;
                } else {
                    imgMode = 0x01;
                }
            }
            communication.setImgMode(imgMode, new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (callback == null) return;
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * Reads the cached light type without any request; with no communication link, the callback is
     * never called.
     */
    public void getDisplayMode(@NonNull CommonCallbacks.CompletionCallbackWith<SettingsDefinitions.DisplayMode> callback) {
        if (communication != null) {
            // The light type is looked up as a DisplayMode, and a null lookup is reported as
            // COMMON_PARAM_INVALID.
            SettingsDefinitions.DisplayMode mode = SettingsDefinitions.DisplayMode.get(GlobalVariable.sCameraLightType);
            // Light types 1 and 3 are both reported as PIP, whatever the lookup gave.
            if (GlobalVariable.sCameraLightType == 1 || GlobalVariable.sCameraLightType == 3) {
                mode = SettingsDefinitions.DisplayMode.PIP;
            }
            if (mode != null) {
                callback.onSuccess(mode);
            } else {
                callback.onFailure(GDUError.COMMON_PARAM_INVALID);
            }
        }


    }

    /**
     * Returns true on every gimbal type.
     */
    public boolean isDigitalZoomSupported() {
        if (GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT) {
            return true;
        } else {
            return true;
        }
    }

    public void setDigitalZoomFactor(@FloatRange(
            from = 1.0D,
            to = 5.0D
    ) float factor, @Nullable CommonCallbacks.CompletionCallback callback) {

        if (communication != null) {
            // The factor is cut to a whole number before 1 is subtracted; for example, 2.7 becomes
            // 2 and is sent as 1, and 1.0 is sent as 0.
            communication.setElectricityEnlarge(new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 data) {
                    if (callback == null) return;
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }, (byte) (((byte) factor) - 1));
        }
    }

    /**
     * Reverses the setter's encoding: the reply's digital zoom byte plus 1, so a raw 1 is reported
     * as 2.0.
     */
    public void getDigitalZoomFactor(@NonNull CommonCallbacks.CompletionCallbackWith<Float> callback) {
        communication.getCameraArgs(new SocketCallBack3() {

            @Override
            public void callBack(byte code, GduFrame3 data) {
                if (code == 0) {
                    VLSettingParam param = CameraParamUtil.parseVisibleLightParam(data.frameContent);
                    if (param != null) {
                        // Only whole factors can come back, because the setter drops the
                        // fractional part before sending.
                        float factor = (float) param.vlDigitalZoom + 1;
                        callback.onSuccess(factor);
                    } else {
                        callback.onFailure(GDUError.COMMON_PARAM_INVALID);
                    }
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Created lazily on first call and then reused.
     */
    public GDUMediaManager getMediaManager() {
        if (mediaManager == null) {
            mediaManager = new GDUMediaManager();
        }
        return mediaManager;

    }

    /**
     * Only the component listener is dropped; the socket listeners, ACK callbacks and any format
     * timer stay in place.
     */
    @Override
    protected void destroy() {
        mComponentListener = null;
    }

    @Override
    public void setComponentListener(ComponentListener listener) {
        this.mComponentListener = listener;
    }

    /**
     * 开启激光测距
     *
     * @param callback
     */
    public void openLaserRanging(CommonCallbacks.CompletionCallback callback) {
        // Laser ranging starts only on TMS, FOUR_LIGHT and IR_1KG gimbals; others get FAILED and
        // nothing is sent.
        boolean flag = GlobalVariable.gimbalType == GimbalType.ByrdT_TMS ||
                       GlobalVariable.gimbalType == GimbalType.GIMBAL_FOUR_LIGHT ||
                       GlobalVariable.gimbalType == GimbalType.GIMBAL_IR_1KG;
        if (!flag) {
            if (callback != null) {
                callback.onResult(GDUError.FAILED);
            }
            return;
        }
        // This reply only confirms the command; ranging results arrive later through the periodic
        // ACK handled in the constructor.
        communication.laserRangingContinue(true, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 data) {
                if (callback != null) {
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * 关闭激光测距
     *
     * @param callback
     */
    public void closeLaserRanging(CommonCallbacks.CompletionCallback callback) {
        // Closing sends the stop command without the gimbal check that openLaserRanging applies.
        communication.laserRangingContinue(false, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 data) {
                if (callback != null) {
                    if (code == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }

}
