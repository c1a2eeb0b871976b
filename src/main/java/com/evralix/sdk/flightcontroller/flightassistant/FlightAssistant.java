/*
 * Reads and writes the drone's visual obstacle-avoidance settings over a GduCommunication3 link
 * and reports each result through CommonCallbacks. The per-direction switches and brake distances
 * live in a nine-value cache that queryObstacleSettings fills from a device reply. The direction
 * setters change one cache field and send all nine back, and the matching getters query again
 * before reading the cache. The other methods (vision sensing, avoidance strategy, return-home
 * avoidance, landing protection, fill light) each map one call to one command or query, and they
 * turn a non-zero status byte into GDUError.COMMON_TIMEOUT. Perception data is passed on through a
 * GDURadar that is created on first use.
 */
package com.evralix.sdk.flightcontroller.flightassistant;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.SwitchType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.radar.GDUFlightAssistantObstacleSensingDirection;
import com.evralix.radar.PerceptionInformation;
import com.evralix.sdk.radar.GDURadar;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

/**
 * Caches the obstacle settings for all three directions. Every setter sends all nine values from
 * this cache, so until the device's settings have been read, a setter reads them first.
 */
public class FlightAssistant {


    //避障相关设置 均为 cm
    private int horizontalBrakeDistance = 1000;
    /**
     * Warn distances are written only by a query reply, because the setters change brake distances
     * alone. They are therefore sent back as last read, or as these defaults.
     */
    private int horizontalWarnDistance = 2000;
    private int upwardBrakeDistance = 300;
    private int upwardWarnDistance = 500;
    private int downwardBrakeDistance = 100;
    private int downwardWarnDistance = 500;

    //是否打开,0是打开，1是关闭
    private int horizontalAvoidSwitch;
    /**
     * As with horizontalAvoidSwitch, 0 means on and 1 means off. The query stores the raw signed
     * byte widened to int, and the setters cast it back to byte when sending.
     */
    private int upwardAvoidSwitch;
    private int downwardAvoidSwitch;
    /**
     * Volatile so that the true value set in the reply callback is seen by setters on other
     * threads. It is set only to true, so once a query has succeeded, later setters send straight
     * from the cache.
     */
    private volatile boolean settingsRead;

    private GduCommunication3 communication;
    /**
     * Created on the first setVisualPerceptionInformationCallback call and kept afterwards.
     */
    private GDURadar radar;

    public FlightAssistant(GduCommunication3 communication) {
        this.communication = communication;
        // The query is asynchronous with no callback. A setter called before the reply arrives
        // queries again and sends once that reply has filled the cache.
        refreshObstacleSettings();
    }

    private void refreshObstacleSettings(){
        queryObstacleSettings(null);
    }


    /**
     * The nine values go out in the order horizontal, upward, downward, each as switch, brake,
     * warn, with distances narrowed to short. The command is sent even when the callback is null.
     */
    private void sendObstacleSettings(byte horizontalAvoidSwitch,int horizontalBrakeDistance,int horizontalWarnDistance,
                                      byte upwardAvoidSwitch,int upwardBrakeDistance,int upwardWarnDistance,
                                      byte downwardAvoidSwitch, int downwardBrakeDistance, int downwardWarnDistance, @Nullable CommonCallbacks.CompletionCallback callback ){
        communication.setObstacleDirectionDistance(new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {
                if (callback == null) {
                    return;
                }
                // Status 0 is success. Any other status byte is reported as COMMON_TIMEOUT,
                // whatever the actual cause.
                if(isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }

        }, horizontalAvoidSwitch, (short) horizontalBrakeDistance, (short) horizontalWarnDistance, upwardAvoidSwitch,
                (short) upwardBrakeDistance, (short) upwardWarnDistance, downwardAvoidSwitch, (short) downwardBrakeDistance, (short) downwardWarnDistance);

    }

    /**
     * Until a query reply has filled the cache, queries first and then runs the setter, or reports
     * the query's failure. Returns whether it did so.
     */
    private boolean readSettingsFirst(Runnable setter, @Nullable CommonCallbacks.CompletionCallback callback) {
        // Once a query has succeeded this returns false, and the caller goes on to send from the
        // cache.
        if (settingsRead) return false;
        // The setter passed in is the caller calling itself again. settingsRead is set before this
        // callback runs, so the second call passes the check above and sends instead of querying
        // again.
        queryObstacleSettings(error -> {
            if (error == null) setter.run();
            else if (callback != null) callback.onResult(error);
        });
        return true;
    }

