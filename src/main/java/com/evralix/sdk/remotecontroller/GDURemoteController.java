/*
 * Bridges the app and the remote controller: socket data and shared GlobalVariable state become
 * callbacks, and the app's settings go out as networking, calibration and stick commands over one
 * communication object. A listener on the CE socket marks the component connected on first data
 * and reports battery charge. A cyclic ACK handler turns calibration progress bytes into
 * CalibrationState updates. Most setters send a command and report null when isSuccess is 0,
 * otherwise COMMON_TIMEOUT. Most getters answer at once from GlobalVariable or ChildPointUtils
 * groupings without a device request. Two background jobs, a 500 ms state task and a 2 s mid-value
 * timer, are started by their setters and stopped by destroy.
 */
package com.evralix.sdk.remotecontroller;

import android.annotation.SuppressLint;
import android.os.Build;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.remotecontroller.AircraftMappingStyle;
import com.evralix.remotecontroller.BatteryState;
import com.evralix.remotecontroller.CalibrationState;
import com.evralix.remotecontroller.IMChildPointInfo;
import com.evralix.remotecontroller.MultiControlInfo;
import com.evralix.remotecontroller.MultiControlMode;
import com.evralix.remotecontroller.RCState;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GDURemoteController extends BaseComponent {
    /**
     * Fetched once in the constructor. Methods that check it for null do nothing when it is null,
     * and they do not call back either.
     */
    private GduCommunication3 communication = null;
    /**
     * The last mode accepted by setMultiControlMode. Its ACK handler reads this field when the
     * reply arrives, not the mode that was sent.
     */
    private MultiControlMode multiControlMode;
    private BatteryState.Callback batteryCallback;
    private RCState.Callback rcStateCallback;
    /**
     * Created by the first setRCStateCallback call. Later calls only swap rcStateCallback, because
     * the running task reads that field on every tick.
     */
    private ScheduledExecutorService rcStateExecutor;
    private CalibrationState.Callback calibrationCallback;
    /**
     * Holds the last state decoded from a calibration frame. It stays NONE until a frame arrives
     * while calibrationCallback is set.
     */
    private CalibrationState calibrationState = CalibrationState.NONE;
    /**
     * Set true by the timer task's first run, not by the enable call. The enable call schedules
     * that run with no delay. Enabling or destroy sets it false.
     */
    private boolean continueSendMidValue;
    private Timer midValueTimer;
    public GDURemoteController() {
        communication = GduSocketManager.getInstance().getCommunication();
        // Runs on every data event. onConnectivityChange fires only on the false-to-true
        // transition, so repeated data does not repeat the notice.
        GduSocketManager.getInstance().getGduCESocket().setOnRemoteControllerListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object obj) {
                if(!isConnected) {
                    isConnected = true;
                    if(mComponentListener != null) {
                        mComponentListener.onConnectivityChange(isConnected);
                    }
                }
                // The charge comes from GlobalVariable.power_rc, not from obj. Each data event
                // re-reports the current global value.
                if (batteryCallback != null) {
                    BatteryState batteryState = new BatteryState();
                    batteryState.setRemainingChargeInPercent(GlobalVariable.power_rc);
                    batteryCallback.onUpdate(batteryState);
                }
            }
        });
        communication.addCycleACKCB(50528273, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 frame) {
                // Only successful frames with content are decoded. The first content byte carries
                // the calibration step.
                if (isSuccess == 0 && frame != null && frame.frameContent != null) {
                    byte b = frame.frameContent[0];
                    // With no calibration callback set, frames are ignored and calibrationState
                    // keeps its old value.
                    if (calibrationCallback != null) {
                        // Codes 1 to 4 map to median calibrating, median succeeded, maximum
                        // calibrating and successful. Any other byte falls to FAILED, for example
                        // 0 or 5.
                        switch (b) {
                            case 1:
                                calibrationState = CalibrationState.MEDIAN_CALIBRATING;
                                break;
                            case 2:
                                calibrationState = CalibrationState.MEDIAN_CALIBRATING_SUCCEED;
                                break;
                            case 3:
                                calibrationState = CalibrationState.MAXIMUM_CALIBRATING;
                                break;
                            case 4:
                                calibrationState = CalibrationState.SUCCESSFUL;
                                break;
                            default:
                                calibrationState = CalibrationState.FAILED;
                                break;
                        }
                        calibrationCallback.onUpdate(calibrationState);
                    }

                }
            }
        });
    }

    /**
     * The listener and callbacks are cleared, and the state executor and mid-value timer are stopped.
     */
    @Override
    protected void destroy() {
        mComponentListener = null;
        batteryCallback = null;
        rcStateCallback = null;
        // shutdownNow stops the periodic state task. Nulling the field lets a later
        // setRCStateCallback start a fresh executor instead of reusing a dead one.
        if (rcStateExecutor != null) {
            rcStateExecutor.shutdownNow();
            rcStateExecutor = null;
        }
        continueSendMidValue = false;
        // Cancelling the timer and nulling it lets setContinueSendRCControlMidValueEnable(true)
        // schedule a new timer later.
        if (midValueTimer != null) {
            midValueTimer.cancel();
            midValueTimer = null;
        }
    }

    @Override
    public void setComponentListener(ComponentListener listener) {
        this.mComponentListener = listener;
    }

    @Override
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {
        // Without a callback no version request is sent at all.
        if(communication != null && callback != null) {
            communication.getRCAVersion(new SocketCallBack3() {
                @Override
                public void callBack(byte isSuccess, GduFrame3 frame) {
                    // isSuccess is not checked. A null frame or content shorter than four bytes
                    // gives null, and that is reported as COMMON_TIMEOUT.
                    String version = parseVersion(frame);
                    if(version != null) {
                        callback.onSuccess(version);
                    } else {
                        callback.onFailure(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * The three content bytes after the result byte are joined as signed decimals, e.g. {0, 1, 2, 3}
     * gives "1.2.3".
     */
    private String parseVersion(GduFrame3 frame) {
        // The length check guards indices 1 to 3. Byte 0 is skipped, so {0, 1, 2} returns null.
        if(frame != null && frame.frameContent != null && frame.frameContent.length >= 4) {
            return frame.frameContent[1] + "." + frame.frameContent[2] + "." + frame.frameContent[3];
        }
        return null;
    }

    /**
     * 设置遥控器电量回调监听
     */
    public void setChargeRemainingCallback(BatteryState.Callback callback) {
        // The CE socket listener reads this on each data event. Setting null stops battery
        // updates.
        this.batteryCallback = callback;
    }

    /**
     * 设置遥控器状态回调监听
     */
    public void setRCStateCallback(RCState.Callback callback) {
        this.rcStateCallback = callback;
        // Only the first call creates the executor. It runs one task every 500 ms, starting
        // immediately. Ticks with a null callback do nothing but keep running.
        if (rcStateExecutor == null) {
            rcStateExecutor = new ScheduledThreadPoolExecutor(6);
            rcStateExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (rcStateCallback != null) {
                        RCState state = new RCState();
                        state.setMobileStationEnable(GlobalVariable.sMobileStationEnable);
                        state.setMobileStationLat(GlobalVariable.sMobileStationLat);
                        state.setMobileStationLng(GlobalVariable.sMobileStationLng);
                        state.setMobileStationYaw(GlobalVariable.sMobileStationYaw);
                        rcStateCallback.onUpdate(state);
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 设置遥控器摇杆校准状态回调监听
     */
    public void setCalibrationStateCallback(CalibrationState.Callback callback) {
        this.calibrationCallback = callback;
    }

    /**
     * 设置遥控器摇杆控制方式
     */
    public void setAircraftMappingStyle(AircraftMappingStyle style, final CommonCallbacks.CompletionCallback callback) {
        // STYLE_1 sends 1, STYLE_2 sends 0 and STYLE_3 sends 2. A null or other style keeps the
        // default 0, the same as STYLE_2.
        byte hand = 0;
        if (style == AircraftMappingStyle.STYLE_1) {
            hand = 1;
        } else if (style == AircraftMappingStyle.STYLE_2) {
            hand = 0;
        } else if (style == AircraftMappingStyle.STYLE_3) {
            hand = 2;
        }
        communication.setRCControlHand(new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 gduFrame) {
                // The callback is invoked without a null check. Any non-zero isSuccess is reported
                // as a timeout.
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        }, hand);
    }

    /**
     * 获取遥控器摇杆控制方式
     */
    public void getAircraftMappingStyle(CommonCallbacks.CompletionCallbackWith<AircraftMappingStyle> callback) {
        // Reads GlobalVariable.controlHand rather than asking the device. If it matches none of
        // the three cases, the STYLE_2 default is returned.
        AircraftMappingStyle style = AircraftMappingStyle.STYLE_2;
        switch (GlobalVariable.controlHand) {
            case HAND_AMERICA:
                style = AircraftMappingStyle.STYLE_2;
                break;
            case HAND_JAPAN:
                style = AircraftMappingStyle.STYLE_1;
                break;
            case HAND_CHINA:
                style = AircraftMappingStyle.STYLE_3;
                break;
        }
        callback.onSuccess(style);
    }

    /**
     * 开始飞机配对
     */
    public void startPairing(final CommonCallbacks.CompletionCallback callback) {
        // Networking command 8 with argument 1 requests pairing. The reply only confirms the
        // command, not a finished pairing.
        communication.setNetworking((byte) 8, (byte) 1, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 gduFrame) {
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 设置多控模式
     */
    public void setMultiControlMode(final MultiControlMode mode, final CommonCallbacks.CompletionCallback callback) {
        // Only the three listed modes are accepted. Any other mode, including null, gets
        // COMMON_PARAM_INVALID.
        if(mode == MultiControlMode.ONE_C_ONE || mode == MultiControlMode.ONE_C_TWO || mode == MultiControlMode.TWO_C_ONE) {
            // The mode is stored before the request. When communication or callback is null, it
            // stays stored but nothing is sent and no result is reported.
            this.multiControlMode = mode;
            if(communication != null && callback != null) {
                //1C1,1C2,2C1
                byte id = (byte) mode.getKey();
                communication.setNetworking((byte) 5, id, new SocketCallBack3() {
                    @Override
                    public void callBack(byte isSuccess, GduFrame3 gduFrame) {
                        // Success is also reported when the global networking mode already equals
                        // the requested key, so a failed ACK still succeeds once the mode is in
                        // effect.
                        if(isSuccess == 0 || GlobalVariable.sNetworkingMode == multiControlMode.getKey()){
                            callback.onResult(null);
                        }else {
                            callback.onResult(GDUError.COMMON_TIMEOUT);
                        }
                    }
                });
                return;
            }
        } else {
            callback.onResult(GDUError.COMMON_PARAM_INVALID);
            return;
        }
    }

    /**
     * 获取多控模式
     */
    public void getMultiControlMode(CommonCallbacks.CompletionCallbackWith<MultiControlMode> callback) {
        if(callback != null) {
            // Built from the last networking mode in GlobalVariable, with no device query.
            callback.onSuccess(MultiControlMode.get(GlobalVariable.sNetworkingMode));
        }
    }

    /**
     * 获得无人机列表
     */
    public void getDroneList(final CommonCallbacks.CompletionCallbackWith<List<MultiControlInfo>> callback) {
        // Group 0 of ChildPointUtils.groupInfosByType holds the drones, and getRCList uses group
        // 1.
        List<IMChildPointInfo> droneMemberList = ChildPointUtils.groupInfosByType().get(0);
        List<MultiControlInfo> droneList = new ArrayList<MultiControlInfo>();
        for (IMChildPointInfo info : droneMemberList) {
            MultiControlInfo controlInfo = new MultiControlInfo();
            // Id 0 marks the access point. An id equal to the current push-stream id marks the
            // live drone. A pairId equal to the current slot marks control authority.
            if (info.id == 0) {
                controlInfo.setAP(true);
            } else {
                controlInfo.setAP(false);
            }
            if (info.id == GlobalVariable.sCurrentPushStreamId) {
                controlInfo.setLiving(true);
            } else {
                controlInfo.setLiving(false);
            }
            if (info.pairId == GlobalVariable.sCurrentSlotId) {
                controlInfo.setControlAuthority(true);
            } else {
                controlInfo.setControlAuthority(false);
            }
            // Lock status is set true only for a locked drone (lockStatus 1) paired to the current
            // slot. Otherwise the MultiControlInfo default is left.
            if(info.lockStatus == 1 && info.pairId == GlobalVariable.sCurrentSlotId) {
                controlInfo.setLockStatus(true);
            }
            controlInfo.setId(info.id);
            // Only connectStatus 1 counts as connected. Any other value, such as 0 or 2, means
            // disconnected.
            controlInfo.setConnect(info.connectStatus == 1 ? true : false);
            controlInfo.setType(info.type);
            droneList.add(controlInfo);
        }
        callback.onSuccess(droneList);
    }

    /**
     * 获得遥控器列表
     */
    public void getRCList(CommonCallbacks.CompletionCallbackWith<List<MultiControlInfo>> callback) {
        List<IMChildPointInfo> rcMemberList = ChildPointUtils.groupInfosByType().get(1);
        List<MultiControlInfo> rcList = new ArrayList<MultiControlInfo>();
        for (IMChildPointInfo info : rcMemberList) {
            MultiControlInfo controlInfo = new MultiControlInfo();
            controlInfo.setId(info.id);
            // RC entries carry only id, connection and type. No AP, live or authority flags are
            // set.
            controlInfo.setConnect(info.connectStatus == 1 ? true : false);
            controlInfo.setType(info.type);
            rcList.add(controlInfo);
        }
        callback.onSuccess(rcList);
    }

    /**
     * 设置无人机控制授权
     */
    public void setDroneControlEnable(int id, final CommonCallbacks.CompletionCallback callback) {
        if (communication != null && callback != null) {
            // Networking command 1 with the drone id. The cast to byte truncates, so id 300 is
            // sent as 44.
            communication.setNetworking((byte) 1, (byte) id, new SocketCallBack3() {
                @Override
                public void callBack(byte isSuccess, GduFrame3 frame) {
                    if (isSuccess == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 获得当前无人机控制授权
     */
    public void getDroneControlEnable(int id, CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        // The id is ignored. The answer comes from ChildPointUtils.isSingleChildOnCurrentSlot.
        callback.onSuccess(ChildPointUtils.isSingleChildOnCurrentSlot());
    }

    /**
     * 设置无人机LIVE权限
     */
    public void setDroneLivingEnable(int id, final CommonCallbacks.CompletionCallback callback) {
        if (communication != null && callback != null) {
            // Networking command 2 carries the live-permission request. The id is narrowed to a
            // byte as in setDroneControlEnable.
            communication.setNetworking((byte) 2, (byte) id, new SocketCallBack3() {
                @Override
                public void callBack(byte isSuccess, GduFrame3 frame) {
                    if (isSuccess == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 获得无人机LIVE权限
     */
    public void getDroneLivingEnable(int id, CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        // Returns true on the first drone with this id whose pairId equals the current slot. No
        // match, or an empty group, gives false.
        List<IMChildPointInfo> droneMemberList = ChildPointUtils.groupInfosByType().get(0);
        for (IMChildPointInfo info : droneMemberList) {
            if (info.id == id) {
                if (info.pairId == GlobalVariable.sCurrentSlotId){
                    callback.onSuccess(true);
                    return ;
                }
            }
        }
        callback.onSuccess(false);
    }

    /**
     * 开始遥控器中位校准
     */
    public void startRCMedianCalibration(final CommonCallbacks.CompletionCallback callback) {
        if (communication != null && callback != null) {
            // Calibration command 1 starts median calibration. Progress then arrives through the
            // cyclic ACK handler registered in the constructor.
            communication.setRCCalibrationState((byte) 1, new SocketCallBack3() {
                @Override
                public void callBack(byte isSuccess, GduFrame3 frame) {
                    if (isSuccess == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 开始遥控器大值校准
     */
    public void startRCMaximumCalibration(final CommonCallbacks.CompletionCallback callback) {
        if (communication != null && callback != null) {
            // Command 2 starts maximum calibration. It follows median calibration, as the state
            // codes 1 to 4 show.
            communication.setRCCalibrationState((byte) 2, new SocketCallBack3() {
                @Override
                public void callBack(byte isSuccess, GduFrame3 frame) {
                    if (isSuccess == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 停止遥控器校准
     */
    public void stopRCCalibration(final CommonCallbacks.CompletionCallback callback) {
        // Command 3 ends calibration. Unlike the two start methods, there is no null check on
        // communication or callback.
        communication.setRCCalibrationState((byte) 3, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 frame) {
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 设置遥控器控制值
     */
    public void setRCControlRodValue(short throttle, short yaw, short pitch, short roll, final CommonCallbacks.CompletionCallback callback) {
        // The public order is throttle, yaw, pitch, roll, but the values are passed on as roll,
        // pitch, throttle, yaw. Keep this mapping when changing either side.
        communication.setRCControlRodValue(roll, pitch, throttle, yaw, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 frame) {
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 设置是否持续发送中位值
     */
    public void setContinueSendRCControlMidValueEnable(boolean enable, CommonCallbacks.CompletionCallback callback) {
        // Enabling while a timer already exists leaves it running and does not call back.
        if(enable) {
            if(midValueTimer == null) {
                midValueTimer = new Timer();
                // The timer thread starts immediately and then runs every 2000 ms. Each run sends
                // 1500 on all four channels with no reply callback.
                midValueTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        continueSendMidValue = true;
                        communication.setRCControlRodValue((short) 1500, (short) 1500, (short) 1500, (short) 1500, null);
                    }
                }, 0, 2000);
                callback.onResult(null);
            }
        }else {
            // Disabling always reports success first, then clears the flag and stops any timer.
            callback.onResult(null);
            continueSendMidValue = false;
            if(midValueTimer != null) {
                midValueTimer.cancel();
                midValueTimer = null;
            }
        }
    }

    /**
     * 获取是否持续发送中位值
     */
    public void getContinueSendRCControlMidValueEnable(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        if (callback != null) {
            // Reports the flag, which turns true only after the timer's first run.
            callback.onSuccess(continueSendMidValue);
        }
    }

    @SuppressLint("MissingPermission")
    public String getRCSN() {
        String sn = "";
        // The serial is read only on API 26 or later and only when the RC is flagged isRCSEE or
        // isCustomRC. Otherwise the empty string is returned. The lint suppression does not grant
        // the phone-state permission getSerial needs at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (GlobalVariable.isRCSEE || GlobalVariable.isCustomRC)) {
            sn = Build.getSerial();
        }
        return sn;
    }
}
