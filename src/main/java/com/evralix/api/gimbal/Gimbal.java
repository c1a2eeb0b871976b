/*
 * Sends camera and gimbal commands over a GduCommunication3 link and turns each asynchronous reply
 * into a listener call. The setting methods send an enum's index and pass the reply to
 * notifySetResult. getCameraArgs decodes one reply frame into a GimbalBean and also updates the
 * global photo/video state. The angle methods check the requested angle against limits chosen by
 * GlobalVariable.gimbalType before sendYawPitch sends it. Each command method sends nothing when
 * no link was given.
 */
package com.evralix.api.gimbal;

import android.os.Handler;
import android.os.Message;

import com.evralix.CameraStatus;
import com.evralix.api.GduControlManager;
import com.evralix.api.GduSettingManager;
import com.evralix.api._enum.EvValue;
import com.evralix.api._enum.ISO_Value;
import com.evralix.api._enum.PhotoDpi;
import com.evralix.api._enum.VideoDpi;
import com.evralix.api._enum.WB_Value;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GduSD;
import com.evralix.drone.PreviewResolution;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.RonLog;

public class Gimbal {
    protected static final int CMD_START = 1;
    protected static final int CMD_STOP = 2;
    protected static final int CMD_RESET = 3;
    protected static final int CMD_QUERY = 4;

    protected GduCommunication3 communication;
    /**
     * Translates the reply bytes read in getCameraArgs back into enum values.
     */
    protected GimbalParamManager paramManager;
    protected Handler handler;

