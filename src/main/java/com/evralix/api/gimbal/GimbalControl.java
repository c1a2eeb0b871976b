/*
 * Gimbal subclass that turns photo requests into two-byte takePhoto commands on the inherited
 * communication link. Each command method builds an anonymous SocketCallBack3 for the reply. That
 * callback maps error code 0 to listener.onSetSucceed(0) and any other code to
 * listener.onSetFailed(), so the caller learns the outcome only through its OnSettingListener.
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
import com.evralix.util.ByteUtilsLowBefore;

public class GimbalControl extends GimbalBase {
    public GimbalControl(GduCommunication3 communication) {
        super(communication);
    }
    @Override
    public void setEV(EvValue evValue, GduSettingManager.OnSettingListener callback) {
    }
    @Override
    public void setPhotoDpi(PhotoDpi photodpi, GduSettingManager.OnSettingListener callback) {
    }

    @Override
    public void setWB(WB_Value wb_value, GduSettingManager.OnSettingListener callback) {

    }

    @Override
    public void setISO(ISO_Value iso_value, GduSettingManager.OnSettingListener callback) {

    }

    @Override
    public void setVideoDpi(VideoDpi videoDpi, GduSettingManager.OnSettingListener callback) {

    }

    @Override
    public void setPreViewDpi(PreviewResolution previeDpi, GduSettingManager.OnSettingListener callback) {

    }

    @Override
    public void getCameraArgs(GduSettingManager.OnSettingListener callback) {

    }

    @Override
    public void adjustGimal(short yaw, short pitch) {

    }

    @Override
    public void stopGimal() {

    }

    @Override
    public void setGimbalPitchAngle(byte pitchAngle, GduControlManager.OnControlListener callback) {

    }

    @Override
    public void setGimbalYawAngle(short yawAngle, GduControlManager.OnControlListener callback) {
    }
    /**
     * Always sends the fixed byte pair 0x04, 0x00. A reply code of 0 becomes onSetSucceed(0),
     * while a code of 3, for example, becomes onSetFailed().
     */
    public void  setTakePicturePeriodTime(float time,GduSettingManager.OnSettingListener listener){
        communication.takePhoto((byte) 0x04, (byte) 0x00, new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 frames) {
                if (error == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });

    }
    /**
     * time_take and time become the two takePhoto bytes in that order, and the reply is reported
     * to the listener by the same error-code rule as the other photo commands.
     */
    public void  sendPhotoCommand(byte   time_take,byte  time,byte  count,GduSettingManager.OnSettingListener listener){
        communication.takePhoto(time_take, time, new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 frames) {
                if (error == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });

    }
    /**
     * Sends 0xFF followed by 0x00, the same two-byte form used by the other photo commands.
     */
    public void  stopPicture(GduSettingManager.OnSettingListener listener){
        communication.takePhoto((byte)0xFF, (byte) 0x00, new SocketCallBack3() {
            @Override
            public void callBack(byte error, GduFrame3 frames) {
                if (error == 0) {
                    listener.onSetSucceed(0);
                } else {
                    listener.onSetFailed();
                }
            }
        });

    }

    public void  encodeShortParam(short params ,GduSettingManager.OnSettingListener listener){
         ByteUtilsLowBefore.short2byte(params);
    }
}
