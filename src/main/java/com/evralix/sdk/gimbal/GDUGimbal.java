/*
 * Bridges a drone gimbal to the socket layer. A CE-socket listener tracks connectivity and pushes
 * attitude snapshots to the state callback. Request methods send commands through the shared
 * communication object and turn reply codes into callback results: zero means success, and most
 * other outcomes become COMMON_TIMEOUT. Two calibration flags are updated by a cyclic listener
 * that is registered only when startCalibration runs, and reportState copies them into each
 * update. Attitude, gimbal type and serial number live in GlobalVariable, which the listener reads
 * and the serial-number parsers write.
 */
package com.evralix.sdk.gimbal;

import android.util.Log;

import com.evralix.camera.SettingsDefinitions;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.GimbalType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.gdusocket.ce.IGduSocket;
import com.evralix.gimbal.Attitude;
import com.evralix.gimbal.GimbalState;
import com.evralix.gimbal.Rotation;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.GimbalUtil;
import com.evralix.util.logs.RonLog2FileApi;

import java.util.ArrayList;
import java.util.List;

public class GDUGimbal extends BaseComponent {

    /**
     * Set by setStateCallback and cleared by destroy; while null, received socket data only
     * updates connectivity.
     */
    private GimbalState.Callback stateCallback;
    /**
     * Both calibration flags start false and change only when the calibration listener receives a
     * status frame.
     */
    private boolean calibrating;
    private boolean calibrationSuccessful;

    /**
     * Fetched once when the object is constructed; some methods check it for null and others call
     * it directly.
     */
    private GduCommunication3 communication = GduSocketManager.getInstance().getCommunication();

    private GduCESocket3 ceSocket;

    public GDUGimbal() {
        ceSocket = GduSocketManager.getInstance().getGduCESocket();
        // Non-null data means the gimbal is alive, and null data means it is lost.
        ceSocket.setGimbalReceivedListener(new IGduSocket.OnDataReceivedListener() {
            @Override
            public void onDataReceived(Object data) {
                if (data != null) {
                    // The listener is notified only on the change from disconnected to connected,
                    // not on every frame.
                    if (!isConnected) {
                        isConnected = true;
                        if (mComponentListener != null) {
                            mComponentListener.onConnectivityChange(isConnected);
                        }
                    }
                    if (stateCallback != null) {
                        reportState();
                    }
                } else {
                    // Unlike the connect path, this notifies on every null delivery, even when the
                    // gimbal is already disconnected.
                    isConnected = false;
                    if (mComponentListener != null) {
                        mComponentListener.onConnectivityChange(isConnected);
                    }
                }
            }
        });
    }

    /**
     * Callers must check that stateCallback is non-null first. Attitude is read from the globals
     * in pitch, roll, yaw order, in hundredths of a degree.
     */
    private void reportState() {
        GimbalState state = new GimbalState();
        // Dividing by 100.0 keeps the fraction, so a pitch of -4550 becomes -45.5 degrees.
        state.setAttitudeInDegrees(new Attitude(GlobalVariable.HolderPitch / 100.0, GlobalVariable.HolderRoll / 100.0, GlobalVariable.HolderYAW / 100.0));
        state.setCalibrating(calibrating);
        state.setCalibrationSuccessful(calibrationSuccessful);
        stateCallback.onUpdate(state);
    }