    /**
     * A null callback, as from the constructor, only refreshes the cache. On failure the cache and
     * settingsRead keep their previous values.
     */
    private void queryObstacleSettings(CommonCallbacks.CompletionCallback callback ){
        communication.getObstacleDirectionDistance(new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {

                // Only a successful frame with enough content overwrites the cache. The
                // frame has three 5-byte blocks (horizontal, upward, downward), each holding a
                // switch byte followed by brake and warn shorts. At least 15 bytes are needed.
                if (isSuccess == 0 && data != null && data.frameContent != null && data.frameContent.length >= 15){

                    // Block n starts at offset 5*n, with its switch at 5*n, brake at 5*n+1 and
                    // warn at 5*n+3. For example, the downward block has its switch at 10, brake
                    // at 11 and warn at 13.
                    horizontalAvoidSwitch = (int) data.frameContent[0];
                    upwardAvoidSwitch = (int) data.frameContent[5];
                    downwardAvoidSwitch = (int) data.frameContent[10];
                    horizontalBrakeDistance = (int) ByteUtilsLowBefore.byte2short(data.frameContent, 1);
                    horizontalWarnDistance = (int) ByteUtilsLowBefore.byte2short(data.frameContent, 3);
                    upwardBrakeDistance = (int) ByteUtilsLowBefore.byte2short(data.frameContent, 6);
                    upwardWarnDistance = (int) ByteUtilsLowBefore.byte2short(data.frameContent, 8);
                    downwardBrakeDistance = (int) ByteUtilsLowBefore.byte2short(data.frameContent, 11);
                    downwardWarnDistance = (int) ByteUtilsLowBefore.byte2short(data.frameContent, 13);
                    // Set only after all nine fields are written, so a setter that sees true sends
                    // the values of a complete reply.
                    settingsRead = true;

                    if (callback != null){
                        callback.onResult(null);
                    }

                } else {
                    if (callback != null) {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });

    }


    private void reset(){
    }

    /**
     * 监听视觉感知信息
     * @param callback
     */
    public void setVisualPerceptionInformationCallback(@Nullable CommonCallbacks.CompletionCallbackWith<PerceptionInformation> callback){
        // 由 GDURadar 从同一雷达帧构建
        if (radar == null) {
            radar = new GDURadar();
        }
        // Each call hands its callback to the same GDURadar instance.
        radar.setRadarPerceptionInformationCallback(callback);
    }

    /**
     * 设置视觉感知是否启用
     * @param isEnable
     * @param callback
     */
    public void setVisionSensingEnabled(boolean isEnable, CommonCallbacks.CompletionCallback callback){
        // With a null callback, the command is sent but no result is reported.
        communication.obstacleALG(isEnable, SwitchType.OBSTACLE_TYPE_MAIN, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {
                if (callback == null) return;
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });

    }

    /**
     * 查询视觉感知是否启用
     * @param callback
     */
    public void getVisionSensingEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback ){
        // With a null callback no query is sent at all.
        if (callback == null) return;

        communication.getObstacleSwitch(new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {

                if (isSuccess == 0) {
                    // The obstacle-switch reply holds vision sensing at content byte 2 and the
                    // avoidance strategy at byte 3. 0 means enabled and any other value means
                    // disabled.
                    if (data.frameContent[2] == 0){
                        callback.onSuccess( true );
                    }else {
                        callback.onSuccess( false );

                    }
                } else {
                    callback.onFailure( GDUError.COMMON_TIMEOUT );
                }
            }
        });
    }

