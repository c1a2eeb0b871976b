/*
 * Turns SDK stick input (FlightControlData) into remote-control commands on a GduCommunication3
 * link, gated by a local enable flag and the current flight state. sendControlData first calls
 * isRcControlAvailable, which needs setSdkControlEnabled(true), GlobalVariable.flyMode == 1 and no
 * follow-me or hotpoint task running. Only then does sendRcControlRodValue clamp the four axes and
 * map them to values around 1500. Both send paths act only in the BODY coordinate system, which is
 * the default. A separate speed path sends horizontal, vertical and yaw speeds, and re-sends each
 * axis's enable command at most once a second.
 */
package com.evralix.sdk.flightcontroller.stick;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.flightcontroller.FlightControlData;
import com.evralix.flightcontroller.FlightCoordinateSystem;
import com.evralix.flightcontroller.RollPitchControlMode;
import com.evralix.flightcontroller.VerticalControlMode;
import com.evralix.flightcontroller.YawControlMode;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.sdk.util.CommonCallbacks;

public class StickController {

    /**
     * With any other system, sendRcControlRodValue sends nothing and the completion callback is
     * never called.
     */
    private FlightCoordinateSystem coordinateSystem = FlightCoordinateSystem.BODY; //飞行器坐标系
    private RollPitchControlMode rollPitchControlMode; //飞行器Roll轴和Pitch轴的控制模式
    private YawControlMode yawControlMode;             //飞行器yaw轴的控制模式
    private VerticalControlMode verticalControlMode;   //飞行器垂直轴的控制模式
    /**
     * Defaults to false, so sendControlData reports COMMON_TIMEOUT until
     * setSdkControlEnabled(true) is called.
     */
    private boolean sdkControlEnabled; //是否支持SDK控制
    /**
     * Recomputed on every isRcControlAvailable call, so it holds only the last answer.
     */
    private boolean sdkControlActive;  //是否激活SDK控制
    /**
     * These start at 0, so the first speed command on each axis is always preceded by an enable
     * command.
     */
    private long lastHorizontalSendTime = 0;  //发送水平控制命令的上一次时间
    private long lastVerticalSendTime = 0;    //发送高度控制命令的上一次时间
    private long lastYawSendTime;      //发送偏航角速度控制命令的上一次时间
    private GduCommunication3 communication;

    public StickController(GduCommunication3 communication) {
        this.communication = communication;
    }

    /**
     * 发送SDK的控制量信息
     * @param data
     */
    private void sendFlightControlData(FlightControlData data){
        // body系：机头指向为x轴，机头右侧为y轴，机头下侧为z轴
        if (coordinateSystem == FlightCoordinateSystem.BODY) {
            Log.d("StickControl","senFlightControlData");

            //发送水平速度
            short x = (short) (data.getPitch() * 100f);
            // Pitch maps to x and roll to y, each scaled by 100, so pitch 1.5 gives x = 150. A
            // value under 0.01 truncates to 0, and the horizontal command is skipped only when
            // both are 0.
            short y = (short) (data.getRoll() * 100f);
            if (x != 0 || y != 0) {
                sendHorizontalSpeed(x, y);
            }
            //发送偏航角速度
            short yaw = (short) data.getYaw();
            // Yaw is truncated without scaling, so 0.9 becomes 0 and sends nothing.
            if (yaw != 0) sendYawAngularVelocity(yaw);
            //发送高度速度
            short throttle = (short) (data.getVerticalThrottle() * 100f);
            // The test uses the unscaled float, so throttle 0.004 still sends a vertical speed of
            // 0.
            if(data.getVerticalThrottle() != 0){
                sendVerticalSpeed(throttle);
            }
        }
    }

    /**
     * 发送水平速度
     * @param x
     * @param y
     */
    private void sendHorizontalSpeed(short x, short y) {
        long currentMilliseconds = System.currentTimeMillis();
        // The enable command goes out at most once per 1000 ms, while the speed command goes out
        // on every call. Both pass null callbacks, so their results are ignored.
        if (currentMilliseconds - lastHorizontalSendTime > 1000 ){
            //使能控制指令
            communication.setSDKHorizontalSpeedEnable(true, null);
            lastHorizontalSendTime = currentMilliseconds;
        }
        communication.setSDKHorizontalSpeed(x, y, null);
    }

