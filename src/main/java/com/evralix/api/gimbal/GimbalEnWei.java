/*
 * Gimbal variant whose photo commands go through communication.takePhoto with a mode byte and a
 * second byte. Each reply becomes onSetSucceed(0) for code 0 and onSetFailed otherwise. The
 * camera-setting and gimbal-movement overrides, and the open, close and time methods, have empty
 * bodies, so on this class they send nothing and never call their listeners. None of the photo
 * methods checks for a missing link, so communication must be set and a listener supplied.
 */
package com.evralix.api.gimbal;

import com.evralix.api.GduControlManager;
import com.evralix.api.GduSettingManager;
import com.evralix.api._enum.EvValue;
import com.evralix.api._enum.ISO_Value;
import com.evralix.api._enum.PhotoDpi;
import com.evralix.api._enum.VideoDpi;
import com.evralix.api._enum.WB_Value;
import com.evralix.drone.PreviewResolution;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;

public class GimbalEnWei extends GimbalBase {
    public GimbalEnWei(GduCommunication3 communication) {
        super(communication);
    }

    public void openGimbal(GduSettingManager.OnSettingListener listener) {

    }

    public void closeGimbal(GduSettingManager.OnSettingListener listener) {

    }

    public void openGimbalFPV(GduSettingManager.OnSettingListener listener) {

    }

    public void closeGimbalFPV(GduSettingManager.OnSettingListener listener) {

    }

    public void setGimbalTime(GduSettingManager.OnSettingListener listener) {

    }

    /**
     * This override is empty, so the photo size is not sent and the listener is never called.
     */
    @Override
    public void setPhotoDpi(PhotoDpi photoDpi, GduSettingManager.OnSettingListener listener) {

    }

    /**
     * Sends mode byte 4 with a zero second byte. The listener is called without a null check when
     * the reply arrives.
     */
    public void setTakePicturePeriodTime(float time, final GduSettingManager.OnSettingListener listener) {
        communication.takePhoto((byte) 4, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                if (result == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });

    }

    /**
     * 单次拍照
     */
    public void takeSinglePicture(final GduSettingManager.OnSettingListener listener) {
        // Sends mode byte 0 with a zero second byte; the other fixed photo methods differ only in
        // the mode byte.
        communication.takePhoto((byte) 0, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                if (result == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    public void takePicture(final GduSettingManager.OnSettingListener listener) {
        // Same as takeSinglePicture but with mode byte 1.
        communication.takePhoto((byte) 1, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                if (result == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    public void takePicture(byte mode, byte[] bits, byte times, final GduSettingManager.OnSettingListener listener) {
        // The caller picks the mode byte, and DataUtil.bit2Byte packs the bit array into the
        // second byte. This is the only method here where that byte is not zero.
        byte value = DataUtil.bit2Byte(bits);
        communication.takePhoto(mode, value, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                if (result == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    public void stopPicture(final GduSettingManager.OnSettingListener listener) {// 结束拍照
        // 0xff is held as the signed byte -1 but goes out with the same bit pattern.
        byte photoStatus = (byte) 0xff;
        communication.takePhoto(photoStatus, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                if (result == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });
    }

    /**
     * These setting overrides are empty, so getCameraArgs on this class never delivers a
     * GimbalBean and never reports failure.
     */
    @Override
    public void setVideoDpi(VideoDpi dpi, GduSettingManager.OnSettingListener listener) {

    }

    @Override
    public void setPreViewDpi(PreviewResolution previewResolution, GduSettingManager.OnSettingListener listener) {

    }

    @Override
    public void getCameraArgs(GduSettingManager.OnSettingListener listener) {

    }

    @Override
    public void setEV(EvValue evvalue, GduSettingManager.OnSettingListener listener) {

    }

    @Override
    public void setWB(WB_Value wb_value, GduSettingManager.OnSettingListener listener) {

    }

    @Override
    public void setISO(ISO_Value iso_value, GduSettingManager.OnSettingListener listener) {

    }

    /**
     * Empty, so stick input and stop requests have no effect on this gimbal type.
     */
    @Override
    public void adjustGimal(short dataLR, short data) {

    }

    @Override
    public void stopGimal() {

    }

    /**
     * The empty angle overrides skip Gimbal's range checks and its 521 failure as well as the
     * command itself.
     */
    @Override
    public void setGimbalPitchAngle(byte angle, GduControlManager.OnControlListener listener) {

    }

    @Override
    public void setGimbalYawAngle(short angle, GduControlManager.OnControlListener listener) {

    }
}