    /**
     * 设置是否开启视觉感知避障策略
     * @param isEnable
     * @param callback
     */
    public void setObstacleAvoidanceStrategyEnabled(boolean isEnable, CommonCallbacks.CompletionCallback callback){
        // Unlike setVisionSensingEnabled, no SwitchType is passed; the flag goes straight to
        // switchObstacleStrategy.
        communication.switchObstacleStrategy(isEnable, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {
                if (callback == null) return;
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }

            }
        });
    }

    /**
     * 查询是否开启视觉感知避障策略
     * @param callback
     */
    public void getObstacleAvoidanceStrategyEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback ){
        if (callback == null) return;

        communication.getObstacleSwitch(new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {
                //判断命令是否成功
                if (isSuccess == 0) {
                    // Same reply as in getVisionSensingEnabled, read at byte 3 instead of byte 2.
                    if (data.frameContent[3] == 0){
                        callback.onSuccess( true );
                    }else {
                        callback.onSuccess( false );
                    }
                } else {
                    callback.onFailure( GDUError.COMMON_TIMEOUT );
                }
            }
        });
    }




    /**
     * 设置上视视觉感知避障是否启用
     * @param isEnable
     * @param callback
     */
    public void setUpwardVisionObstacleAvoidanceEnabled(Boolean isEnable, @Nullable CommonCallbacks.CompletionCallback callback){
        // If the cache has not been read yet, this call ends here and runs again from inside the
        // query callback.
        if (readSettingsFirst(() -> setUpwardVisionObstacleAvoidanceEnabled(isEnable, callback), callback)) return;
        if (isEnable){
            // 0 enables and 1 disables, the inverse of the boolean. The cache changes before the
            // send, so it keeps the new value even if the command then fails.
            upwardAvoidSwitch = 0;
        } else {
            upwardAvoidSwitch = 1;
        }
        sendObstacleSettings((byte) horizontalAvoidSwitch, horizontalBrakeDistance, horizontalWarnDistance
        , (byte) upwardAvoidSwitch, upwardBrakeDistance, upwardWarnDistance,
        (byte) downwardAvoidSwitch, downwardBrakeDistance, downwardWarnDistance, callback);

    }

    /**
     * 查询上视视觉感知避障是否启用
     * @param callback
     */
    public void getUpwardVisionObstacleAvoidanceEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback) {

        // Always queries the device instead of trusting the cache, then reports upwardAvoidSwitch
        // == 0. A failed query leaves the cache unchanged and reports COMMON_TIMEOUT.
        queryObstacleSettings(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(GDUError error) {
                if (error == null){
                    callback.onSuccess(upwardAvoidSwitch == 0);
                }else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 设置是否开启水平方向视觉感知避障
     * @param isEnable
     * @param callback
     */
    public void setHorizontalVisionObstacleAvoidanceEnabled(boolean isEnable, CommonCallbacks.CompletionCallback callback){
        // Same read-first step as the upward setter. Only horizontalAvoidSwitch changes before the
        // full nine-value send.
        if (readSettingsFirst(() -> setHorizontalVisionObstacleAvoidanceEnabled(isEnable, callback), callback)) return;
        if (isEnable){
            horizontalAvoidSwitch = 0;
        } else {
            horizontalAvoidSwitch = 1;
        }
        sendObstacleSettings((byte) horizontalAvoidSwitch, horizontalBrakeDistance, horizontalWarnDistance
        , (byte) upwardAvoidSwitch, upwardBrakeDistance, upwardWarnDistance,
        (byte) downwardAvoidSwitch, downwardBrakeDistance, downwardWarnDistance, callback);
    }

    /**
     * 获取水平方向视觉感知避障是否开启
     * @param callback
     */
    public void getHorizontalVisionObstacleAvoidanceEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback){

        // horizontalAvoidSwitch is read only after the new reply has overwritten it.
        queryObstacleSettings(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(GDUError error) {
                if (error == null){
                    callback.onSuccess(horizontalAvoidSwitch == 0);
                }else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });

    }

    /**
     * 设置视觉感知避障距离，单位m
     * @param distance
     * @param direction
     * @param callback
     */
    public void setVisualObstaclesAvoidanceDistance(float distance, @NonNull GDUFlightAssistantObstacleSensingDirection direction, @Nullable CommonCallbacks.CompletionCallback callback){
        if (readSettingsFirst(() -> setVisualObstaclesAvoidanceDistance(distance, direction, callback), callback)) return;

        switch (direction){

            case Upward:
                // Metres become centimetres, truncated: 2.5 m becomes 250 cm, and 0.257 m becomes
                // 25 cm. Only the brake distance changes; the warn distance stays as cached.
                upwardBrakeDistance = (int) (distance * 100);
                break;
            case Downward:
                downwardBrakeDistance = (int) (distance * 100);
                break;
            case Horizontal:
                horizontalBrakeDistance = (int) (distance * 100) ;
                break;
        }
        sendObstacleSettings((byte) horizontalAvoidSwitch, horizontalBrakeDistance, horizontalWarnDistance
                , (byte) upwardAvoidSwitch, upwardBrakeDistance, upwardWarnDistance,
                (byte) downwardAvoidSwitch, downwardBrakeDistance, downwardWarnDistance, callback);

    }

    /**
     * 获取 某个方向避障距离，单位m
     * @param direction
     * @param callback
     */
    public void getVisualObstaclesAvoidanceDistance(@NonNull final GDUFlightAssistantObstacleSensingDirection direction, @Nullable CommonCallbacks.CompletionCallbackWith<Float> callback ){

        // Reports the brake distance in metres, so 250 cm gives 2.5f. The warn distance is never
        // reported.
        queryObstacleSettings(new CommonCallbacks.CompletionCallback() {
            @Override
            public void onResult(GDUError error) {
                // A null callback still triggers the query, so the cache is refreshed even though
                // nothing is reported.
                if (callback == null) {
                    return;
                }
                if (error == null){
                    switch (direction){

                        case Upward:
                            callback.onSuccess(upwardBrakeDistance / 100f);
                            break;
                        case Downward:
                            callback.onSuccess(downwardBrakeDistance / 100f);
                            break;
                        case Horizontal:
                            callback.onSuccess(horizontalBrakeDistance / 100f);
                            break;
                    }
                }else {
                    callback.onFailure(GDUError.COMMON_TIMEOUT);
                }
            }
        });

    }

    /**
     * 设置向下辅助灯的模式
     * @param mode
     * @param callback
     */
    public void setDownwardFillLightMode(@NonNull FillLightMode mode, final @Nullable CommonCallbacks.CompletionCallback callback){
        // Here 1 means on, the opposite of the avoidance switches, which use 0 for on.
        int isOn = mode == FillLightMode.ON ? 1 : 0;
        communication.switchFillInLight((byte) isOn, new SocketCallBack3() {
            @Override
            public void callBack(byte isSuccess, GduFrame3 data) {
                if (callback == null) {
                    return;
                }
                if (isSuccess == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * 获取向下辅助灯的模式
     * @param callback
     */
    public void getDownwardFillLightMode(@NonNull CommonCallbacks.CompletionCallbackWith<FillLightMode> callback){
        if( callback == null) return;

        // No command is sent. The answer comes from the shared GlobalVariable.sFillInLightOpen,
        // where 1 means on and any other value off, so it reflects whatever last wrote that field.
        if (GlobalVariable.sFillInLightOpen == 1){
            callback.onSuccess(FillLightMode.ON);
        }else {
            callback.onSuccess(FillLightMode.OFF);
        }
    }

    /**
     * 设置返航时视觉感知避障
     * @param isEnable
     * @param callback
     */
    public void setRTHObstacleAvoidanceEnabled(boolean isEnable, @Nullable CommonCallbacks.CompletionCallback callback){

        // 0 enables and 1 disables, the same encoding as the avoidance switches.
        int isON = isEnable ? 0 : 1;

        communication.switchGoHomeObstacle((byte)isON,(isSuccess, data) -> {
            if (callback == null) {
                return;
            }
            if (isSuccess == 0){
                callback.onResult(null);
            }else {
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        });
    }

    /**
     * 获取返航时视觉感知避障设置
     * @param callback
     */
    public void getRTHObstacleAvoidanceEnabled ( @NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback){
        communication.getGoHomeObstacleSwitch((isSuccess, data) -> {
            // The state is at content byte 2, so at least 3 bytes are needed; 0 means enabled.
            if (isSuccess == 0 && data != null && data.frameContent != null && data.frameContent.length >= 3){
                if (data.frameContent[2] == 0){
                    callback.onSuccess(true);
                }else {
                    callback.onSuccess(false);

                }
            }else {
                callback.onFailure(GDUError.COMMON_TIMEOUT);
            }
        });
    }

    /**
     * 设置降落保护功能
     * @param isEnable
     * @param callback
     */
    public void setLandingProtectionEnabled(boolean isEnable, @Nullable CommonCallbacks.CompletionCallback callback){

        // Landing protection uses 1 for on and 2 for off, unlike the 0/1 encodings used elsewhere
        // here.
        int value = isEnable ? 1 : 2;

        communication.switchLandingProtect((byte) value, (isSuccess, data) -> {
            if (callback == null) {
                return;
            }
            if (isSuccess == 0){
                callback.onResult(null);
            }else{
                callback.onResult(GDUError.COMMON_TIMEOUT);
            }
        });
    }

    /**
     * 获得降落保护功能
     * @param callback
     */
    public void getLandingProtectionEnabled(@NonNull CommonCallbacks.CompletionCallbackWith<Boolean> callback){

        communication.getLandingProtectState((isSuccess, data) -> {
            if (isSuccess == 0 && data != null && data.frameContent != null && data.frameContent.length >= 3){
                // Here 1 at content byte 2 means enabled, and 2 or any other value reads as
                // disabled.
                if(data.frameContent[2] == 1){
                    callback.onSuccess(true);
                }else{
                    callback.onSuccess(false);
                }
            }else{
                callback.onFailure(GDUError.COMMON_TIMEOUT);
            }
        });
    }

}
