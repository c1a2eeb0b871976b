/*
 * Camera settings and photo commands for this gimbal, sent through the inherited communication
 * link with results arriving inside SocketCallBack3 callbacks. getCameraArgs decodes the reply
 * bytes into a GimbalBean through the inherited paramManager index lookups and hands the bean to
 * the listener itself. The other requests pass their result code, frame and listener to the
 * inherited notifySetResult.
 */
package com.evralix.api.gimbal;

import com.evralix.api.GduSettingManager;
import com.evralix.api._enum.EvValue_o2;
import com.evralix.drone.GduSD;
import com.evralix.drone.PreviewResolution;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;

public class Gimbalo2 extends GimbalBase {
    public Gimbalo2(GduCommunication3 communication) {
        super(communication);
    }

    @Override
    public void setPreViewDpi(PreviewResolution previeDpi, GduSettingManager.OnSettingListener callback) {

    }

    /**
     * The reply is read by position. Bytes 1 to 5 are the EV, white balance, ISO, video and
     * preview indexes, bytes 6-7 and 8-9 are the card amounts, and byte 10 is the photo resolution
     * index.
     */
    @Override
    public void getCameraArgs(GduSettingManager.OnSettingListener callback) {
        communication.getCameraArgs(new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 frames) {
                if (error == 0) {
                    GimbalBean gimbalbean = new GimbalBean();
                    // Index 10 is the last byte read, so at least 11 bytes are needed. With
                    // missing or shorter content, no field is set, but the success callback still
                    // receives a new, unfilled GimbalBean.
                    if (frames.frameContent != null && frames.frameContent.length > 10) {
                        gimbalbean.setEvValue(paramManager.getEV_o2Byindex(frames.frameContent[1]));
                        gimbalbean.setWb_value(paramManager.getWB_ValueByIndex(frames.frameContent[2]));
                        gimbalbean.setIso_value(paramManager.getISOByIndex(frames.frameContent[3]));
                        gimbalbean.setVideoDpi(paramManager.getVideoDpiByIndex(frames.frameContent[4]));
                        gimbalbean.setPreViewDpi(paramManager.getPreVeiwByIndex(frames.frameContent[5]));
                        GduSD gduSD = new GduSD();
                        // Each two-byte value, read from offset 6 for the total and offset 8 for
                        // the used amount, is multiplied by ten. A decoded 250 therefore gives
                        // 2500.
                        int totalSD = (int) (10 * DataUtil.byte2short(frames.frameContent, 6));
                        int usedSD = (int) (10 * DataUtil.byte2short(frames.frameContent, 8));
                        gduSD.setTotalCardSum(totalSD);
                        gduSD.setUsedCardSum(usedSD);
                        gimbalbean.setGduSD(gduSD);
                        gimbalbean.setPhotoDpi(paramManager.getPhotoDpiByIndex(frames.frameContent[10]));
                    }

                    // A null callback is allowed on both paths, and the result is then discarded.
                    if (callback != null) {
                        callback.onSetSucceed(gimbalbean);
                    }
                } else {
                    if (callback != null) {
                        callback.onSetFailed();
                    }
                }
            }
        });
    }

    public void setEV_o2(EvValue_o2 evValue, GduSettingManager.OnSettingListener callback) {
        evValue.getIndex();
        // The enum index is cast to byte, so only its low eight bits reach the command.
        communication.setCameraEV((byte) evValue.getIndex(), new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 gduFrame3) {
                notifySetResult(result, gduFrame3, callback);
            }
        });
    }

    public void takePhoto_Scale(GduSettingManager.OnSettingListener callback) {
        // The request takes no argument, and its reply goes straight to notifySetResult with the
        // listener.
        communication.changeScalePhotosALG(new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 frames) {
                notifySetResult(error, frames, callback);
            }
        });
    }

    public void takePhoto_continuous(byte continuousTime, GduSettingManager.OnSettingListener callback) {
        // Sends 0x01 followed by continuousTime as the two takePhoto bytes. The reply is passed
        // unchanged to notifySetResult.
        communication.takePhoto((byte) 0x01, continuousTime, new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 frames) {
                notifySetResult(error, frames, callback);
            }
        });
    }
}