    public Gimbal(GduCommunication3 communication) {
        this.communication = communication;
        paramManager = new GimbalParamManager();
        initHandler();
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so a Gimbal must be
     * created on a thread that has one. Every message is forwarded to handleMessage2.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                handleMessage2(msg);
            }
        };
    }

    /**
     * Pitch travels as the first value and yaw as the second; 0x7f for pitch and 1000 for yaw
     * leave that axis as it is.
     */
    private void sendYawPitch(byte type, short angle, final GduControlManager.OnControlListener listener) {
        if (communication == null) return;
        // Reply code 0 reaches onControlSucceed(0), and any other code is passed to
        // onControlFailed unchanged. The listener is used without a null check when the reply
        // arrives, so callers must supply one.
        communication.setHolderAngle(type, angle, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                if (result == 0) {
                    listener.onControlSucceed(0);
                } else {
                    listener.onControlFailed(result);
                }
            }
        });
    }

    /**
     * This protected hook is empty here, so messages posted to handler have no effect unless a
     * subclass overrides it.
     */
    protected void handleMessage2(Message msg) {

    }

    /**
     * Reports success only when the reply code is 0 and a frame came back, and always with the
     * value 0. A null listener means the reply is dropped. Calls are synchronized on this Gimbal,
     * so replies passing through here reach listeners one at a time.
     */
    synchronized protected void notifySetResult(byte ret, GduFrame3 frame, GduSettingManager.OnSettingListener listener) {
        if (listener == null) {
            return;
        }
        if (ret == 0 && frame != null) {
            listener.onSetSucceed(0);
        } else {
            listener.onSetFailed();
        }
    }

    public void setVideoDpi(final VideoDpi videoDpi, final GduSettingManager.OnSettingListener listener) {
        // With no link the method returns silently and the listener is never told.
        if (communication == null) {
            return;
        }
        // The index goes out as an int, whereas the photo, EV, WB and ISO setters cast theirs to a
        // byte.
        communication.setRecordResolution(videoDpi.getIndex(), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                notifySetResult(result, gduFrame3, listener);
            }
        });
    }

    public void setPreViewDpi(PreviewResolution previewResolution, final GduSettingManager.OnSettingListener listener) {
        if (communication == null) {
            return;
        }
        // Reports failure without sending any command, and only when a link exists.
        if (listener != null) listener.onSetFailed();
    }

    public void setPhotoDpi(final PhotoDpi photoDpi, final GduSettingManager.OnSettingListener listener) {
        if (communication == null) return;
        communication.setPhotoSize((byte) photoDpi.getIndex(), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                notifySetResult(result, gduFrame3, listener);
            }
        });

    }

    public void getCameraArgs(final GduSettingManager.OnSettingListener listener) {
        if (communication == null) {
            return;
        }
        // Reply content: [1] ev, [2] wb, [3] iso, [4] video size, [5] preview size,
        // [6..7] total SD space and [8..9] used SD space (x10), [10] photo size,
        // [11] 0 = photo mode, otherwise video mode
        communication.getCameraArgs(new SocketCallBack3() {
            @Override
            public void callBack(byte ret, GduFrame3 gduFrame3) {
                if (ret == 0) {
                    GimbalBean bean = new GimbalBean();
                    // The bean is filled only when the content reaches index 10. A shorter reply
                    // is still passed to onSetSucceed, with every field of the bean left null.
                    if (gduFrame3.frameContent != null && gduFrame3.frameContent.length > 10) {
                        byte evByte = gduFrame3.frameContent[1];
                        Object evValue = paramManager.getEVByindex(evByte);
                        bean.setEvValue(evValue);

                        WB_Value wb_value = paramManager.getWB_ValueByIndex(gduFrame3.frameContent[2]);
                        bean.setWb_value(wb_value);

                        ISO_Value iso_value = paramManager.getISOByIndex(gduFrame3.frameContent[3]);
                        bean.setIso_value(iso_value);

                        VideoDpi videoDpi = paramManager.getVideoDpiByIndex(gduFrame3.frameContent[4]);
                        bean.setVideoDpi(videoDpi);

                        PreviewResolution preViewDpi = paramManager.getPreVeiwByIndex(gduFrame3.frameContent[5]);
                        bean.setPreViewDpi(preViewDpi);

                        GduSD gduSD = new GduSD();
                        // SD sizes are two-byte values at offsets 6 and 8, multiplied by 10; for
                        // example, a decoded 3200 is stored as 32000.
                        gduSD.setTotalCardSum(DataUtil.byte2short(gduFrame3.frameContent, 6) * 10);
                        gduSD.setUsedCardSum(DataUtil.byte2short(gduFrame3.frameContent, 8) * 10);
                        bean.setGduSD(gduSD);

                        PhotoDpi photoDpi = paramManager.getPhotoDpiByIndex(gduFrame3.frameContent[10]);
                        bean.setPhotoDpi(photoDpi);
                    }

                    if (listener != null) {
                        listener.onSetSucceed(bean);
                    }

                    // The mode flag at index 11 is read after the listener has run, so the
                    // listener still sees the previous isPhoto and sCameraStatus. Replies of 11
                    // bytes or fewer leave both unchanged.
                    if (gduFrame3.frameContent == null || gduFrame3.frameContent.length <= 11) return;
                    int tag = gduFrame3.frameContent[11];
                    // The byte is signed, so any nonzero value, including 0x80 to 0xFF, selects
                    // video mode.
                    if (tag == 0) {
                        GlobalVariable.isPhoto = true;
                        GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
                    } else {
                        GlobalVariable.isPhoto = false;
                        GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
                    }

                } else {
                    if (listener != null) {
                        listener.onSetFailed();
                    }
                }
            }
        });
    }

    public void setEV(final EvValue value, final GduSettingManager.OnSettingListener listener) {
        value.getIndex();
        if (communication == null) {
            return;
        }
        communication.setCameraEV((byte) value.getIndex(), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                notifySetResult(result, gduFrame3, listener);
            }
        });
    }

    public void setWB(WB_Value wb, final GduSettingManager.OnSettingListener listener) {
        wb.getIndex();
        if (communication == null) {
            return;
        }
        communication.setCameraWB((byte) wb.getIndex(), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                notifySetResult(result, gduFrame3, listener);
            }
        });
    }

    public void setISO(ISO_Value isoValue, final GduSettingManager.OnSettingListener listener) {
        isoValue.getIndex();
        if (communication == null) {
            return;
        }
        communication.setCameraISO((byte) isoValue.getIndex(), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                notifySetResult(result, gduFrame3, listener);
            }
        });
    }

    public void adjustGimal(short dataLR, short dataUD) {
        // Both values are clamped to 1..255 before the byte cast, and 255 becomes 0xFF, which Java
        // reads as -1. For example, 300 and 0 go out as 0xFF and 0x01.
        if (dataLR > 255) {
            dataLR = 255;
        } else if (dataLR < 1) {
            dataLR = 1;
        }
        if (dataUD > 255) {
            dataUD = 255;
        } else if (dataUD < 1) {
            dataUD = 1;
        }
        RonLog.LogE("adjustGimal:" + dataLR + ",yaw:" + dataUD);
        if (communication == null) return;
        communication.beginControlHolder((byte) 0, (byte) dataLR, (byte) dataUD);
    }

    public void stopGimal() {
        if (communication == null) return;
        communication.stopControlHolder();
    }

    public void setGimbalYawAngle(short angle, final GduControlManager.OnControlListener listener) {
        boolean isBetween = false;
        // Gimbal types without a case here leave isBetween false, so they always fail with 521.
        switch (GlobalVariable.gimbalType) {
            case ByrdT_4k:
            {
                isBetween = (angle >= -30 && angle <= 30);
            }
            break;
            case ByrdT_10X_Zoom:
            {
                isBetween = (angle >= -25 && angle <= 25);
            }
            break;

            case ByrdT_30X_Zoom:
            {
                isBetween = (angle >= -270 && angle <= 270);
            }
            break;
            case ByrdT_GTIR800:
            {
                isBetween = (angle >= -180 && angle <= 180);
            }
            break;

        }
        if (isBetween) {
            // Pitch byte 0x7f keeps pitch while yaw is applied. For example, a 10X zoom gimbal
            // accepts 25 but rejects 30 with 521 before anything is sent.
            byte type = (byte) 0x7f;
            sendYawPitch(type, angle, listener);
        } else {
            // The 521 failure is reported even when there is no link, and the listener must not be
            // null.
            listener.onControlFailed(521);
        }
    }

    public void setGimbalPitchAngle(byte angleJD, final GduControlManager.OnControlListener listener) {
        boolean isBetween = false;
        // Unlike the yaw method, gimbal types not listed here fall back to the 4K limits of -80 to
        // 20.
        switch (GlobalVariable.gimbalType) {
            case ByrdT_4k          :{
                isBetween = (angleJD >= -80 && angleJD <= 20);
            } break;
            case ByrdT_10X_Zoom    :{
                isBetween = (angleJD >= -90 && angleJD <= 20);
            } break;

            case ByrdT_30X_Zoom    :{
                isBetween = (angleJD >= -120 && angleJD <= 30);
            } break;
            case ByrdT_GTIR800     :{
                isBetween = (angleJD >= -90 && angleJD <= 30);
            } break;

            default:{
                isBetween = (angleJD >= -80 && angleJD <= 20);
            } break;
        }

        if (isBetween) {
            byte type = angleJD;
            // The pitch goes out as the first byte, with yaw 1000 so that yaw stays put. Every
            // accepted upper limit is at most 30, so the 0x7f keep-pitch marker can never be sent
            // from here.
            sendYawPitch(type, (short) 1000, listener);
        } else {
            listener.onControlFailed(521);
        }
    }

}
