/*
 * Singleton that turns drone telemetry and one-off queries into listener callbacks. Construction
 * takes the CE socket and communication from a GduDroneApi and registers two cyclic handlers. The
 * first refreshes the cached DroneInfo from the global per-drone map and pushes it, with a freshly
 * built DroneException, to every OnGduInfoListener. The second forwards low-battery return
 * requests to a single OnLowBatteryReturnListener. The query methods send a request and parse the
 * raw reply frame inside its callback. The droneApi given to the first getInstance call is kept,
 * and later arguments are ignored until onDestroy clears the instance.
 */
package com.evralix.api;

import com.evralix.CameraStatus;
import com.evralix.GimbalInfo;
import com.evralix.api.Util.ByteFormatter;
import com.evralix.api.Util.DroneUtils;
import com.evralix.api.Util.NoFlyZoneManager;
import com.evralix.api.listener.OnGduInfoListener;
import com.evralix.api.listener.OnGimbalInfoListener;
import com.evralix.api.listener.OnLowBatteryReturnListener;
import com.evralix.api.listener.OnValueListener;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.BatteryInfo;
import com.evralix.drone.BatteryInfo_Z4B;
import com.evralix.drone.ComputeStickInfo;
import com.evralix.drone.DroneException;
import com.evralix.drone.DroneInfo;
import com.evralix.drone.ImgVersion_Z4B;
import com.evralix.drone.PlanType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.map.OnNearbyNoflyListener;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GduInfoManager {

    private GduDroneApi droneApi;
    private GduCESocket3 gduCESocket;
    private static GduInfoManager instance;
    private List<OnGduInfoListener> infoListeners;
    private DroneInfo droneInfo;
    private OnLowBatteryReturnListener lowBatteryListener;


    /**
     * Only the first call's droneApi is used; later calls return the existing manager unchanged.
     */
    public static GduInfoManager getInstance(GduDroneApi droneApi) {
        if (instance == null) {
            instance = new GduInfoManager(droneApi);
        }
        return instance;
    }


    private GduInfoManager(GduDroneApi droneApi) {
        // With a null droneApi, no handlers are registered and the query methods that use droneApi
        // cannot work.
        if (droneApi != null) {
            this.droneApi = droneApi;
            this.gduCESocket = droneApi.getGduCESocket();
        }
        // Copy-on-write lets listeners be added or removed while notifyInfoUpdate is iterating.
        infoListeners = new CopyOnWriteArrayList<>();
        initCommunication();
        initHooks();
    }

    private void initCommunication() {
        if (droneApi == null) return;
        droneApi.getCommunication2();
    }

    /**
     * Each flight-controller main-info frame refreshes the drone info; the drone's low-battery
     * return request comes as message 0x56.
     */
    private void initHooks() {
        if (droneApi == null || droneApi.getCommunication2() == null) return;
        droneApi.getCommunication2().addCycleACKCB(16842753, (code, frame) -> {
            if (frame != null) {
                // frame.droneId keys the global map, so an unknown id sends null DroneInfo to
                // listeners and caches null.
                notifyInfoUpdate(GlobalVariable.sAllDroneInfoMap.get(frame.droneId));
            }
        });
        droneApi.getCommunication2().addCycleACKCB((byte) 0x56, lowBatteryCallBack);
    }

    /**
     * synchronized keeps updates from overlapping. The local copy guards against the no-arg
     * removeGduInfoListener setting the field to null mid-call. One DroneException is built per
     * update and shared by all listeners, and the info is cached only after they have run.
     */
    private synchronized void notifyInfoUpdate(DroneInfo droneInfo) {
        List<OnGduInfoListener> listeners = infoListeners;
        if (listeners != null) {
            DroneException droneException = DroneUtils.buildDroneException();
            for (OnGduInfoListener l : listeners) {
                if (l != null) {
                    l.onInfoUpdate(droneInfo);
                    l.onExceptionUpdate(droneException);
                }
            }
        }
        this.droneInfo = droneInfo;
    }

    public void getNearbyNofly(double latitude, double longitude, InputStream inputStream, OnNearbyNoflyListener listener) {
        // Each call starts a new thread, so the listener is called on that background thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                NoFlyZoneManager noFlyZoneManager = new NoFlyZoneManager();
                final List noFlyZones = noFlyZoneManager.getNearbyZones(inputStream, latitude, longitude);
                if (listener != null) {
                    listener.onGetNearbyNofly(noFlyZones);
                }
            }
        }.start();
    }

    public void getImgVersion_Z4B(final GduSettingManager.OnSettingListener listener) {
        droneApi.getCommunication2().getIMGVersion_Z4B(new SocketCallBack() {
            @Override
            public void callBack(byte cmdId, GduFrame data) {
                // Needs at least 12 bytes, and listener must be non-null. Each version is 4 bytes
                // read from the highest index down. For example, bytes 0–3 of 04 03 02 01 give the
                // baseband version "01020304".
                if (data == null || data.frame_content == null || data.frame_content.length <= 11) {
                    listener.onSetFailed();
                    return;
                }
                ImgVersion_Z4B imgVersion = new ImgVersion_Z4B();
                StringBuffer baseBandVersion = new StringBuffer();
                for (int i = 3; i >= 0; i--) {
                    baseBandVersion.append(String.format("%02x", data.frame_content[i] & 0xFF).toUpperCase());
                }
                imgVersion.setBaseBandVersion(baseBandVersion.toString());
                StringBuffer firmwareVersion = new StringBuffer();
                for (int i = 7; i >= 4; i--) {
                    firmwareVersion.append(String.format("%02x", data.frame_content[i] & 0xFF).toUpperCase());
                }
                imgVersion.setFirmwareVersion(firmwareVersion.toString());
                StringBuffer mcuVersion = new StringBuffer();
                for (int i = 11; i >= 8; i--) {
                    mcuVersion.append(String.format("%02x", data.frame_content[i] & 0xFF).toUpperCase());
                }
                imgVersion.setMcu2_version(mcuVersion.toString());

                listener.onSetSucceed(imgVersion);
            }
        });
    }

    public void getBatteryInfo_Z4b(final OnValueListener<BatteryInfo_Z4B> listener) {
        // On success this passes an empty BatteryInfo_Z4B with no fields parsed from the reply;
        // otherwise it passes null.
        droneApi.getCommunication2().getBatterInfo((cmdId, data) -> listener.onValueUpdate(cmdId == 0 ? new BatteryInfo_Z4B() : null));
    }

    public void getBatteryInfo(final OnValueListener<BatteryInfo> listener) {
        if (droneApi == null || droneApi.getCommunication2() == null) {
            listener.onValueUpdate(null);
            return;
        }
        GduCommunication3 communication = droneApi.getCommunication2();
        communication.getBatterInfo(new SocketCallBack3() {
            @Override
            public void callBack(byte cmdId, GduFrame3 data) {
                if (cmdId == 0 && data != null && data.frameContent != null) {
                    BatteryInfo batteryInfo = new BatteryInfo();
                    // The version is read from offset 1 and the charge-cycle count from offset 7.
                    int parseInt = ByteUtilsLowBefore.byte2Int(data.frameContent, 1);
                    short charging = ByteUtilsLowBefore.byte2short(data.frameContent, 7);
                    String str = "";
                    if (data.frameContent.length > 10) {
                        // Byte 10 holds the SN length, and at most 9 bytes are copied from offset
                        // 11. The buffer has the declared length, so a length above 9 leaves
                        // trailing zero bytes. A byte of 0x80 or above is negative, and no SN is
                        // set.
                        int length = data.frameContent[10];
                        if (length >= 0) {
                            byte[] snByte = new byte[length];
                            int copyLength = Math.min(9, length);
                            // With length 8, the frame must hold at least 19 bytes, or the SN
                            // stays empty.
                            if (data.frameContent.length >= 11 + copyLength) {
                                System.arraycopy(data.frameContent, 11, snByte, 0, copyLength);
                                str = new String(snByte);
                            }
                        }
                    }
                    batteryInfo.setSn(str);
                    batteryInfo.setBatteryVersion(parseInt);
                    batteryInfo.setInflationNumber(charging);
                    // Remaining life in percent, truncated. For example, 60 cycles gives 80, 100
                    // cycles gives 66 (from 66.67), and 330 cycles gives -10.
                    batteryInfo.setBatteryLife((int) ((300 - charging) / 300d * 100d));
                    listener.onValueUpdate(batteryInfo);
                } else {
                    listener.onValueUpdate(null);
                }
            }
        });
    }

    public void getGimbalInfo(final OnGimbalInfoListener listener) {
        if (droneApi == null || droneApi.getCommunication2() == null) {
            listener.onGimbalInfoUpdate(null);
            return;
        }
        GduCommunication3 communication = droneApi.getCommunication2();
        communication.getGimbalInfo(new SocketCallBack() {
            @Override
            public void callBack(byte cmdId, GduFrame data) {
                // Only a 4-byte reply is parsed; any other reply never calls the listener.
                if (data != null && data.frame_content != null && data.frame_content.length == 4) {
                    String modelStr = "";
                    int modelDesc = ByteUtilsLowBefore.byte2short(data.frame_content, 2);
                    // Pads the model number to four digits. For example, 7 becomes "0007", 42
                    // becomes "0042" and 512 becomes "0512"; values of 1000 or more are used as
                    // they are.
                    if (modelDesc < 10) {
                        modelStr = "000".concat(modelDesc + "");
                    } else if (modelDesc < 100) {
                        modelStr = "00".concat(modelDesc + "");
                    } else if (modelDesc < 1000) {
                        modelStr = "0".concat(modelDesc + "");
                    } else {
                        modelStr = "".concat(modelDesc + "");
                    }
                    // Byte 0 goes through ByteFormatter, while byte 1 is appended as a signed
                    // decimal, so a byte of 3 adds "3".
                    GlobalVariable.sGimbalSN = "EGD4N1SG" + ByteFormatter.format(data.frame_content[0])
                            + data.frame_content[1] + modelStr;
                    listener.onGimbalInfoUpdate(buildGimbalInfo());
                }
            }
        });
    }

    /**
     * Angles are the global values divided by 100 with the remainder dropped, so 4530 becomes 45.
     * A missing camera status defaults to PREPARE_TAKE_PICTURE.
     */
    private GimbalInfo buildGimbalInfo() {
        GimbalInfo gimbalInfo = new GimbalInfo();
        gimbalInfo.setSn(GlobalVariable.sGimbalSN);
        gimbalInfo.setPitchAngle((short) (GlobalVariable.HolderPitch / 100));
        gimbalInfo.setRollAngle((short) (GlobalVariable.HolderRoll / 100));
        gimbalInfo.setYawAngle((short) (GlobalVariable.HolderYAW / 100));
        gimbalInfo.setVersion(GlobalVariable.gimbelVersion);
        gimbalInfo.setHadSD(GlobalVariable.insertSD);
        if (GlobalVariable.gimbalType != null) {
            gimbalInfo.setGimbalType(GlobalVariable.gimbalType.getKey());
        }
        if (GlobalVariable.sCameraStatus != null) {
            gimbalInfo.setStatus(GlobalVariable.sCameraStatus);
        } else {
            gimbalInfo.setStatus(CameraStatus.PREPARE_TAKE_PICTURE);
        }
        return gimbalInfo;
    }

    public PlanType getPlanType() {
        return GlobalVariable.planType;
    }

    public void setGduInfoListener(OnGduInfoListener listener) {
        // Rebuilds the list if the no-arg removeGduInfoListener set it to null.
        if (infoListeners == null) {
            infoListeners = new CopyOnWriteArrayList<>();
        }
        infoListeners.add(listener);
    }

    public void setOnLowBatteryReturnListener(OnLowBatteryReturnListener listener) {
        this.lowBatteryListener = listener;
    }

    public void removeGduInfoListener() {
        if (infoListeners == null) {
            return;
        }
        for (OnGduInfoListener l : infoListeners) {
            l = null;
        }
        infoListeners.clear();
        // notifyInfoUpdate checks for null, so updates are silently dropped until a listener is
        // added again.
        infoListeners = null;
    }

    public void removeGduInfoListener(OnGduInfoListener listener) {
        // Removes a single occurrence of the listener.
        if (infoListeners != null && infoListeners.contains(listener)) {
            infoListeners.remove(listener);
        }
    }

    public void onDestroy() {
        // Clears the listeners and drops the singleton, so the next getInstance builds a new
        // manager that registers its handlers again.
        removeGduInfoListener();
        if (instance != null) {
            instance = null;
        }
    }

    public DroneInfo getDroneInfo() {
        return this.droneInfo;
    }

    private SocketCallBack lowBatteryCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte cmdId, GduFrame data) {
            // In any of these global states, the request is dropped before the frame is examined.
            if (GlobalVariable.satellite_drone >= 50 || GlobalVariable.droneFlyState == 1 || GlobalVariable.backState == 2) {
                return;
            }
            if (data == null || data.frame_content == null || data.frame_content.length == 0) {
                return;
            }
            // Byte 0 is the return mode passed to either callback.
            byte returnMode = data.frame_content[0];
            if (lowBatteryListener == null) {
                return;
            }
            // A second byte equal to 1 selects onSmartBack. Any other value, or a one-byte frame,
            // selects onReciprocal.
            if (data.frame_content.length > 1 && data.frame_content[1] == 1) {
                lowBatteryListener.onSmartBack(returnMode);
            } else {
                lowBatteryListener.onReciprocal(returnMode);
            }
        }
    };

    private ComputeStickInfo parseComputeStickInfo(byte cmdId, GduFrame data) {
        // Non-zero cmdId or a missing payload gives null rather than a disconnected result.
        if (cmdId != 0 || data == null || data.frame_content == null) return null;
        ComputeStickInfo computeStickInfo = new ComputeStickInfo();
        // Needs more than 8 bytes and byte 1 equal to 1. The version joins decimal bytes, so 1,2
        // and 0,3 in bytes 5–8 give "12.03".
        if (data.frame_content.length > 8 && data.frame_content[1] == 1) {
            String major = data.frame_content[5] + "" + data.frame_content[6];
            String minor = data.frame_content[7] + "" + data.frame_content[8];
            computeStickInfo.setConnected(true);
            computeStickInfo.setVersion(major + "." + minor);
        } else {
            computeStickInfo.setConnected(false);
            computeStickInfo.setVersion("");
        }
        return computeStickInfo;
    }
}