    /**
     * 发送高度速度
     * @param z
     */
    private void sendVerticalSpeed(short z){
        long currentMilliseconds = System.currentTimeMillis();
        if(currentMilliseconds - lastVerticalSendTime > 1000){
            communication.setSDKVerticalSpeedEnable(true,null);
            lastVerticalSendTime = currentMilliseconds;
        }
        communication.setSDKVerticalSpeed(z, null);
    }

    /**
     * 发送偏航角速度
     * @param yaw
     */
    private void sendYawAngularVelocity(short yaw){
        long currentMilliseconds = System.currentTimeMillis();
        if(currentMilliseconds - lastYawSendTime > 1000){
            communication.setSDKYawEnable(true,null);
            lastYawSendTime = currentMilliseconds;
        }
        // Converts degrees to radians and multiplies by 100: 90 gives 90 × 0.01745 × 100 ≈ 157.
        communication.setSDKYawAngularVelocity((short)(yaw * (Math.PI / 180) * 100), null);
    }


    /**
     * 飞行器RC控制
     * @param data
     */
    private void sendRcControlRodValue(FlightControlData data, CommonCallbacks.CompletionCallback callback){
        // body系：机头指向为x轴，机头右侧为y轴，机头下侧为z轴
        if (coordinateSystem == FlightCoordinateSystem.BODY) {

            // Inputs are first limited to ±10 for roll and pitch, ±100 for yaw and ±4 for
            // throttle, then scaled around 1500.
            float roll = ((data.getRoll() > 10.0f) ? 10.0f : ((data.getRoll() < -10.0f) ? -10.0f : data.getRoll()));
            float pitch = ((data.getPitch() > 10.0f) ? 10.0f : ((data.getPitch() < -10.0f) ? -10.0f : data.getPitch()));
            float yaw = ((data.getYaw() > 100.0f) ? 100.0f : ((data.getYaw() < -100.0f) ? -100.0f : data.getYaw()));
            float throttle = ((data.getVerticalThrottle() > 4.0f) ? 4.0f : ((data.getVerticalThrottle() < -4.0f) ? -4.0f : data.getVerticalThrottle()));
            // For example, roll 2 gives 1500 + 100 = 1600. Roll 10 gives 2000, which the check
            // below cuts to 1700, so only roll and pitch within ±4 and yaw within ±50 change the
            // output.
            short rollV = (short) (1500 + roll * 50);
            short pitchV = (short) (1500 + pitch * 50);
            short throttleV = (short) (1500 + throttle * 100);
            short yawV = (short) (1500 + yaw * 4);

            if (rollV > 1700) {
                rollV = 1700;
            }
            if (rollV < 1300) {
                rollV = 1300;
            }
            if (pitchV > 1700) {
                pitchV = 1700;
            }
            if (pitchV < 1300) {
                pitchV = 1300;
            }
            if (yawV > 1700) {
                yawV = 1700;
            }
            if (yawV < 1300) {
                yawV = 1300;
            }
            // Throttle ends within 1240..1760. For example, +4 gives 1900, which is cut to 1760.
            // -2.5 gives 1250, and the <= test drops that and anything lower to 1240.
            if (throttleV > 1760) {
                throttleV = 1760;
            }
            if (throttleV <= 1250) {
                throttleV = 1240;
            }

            if (communication != null) {
                Log.d("rockerInfo","rollV ="+ rollV +",pitchV =" + pitchV +",throttleV =" + throttleV + ",yawV = " + yawV);
                // With a null callback, no callback is passed on. Otherwise status 0 maps to
                // success and any other status to COMMON_TIMEOUT.
                communication.setRCControlRodValue(rollV, pitchV, throttleV, yawV, callback == null ? null
                        : (isSuccess, frame) -> callback.onResult(isSuccess == 0 ? null : GDUError.COMMON_TIMEOUT));
            }

        }
    }



