/*
 * Polls link health and moves aircraft control between the direct image link and a 4G path that
 * runs through an MQTT broker. The constructor sends outgoing socket frames to LTEConnectManager
 * and starts a poll; each tick fetches the serial if it is missing, connects to the broker when
 * the aircraft is connected, then runs airlinkSwitch. Decisions read and write GlobalVariable
 * state shared with the socket layer: isUseBackupsAirlink, arlink_linkStatus, the four MCS/SNR
 * sample lists and sManualSwitchAirlinkTime, which holds off automatic switching for five seconds
 * after any switch. setType picks a mode on request, and setEnable turns automatic switching on or
 * off.
 */
package com.evralix.sdk.lte;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.AirlinkType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.airlink.AirlinkUtils;
import com.evralix.sdk.remotecontroller.ChildPointUtils;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.SPUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class GDULTE {

    private Context context;
    private GduCommunication3 gduCommunication3;
    /**
     * Read by every poll tick after the serial lookup and before the broker connect and the switch
     * logic; starts true.
     */
    private boolean enabled = true;
    public GDULTE(Context context) {
        this.context = context;
        this.gduCommunication3 = GduSocketManager.getInstance().getCommunication();
        // Frames the SDK sends while the backup link is in use go out through the broker.
        GduSocketManager.getInstance().getGduCESocket().setOnGduUdpSocketListener(data -> LTEConnectManager.getInstance().pushData(data));
        // The first tick comes two seconds after construction, then one every three seconds.
        startCheckAirLink();
    }

    /**
     * The backup flag and the link parameters change only after the broker registration replies
     * with 0. The registration callback fires only on a matching reply, so if no reply comes
     * nothing changes. The time stamp stops the poll from switching while registration is pending.
     */
    private void changeTo4GAirLink(int type){
        GlobalVariable.sManualSwitchAirlinkTime = System.currentTimeMillis();
        LTEConnectManager.getInstance().registerNpsForLte(new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 gduFrame3) {
                if (resultCode == 0) {
                    GlobalVariable.isUseBackupsAirlink = true; //4G链路
                    setParam(type);
                }
            }
        });
    }

    /**
     * Must run after isUseBackupsAirlink is set, because the image type comes from it: 1 on the
     * backup link, 0 otherwise. Both replies are ignored.
     */
    private void setParam(int type){
        gduCommunication3.setAirlinkType((byte) type, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {}
        });

        gduCommunication3.setImageType(GlobalVariable.isUseBackupsAirlink ? (byte) 1 : (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {}
        });
    }

    /**
     * Clearing the flag before connectNPS makes setParam send image type 0. The parameters are
     * sent only if connectNPS reports 0.
     */
    private void changeToImageAirLink(int type){
        GlobalVariable.isUseBackupsAirlink = false; //3.0链路
        GlobalVariable.sManualSwitchAirlinkTime = System.currentTimeMillis();
        gduCommunication3.connectNPS(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    setParam(type);
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    private void startCheckAirLink(){
        //用作检测飞机网络状况
        Observable.interval(2, 3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    // Catching here keeps one failing tick from ending the interval, since an
                    // exception thrown out of the consumer would end the subscription.
                    try {
                        // The serial is fetched even when disabled, because connectMqtt uses it as
                        // the client id and the topic suffix.
                        if (TextUtils.isEmpty(GlobalVariable.SN)){
                            AirlinkUtils.getUnique();
                        }

                        if (!enabled){
                            return;
                        }

                        if (AirlinkUtils.aircraftIsConnect()){
                            LTEConnectManager.getInstance().connectMqtt(context);
                        }
                        airlinkSwitch();
                    } catch (Exception ignored) {
                    }
        },throwable -> {});
    }

    private void airlinkSwitch(){
        // Example: after a switch at 10000 ms, a tick at 13000 ms sees 3000 < 5000 and returns,
        // while a tick at 16000 ms goes on.
        if  ( (System.currentTimeMillis() - GlobalVariable.sManualSwitchAirlinkTime) < 5 * 1000){
            return;
        }

        //飞机连接遥控器并且没有切换链路
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_None && GlobalVariable.sRCConnState == ConnStateEnum.Conn_Sucess){

            //如果4G有信号
            // 最近5分钟连接过4G有网络自动切换到4G链路控制模式
            //直连链路时切换到4G链路控制模式
            if (!GlobalVariable.isUseBackupsAirlink && GlobalVariable.arlink_linkStatus == 0 && isNetConnect() && lastConnectLte()){
                // Aircraft link down but remote controller connected: this switches to 4G only
                // with no image link, an active network and 4G used within five minutes. The
                // return below skips the connected-aircraft rules either way.
                switchTo4GLink();
            }
            return;
        }

        //飞机状态正常并且无人机已连接到遥控器
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.sRCConnState == ConnStateEnum.Conn_Sucess){

            // With no 4G status frame there is no link mode to act on.
            if (GlobalVariable.sFourthGStatus == null){
                return;
            }

            // Mode 0 only ever switches back to the image link. Mode 1 goes either way depending
            // on the network and the broker. Mode 2 also weighs image-link quality.
            byte linkType = GlobalVariable.sFourthGStatus.airlink_type;
            if (linkType == 0){//自动链路切换
                if (GlobalVariable.isUseBackupsAirlink && GlobalVariable.arlink_linkStatus == 1){
                    //无人机有图传链路，切换回图传链路
                    switchToAirlink();
                }
            }else if (linkType == 1){//直连图传链路锁定
                // Leaves 4G when the network, the aircraft or the broker is lost, but only if an
                // image link is present (status 1).
                if (GlobalVariable.isUseBackupsAirlink && (!isNetConnect() || !AirlinkUtils.aircraftIsConnect() || !LTEConnectManager.getInstance().isConnected() ) && GlobalVariable.arlink_linkStatus == 1){
                    //当前为4G链路，无网络或无人机未连接或4G断开，且有无人机图传链路
                    switchToAirlink();
                }else if (!GlobalVariable.isUseBackupsAirlink && AirlinkUtils.aircraftIsConnect() && LTEConnectManager.getInstance().isConnected()){
                    //当前为直连图传链路，并且无人机和网络已连接， APP和飞机都已连接到RabbitMQ
                    switchTo4GLink();
                }
            }else if (linkType == 2){//4G+自动切换

                // The else branch is reached only when on the image link, with aircraft and broker
                // connected and isToLETLink true. On 4G, a return to the image link also needs
                // isToAirLink.
                if (GlobalVariable.isUseBackupsAirlink || !AirlinkUtils.aircraftIsConnect() || !LTEConnectManager.getInstance().isConnected() || !isToLETLink()){

                    //当前为4G链路且图传链路状况良好，切换成直连链路
                    if (GlobalVariable.isUseBackupsAirlink && isToAirLink()){
                        switchToAirlink();
                    }
                }else if (!GlobalVariable.isUseBackupsAirlink && AirlinkUtils.aircraftIsConnect() && LTEConnectManager.getInstance().isConnected() && isToLETLink()){
                    //优先4g链路时，并且无人机和网络已连接， APP和飞机都已连接到RabbitMQ
                    // 图传链路状况不佳
                    switchTo4GLink();
                }
            }
        }
    }

    //4G 4G链路优先
    private void switchTo4GLink(){

        // No 4G switch while extended networking is active.
        if (ChildPointUtils.isExtendedNetworking()){
            return;
        }

        String log = "LET switchTo4GLink  airLinkState  = " +GlobalVariable.arlink_linkStatus;

        GlobalVariable.sManualSwitchAirlinkTime = System.currentTimeMillis();
        // Clearing the sample lists means isToAirLink later counts only samples taken after this
        // switch, so returning needs at least seven fresh good samples in each list.
        cleanAirLinkData();

        GlobalVariable.sManualSwitchAirlinkTime = System.currentTimeMillis();
        // Unlike changeTo4GAirLink, only the flag is set on success; no airlink type or image type
        // is sent.
        LTEConnectManager.getInstance().registerNpsForLte(new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 gduFrame3) {
                if (resultCode == 0) {
                    GlobalVariable.isUseBackupsAirlink = true; //4G链路
                }
            }
        });
    }

    //切换到飞机的链路
    private void switchToAirlink(){
        // The flag is cleared at once, before connectNPS answers, and the reply is ignored.
        GlobalVariable.isUseBackupsAirlink = false;
        GlobalVariable.sManualSwitchAirlinkTime = System.currentTimeMillis();

        gduCommunication3.connectNPS(new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
            }
        });
    }

    // 当前为空中图传控制模式时进行是否切换到4G链路控制模式的判断
    private boolean isToLETLink(){
        // Returns true when there is no image link, or when any one list holds five or more
        // samples below its threshold (MCS < 1, SNR < 5). Example: grdSnrList [3,4,2,6,1] gives 4
        // and does not trigger; [3,4,2,1,0,7] gives 5 and does.
        boolean isNotStaisfied = false;

        //没有空中图传链路时，切换到4G链路
        if (GlobalVariable.arlink_linkStatus == 0){
            return true;
        }

        if (getLessNum(GlobalVariable.grdMcsList,1) >= 5){ //GND mcs 小于1 达到5次
            isNotStaisfied = true;
        }

        if (getLessNum(GlobalVariable.skyMcsList,1) >= 5){ //Drone mcs 小于1 达到5次
            isNotStaisfied = true;
        }

        if (getLessNum(GlobalVariable.grdSnrList,5) >= 5){ //GND snr 小于5 达到5次
            isNotStaisfied = true;
        }

        if (getLessNum(GlobalVariable.skySnrList,5) >= 5){ //Drone snr 小于5 达到5次
            isNotStaisfied = true;
        }

        // 4个状态,任意一个满足即可切换
        if (isNotStaisfied){
            return true;
        }
        return false;
    }

    // 当前4G 控制链路, 是否可以切换到空中图传链控制链路
    private boolean isToAirLink(){
        // Needs all four lists to hold seven or more samples at or above the threshold. A list
        // shorter than five counts 0, so in practice each list needs at least seven entries.
        boolean isAllSatisfied = true;

        //没有空中图传链路，无需切换到空中图传
        if (GlobalVariable.arlink_linkStatus == 0){
            return false;
        }

        if (getLargeNum(GlobalVariable.grdMcsList,1) < 7){ //GND mcs 不小于1 不足7次
            isAllSatisfied = false;
        }

        if (getLargeNum(GlobalVariable.skyMcsList,1) < 7){ //Drone mcs 不小于1 不足7次
            isAllSatisfied = false;
        }

        if (getLargeNum(GlobalVariable.grdSnrList,5) < 7){ //GND snr 不小于5 不足7次
            isAllSatisfied = false;
        }

        if (getLargeNum(GlobalVariable.skySnrList,5) < 7){ //Drone snr 不小于5 不足7次
            isAllSatisfied = false;
        }

        // 4个状态都满足才可切换
        if (isAllSatisfied){
            return true;
        }
        return false;
    }

    //判断是否有网络
    private boolean isNetConnect(){
        // Any active network counts, not just cellular. getActiveNetworkInfo returns null when
        // none is active.
        ConnectivityManager manger = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = manger.getActiveNetworkInfo();
        if (mWifi != null && mWifi.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    //最近是否用过4G软件连接
    private boolean lastConnectLte(){
        // Both keys are written outside this class. The window is 5 * 60 * 1000 = 300000 ms.
        long lastConnectTime = SPUtils.getLong(context,"KEY_LAST_CONNECT_TIME");
        boolean isConnectLte = SPUtils.getBoolean(context,"KEY_LAST_CONNECT_LTE");

        //使用过4G，并且在5分钟以内
        if (isConnectLte && (System.currentTimeMillis() - lastConnectTime < 5 * 60 * 1000)){
            return true;
        }
        return false;
    }

    /**
     * Changes the context used by isNetConnect, lastConnectLte and connectMqtt. A broker client
     * that already exists keeps the context it was built with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setEnable(boolean enable){
        // Turning the 4G link off leaves the broker and goes back to the image link; the poll leaves both alone until it is turned on.
        enabled = enable;
        // disconnect clears the client, so after re-enabling, the next tick builds a new one.
        if (!enable){
            if (GlobalVariable.isUseBackupsAirlink){
                switchToAirlink();
            }
            LTEConnectManager.getInstance().disconnect();
        }
    }

    //链路模式切换
    public void setType(AirlinkType type){
        // Key 0 forces the image link and key 1 forces 4G. Key 2 sends AUTO's key over the image
        // link when one exists (status 1), otherwise over 4G only if the status reports the
        // aircraft's MQTT connected; if neither holds, nothing is sent.
        if (type.getKey() == 0){
            changeToImageAirLink(0);
        }else if  (type.getKey() == 1) {
            changeTo4GAirLink(1);
        }else if  (type.getKey() == 2) {
            int saveType = AirlinkType.AUTO.getKey();

            if (GlobalVariable.arlink_linkStatus == 1){
                changeToImageAirLink(saveType);
            }else if (GlobalVariable.sFourthGStatus != null && GlobalVariable.sFourthGStatus.mqtt_connect_status == 1){
                changeTo4GAirLink(saveType);
            }
        }
    }

    //低于目标值的个数
    public int getLessNum(List<Integer> list, int num){
        // Returns 0 for a null list or one with fewer than five samples, otherwise the count of
        // values strictly below num.
        int count = 0;

        if (list == null || list.size() < 5){
            return count;
        }

        for (int i = 0; i < list.size();i++){
            if (list.get(i) < num){
                count++;
            }
        }
        return count;
    }

    //不低于目标值的个数
    public int getLargeNum(List<Integer> list, int num){
        // Same five-sample floor as getLessNum, but counts values greater than or equal to num.
        int count = 0;

        if (list == null || list.size() < 5){
            return count;
        }

        for (int i = 0; i < list.size();i++){
            if (list.get(i) >= num){
                count++;
            }
        }
        return count;
    }

    /**
     * The lists are shared GlobalVariable state and are assumed non-null.
     */
    public void cleanAirLinkData(){
        GlobalVariable.grdMcsList.clear();
        GlobalVariable.skyMcsList.clear();
        GlobalVariable.grdSnrList.clear();
        GlobalVariable.skySnrList.clear();
    }
}