    // Listens for the periodic calibration status reports of the gimbal
    private void registerCalibrationCallback() {
        // startCalibration calls this each time a calibration starts.
        communication.addCycleACKCB(33554451, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 frame) {
                // Frames with missing or empty content leave both flags unchanged.
                if (frame != null && frame.frameContent != null && frame.frameContent.length > 0) {
                    byte type = frame.frameContent[0];
                    // Status 1 means in progress, 2 means succeeded, and 3 or 4 mean ended without
                    // success; any other value leaves the flags as they were.
                    if (type == 1) {
                        calibrating = true;
                        calibrationSuccessful = false;
                    } else if (type == 2) {
                        calibrating = false;
                        calibrationSuccessful = true;
                    } else if (type == 3 || type == 4) {
                        calibrating = false;
                        calibrationSuccessful = false;
                    }
                }
            }
        });
    }

    /**
     * Bytes 2 to 4 are printed as signed decimals, so content ending in 1, 2, 7 gives "1.2.7". A
     * non-zero code or fewer than five bytes returns null, which getFirmwareVersion reports as
     * COMMON_TIMEOUT.
     */
    private String parseFirmwareVersion(byte code, GduFrame3 frame) {
        if (code == 0 && frame != null && frame.frameContent != null && frame.frameContent.length >= 5) {
            return frame.frameContent[2] + "." + frame.frameContent[3] + "." + frame.frameContent[4];
        }
        return null;
    }

    /**
     * On failure this returns an empty string rather than null, so getGimbalSN still calls
     * onSuccess, with "", and the global serial is cleared.
     */
    private String parseSerialNumber(byte code, GduFrame3 frame) {
        int failed = code != 0 || frame == null || frame.frameContent == null || frame.frameContent.length < 5
                ? 1 : 0;
        String sn = null;
        if (failed != 0) {
            sn = "";
            GlobalVariable.sGimbalSN = "";
        } else {
            // The whole payload is decoded with the platform default charset and trimmed. If it
            // contains neither marker and has at least 17 characters, it is cut to its first 17
            // characters.
            sn = new String(frame.frameContent).trim();
            if (!sn.contains("GDU") && !sn.contains("HFZN") && sn.length() >= 17) sn = sn.substring(0, 17);
            GlobalVariable.sGimbalSN = sn;
        }
        return sn;
    }

    private String parseLegacySerialNumber(byte code, GduFrame3 frame) {
        // Byte 4 becomes the code and the short read from offset 5 becomes the id.
        if (code == 0 && frame != null && frame.frameContent != null) {
            return buildSerialNumber(frame.frameContent[4],
                    ByteUtilsLowBefore.byte2short(frame.frameContent, 5));
        }
        return null;
    }

    /**
     * Pads the id to four digits, so 7 becomes "0007" and 42 becomes "0042". Any id below 10,
     * including a negative one, takes three zeros, so -5 becomes "000-5". The code byte is
     * appended in decimal. The result is also stored in GlobalVariable.sGimbalSN.
     */
    private String buildSerialNumber(byte code, short id) {
        String idStr = "";
        if (id < 10) idStr = "000" + id;
        else if (id < 100) idStr = "00" + id;
        else if (id < 1000) idStr = "0" + id;
        else idStr = "" + id;

        // For this gimbal type the serial is null, so getGimbalSN reports COMMON_TIMEOUT.
        if (GlobalVariable.gimbalType.getKey() == GimbalType.ByrdT_None_Zoom.getKey()) {
            GlobalVariable.sGimbalSN = null;
        } else {
            String gimbalName = GimbalUtil.getGimbalTypeNameNew(GlobalVariable.gimbalType);
            GlobalVariable.sGimbalSN = "EGD4N1SG" + gimbalName + code + idStr;
        }
        return GlobalVariable.sGimbalSN;
    }

    public void setStateCallback(GimbalState.Callback callback) {
        this.stateCallback = callback;
    }

    /**
     * Registers the status listener before sending the check command with argument 1. The callback
     * only reports whether the command was acknowledged, and calibration progress arrives through
     * the state callback. The callback must be non-null because it is invoked without a check.
     */
    public void startCalibration(final CommonCallbacks.CompletionCallback callback) {
        registerCalibrationCallback();
        communication.setCloundCheck((byte) 1, new SocketCallBack3() {
            @Override
            public void callBack(byte code, GduFrame3 frame) {
                if (code == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    @Override
    public void getFirmwareVersion(final CommonCallbacks.CompletionCallbackWith<String> callback) {
        // With a null callback, no request is sent.
        if(communication != null && callback != null) {
            communication.getGimbalVersion((code, frame) -> {
                String version = parseFirmwareVersion(code, frame);
                if (version != null) {
                    callback.onSuccess(version);
                } else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            });
        }
    }

    public void getGimbalSN(final CommonCallbacks.CompletionCallbackWith<String> callback) {
        // Chooses between the newer serial-number command and the combined serial-and-version
        // command. Each reply has its own parser.
        if (GimbalUtil.isUseGetSNNewCmdGimbal()) {
            communication.getGimbalSNNew((code, frame) -> {
                String sn = parseSerialNumber(code, frame);
                if (callback != null && sn != null) callback.onSuccess(sn);
                else if (callback != null) callback.onFailure(GDUError.COMMON_TIMEOUT);
            });
        } else {
            communication.getGimbalSNAndVersion(new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 frame) {
                    String sn = parseLegacySerialNumber(code, frame);
                    if (callback != null && sn != null) callback.onSuccess(sn);
                    else if (callback != null) callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            });
        }
    }

    /**
     * The reply to the centering command is ignored. Success is reported right after sending,
     * before the gimbal answers.
     */
    public void reset(final CommonCallbacks.CompletionCallback callback) {
        if (callback != null && communication != null) {
            communication.holderBack2Center(new SocketCallBack3() {
                @Override
                public void callBack(byte code, GduFrame3 frame) {
                }
            });
            callback.onResult(null);
        }
    }

    public void rotate(Rotation rotation, final CommonCallbacks.CompletionCallback callback) {
        // If rotation, callback or communication is null, nothing is sent and the callback is
        // never called.
        if (rotation != null && callback != null && communication != null) {
            switch (rotation.getMode()) {
                case ABSOLUTE_ANGLE:
                    // The absolute angles are narrowed straight to short, so any fraction is
                    // dropped.
                    short pitch = (short) rotation.getPitch();
                    short yaw = (short) rotation.getYaw();
                    communication.setHolderAngle(pitch, yaw, new SocketCallBack3() {
                        @Override
                        public void callBack(byte code, GduFrame3 frame) {
                            if (code == 0) {
                                callback.onResult(null);
                            } else {
                                callback.onResult(GDUError.COMMON_TIMEOUT);
                            }
                        }
                    });
                    break;
                case RELATIVE_ANGLE:
                    short relativePitch, relativeYaw;
                    boolean clamped = false;
                    // A value of 1000 is sent as it is, without adding the current angle and
                    // without clamping.
                    if (rotation.getPitch() == 1000) {
                        relativePitch = 1000;
                    } else {
                        // The current pitch, in hundredths of a degree, is divided by 100 and the
                        // requested delta is added. For example, a current pitch of -4500 gives
                        // -45, and a delta of -60 then gives -105, which is clamped to -90.
                        relativePitch = (short) (int) (GlobalVariable.HolderPitch / 100 + rotation.getPitch());
                        // The pitch is clamped to -90..30. On clamping, the clamped angle is still
                        // sent, and a successful reply is reported as COMMON_PARAM_ILLEGAL.
                        if (relativePitch > 30 || relativePitch < -90) {
                            if (relativePitch > 30) {
                                relativePitch = 30;
                            }
                            if (relativePitch < -90) {
                                relativePitch = -90;
                            }
                            clamped = true;
                        }
                    }
                    if (rotation.getYaw() == 1000) {
                        relativeYaw = 1000;
                    } else {
                        // Yaw works the same way within -180..180. A current yaw of 17000 gives
                        // 170, and a delta of +30 gives 200, which is clamped to 180 and marks the
                        // request as clamped.
                        relativeYaw = (short) (int) (GlobalVariable.HolderYAW / 100 + rotation.getYaw());
                        if (relativeYaw > 180 || relativeYaw < -180) {
                            if (relativeYaw > 180) {
                                relativeYaw = 180;
                            }
                            if (relativeYaw < -180) {
                                relativeYaw = -180;
                            }
                            clamped = true;
                        }
                    }
                    RonLog2FileApi.getSingle().saveData("rotate  pitch = " + relativePitch + ",yaw = " + relativeYaw);
                    Log.d("rotate", "pitch = " + relativePitch + ",yaw = " + relativeYaw);
                    // The flag is copied to a final local so the anonymous callback can read it.
                    final boolean wasClamped = clamped;
                    communication.setHolderAngle(relativePitch, relativeYaw, new SocketCallBack3() {
                        @Override
                        public void callBack(byte code, GduFrame3 frame) {
                            RonLog2FileApi.getSingle().saveData("rotate code = " + code);
                            if (code == 0) {
                                callback.onResult(wasClamped ? GDUError.COMMON_PARAM_ILLEGAL : null);
                            } else {
                                callback.onResult(GDUError.COMMON_TIMEOUT);
                            }
                        }
                    });
                    break;
            }
        }
    }

    public void setGimbalDown(CommonCallbacks.CompletionCallback callback) {
        // The pitch command is sent with no reply handler.
        communication.setGimbalPitchAngle((byte) -90, null);
        // Success is reported at once while a connection state is present. With Conn_None, the
        // callback is never invoked.
        if(GlobalVariable.connStateEnum != ConnStateEnum.Conn_None) {
            if(callback != null ) callback.onResult(null);
        }

    }

    public GimbalType getGimbalType() {
        return GlobalVariable.gimbalType;
    }

    /**
     * Obtain the display mode supported by the current pan / tilt
     * @return Display mode list
     */
    public List<SettingsDefinitions.DisplayMode> getSupportDisplayMode() {
        // Gimbal types not listed fall through to default and get an empty list.
        List<SettingsDefinitions.DisplayMode> modeList = new ArrayList<>();
        switch (GlobalVariable.gimbalType) {
            case GIMBAL_FOUR_LIGHT:
            case GIMBAL_FOUR_LIGHT_NEW:
            case GIMBAL_MICRO_FOUR_LIGHT:
            case GIMBAL_PDL_S220:
            case GIMBAL_PDL_S220PRO_SX_FOUR_LIGHT:
                modeList.add(SettingsDefinitions.DisplayMode.WAL);
                modeList.add(SettingsDefinitions.DisplayMode.ZL);
                modeList.add(SettingsDefinitions.DisplayMode.THERMAL_ONLY);
                modeList.add(SettingsDefinitions.DisplayMode.PIP);
                break;
            case GIMBAL_PDL_S220PRO_FOUR_LIGHT:
            case GIMBAL_PDL_S220PRO_IR640_FOUR_LIGHT:
            case GIMBAL_PTL_S220_IR640:
            case GIMBAL_PWG01:
                modeList.add(SettingsDefinitions.DisplayMode.WAL);
                modeList.add(SettingsDefinitions.DisplayMode.ZL);
                modeList.add(SettingsDefinitions.DisplayMode.THERMAL_ONLY);
                break;
            case GIMBAL_PQL02_SE:
            case GIMBAL_PDL_S200:
            case GIMBAL_PDL_S200_IR640:
                modeList.add(SettingsDefinitions.DisplayMode.WAL);
                modeList.add(SettingsDefinitions.DisplayMode.ZL);
                break;
            case ByrT_6k:
            case GIMBAL_8KC:
                modeList.add(SettingsDefinitions.DisplayMode.VISUAL_ONLY);
                break;
            case Small_Double_Light:
            case GIMBAL_PDL_1kC:
            case ByrT_IR_1K:
                modeList.add(SettingsDefinitions.DisplayMode.VISUAL_ONLY);
                modeList.add(SettingsDefinitions.DisplayMode.THERMAL_ONLY);
                modeList.add(SettingsDefinitions.DisplayMode.PIP);
                break;
            default:
                break;
        }
        return modeList;
    }

    @Override
    protected void destroy() {
        // Only the references are dropped; the socket listener stays registered, and the null
        // check on stateCallback stops further state reports.
        mComponentListener = null;
        stateCallback = null;
    }

    @Override
    public void setComponentListener(BaseComponent.ComponentListener listener) {
        this.mComponentListener = listener;
    }

}