    public boolean isRcControlAvailable(){
        if(!sdkControlEnabled){
            return false;
        }
        Log.d("StickControl","isFollow ="+ GlobalVariable.isFollowMeDoing + ",isHotpoint = " + GlobalVariable.isHotpointDoing + ",isWaypointDoing =" +GlobalVariable.isWaypointDoing);
        // Control needs flyMode 1 with neither follow-me nor hotpoint running; isWaypointDoing is
        // only logged, not tested.
        if(GlobalVariable.flyMode == 1){
            if(!GlobalVariable.isFollowMeDoing && !GlobalVariable.isHotpointDoing ){
                sdkControlActive = true;
            }else{
                sdkControlActive = false;
            }

        }else{
            sdkControlActive = false;
        }
        return sdkControlActive;
    }

    /**
     * 获取飞行器垂直轴（Z轴）控制模式
     * @return VerticalControlMode - 飞行器垂直轴的控制模式
     */
    public VerticalControlMode getVerticalControlMode() {
        return verticalControlMode;
    }

    /**
     * 配置飞行器垂直轴（Z轴）控制模式
     * @param verticalControlMode 飞行器垂直轴的控制模式
     */
    public void setVerticalControlMode(@NonNull VerticalControlMode verticalControlMode){
        this.verticalControlMode = verticalControlMode;
    }

    /**
     * 获取飞行器Roll轴和Pitch轴的控制模式
     * @return RollPitchControlMode - 飞行器Roll轴和Pitch轴的控制模式
     */
    public RollPitchControlMode getRollPitchControlMode() {
        return rollPitchControlMode;
    }

    /**
     * 配置飞行器Roll轴和Pitch轴的控制模式
     * @param rollPitchControlMode 飞行器Roll轴和Pitch轴的控制模式
     */
    public void setRollPitchControlMode(@NonNull RollPitchControlMode rollPitchControlMode){
        this.rollPitchControlMode = rollPitchControlMode;
    }

    /**
     * 获取飞行器yaw轴的控制模式
     * @return YawControlMode - 飞行器yaw轴的控制模式
     */
    public YawControlMode getYawControlMode() {
        return yawControlMode;
    }

    /**
     * 配置飞行器yaw轴的控制模式
     * @param yawControlMode 飞行器yaw轴的控制模式
     */
    public void setYawControlMode(@NonNull YawControlMode yawControlMode){
        this.yawControlMode = yawControlMode;
    }

    /**
     * 设置飞行器坐标系，该坐标系即为发送摇杆控制命令时使用的坐标系
     * @param coordinateSystem 飞行器的坐标系
     */
    public void setCoordinateSystem(@NonNull FlightCoordinateSystem coordinateSystem){
        this.coordinateSystem = coordinateSystem;
    }

    /**
     * 获取飞行器坐标系
     * @return FlightCoordinateSystem -  该坐标系即为发送摇杆控制命令使用的坐标系
     */
    public FlightCoordinateSystem getCoordinateSystem(){
        return coordinateSystem;
    }


    /**
     * 发送控制数据到飞行器，仅在SDK控制可用时发送
     * @param flightControlData 发送给飞行器的数据
     * @param completionCallback 发送结果
     */
    public void sendControlData(@NonNull FlightControlData flightControlData, @Nullable CommonCallbacks.CompletionCallback completionCallback){
        // The command is only sent when control is available; completionCallback then gets the
        // drone's answer.
        if (isRcControlAvailable()){
            sendRcControlRodValue(flightControlData, completionCallback);
        } else if (completionCallback != null) {
            completionCallback.onResult(GDUError.COMMON_TIMEOUT);
        }
    }

    /**
     * 配置是否支持SDK控制，默认不支持SDK控制
     * @param sdkControlEnabled 是否支持SDK控制
     * @param callback
     */
    public void setSdkControlEnabled(boolean sdkControlEnabled, @Nullable CommonCallbacks.CompletionCallback callback){
        // Only the local flag changes and nothing is sent to the drone, so the callback reports
        // success at once.
        this.sdkControlEnabled = sdkControlEnabled;
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * 是否支持SDK控制，默认不支持SDK控制
     * @param call
     */
    public void getSdkControlEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> call){
        call.onSuccess(sdkControlEnabled);
    }

}
