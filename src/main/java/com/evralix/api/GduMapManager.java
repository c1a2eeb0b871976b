/*
 * Sends flight routes and electronic fences to the flight controller, issues route start, pause,
 * resume and stop orders, and turns the controller's replies into listener calls. The upload
 * methods convert coordinates into PathPlanBean lists in units of 1e-7 degree and send them
 * through PathPlanSender; route orders go through the shared communication object. The periodic
 * state frames for messages 0x52 and 0x53 reach the two state callbacks registered in the
 * constructor. Each result, whether an ACK or a state change, becomes a Handler message, and the
 * handler calls the matching listener on its own thread. Both listeners must be set before any
 * upload, order or state frame, because the handler calls them directly.
 */
package com.evralix.api;

import android.os.Handler;
import android.os.Message;

import com.evralix.api.RoutePlanning.EnumRoutePlanningOrder;
import com.evralix.api.Util.GPSTranslateGuide;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.PathPlanSender;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.map.LatLng;
import com.evralix.map.PathPlanBean;
import com.evralix.map.TrackPoint;
import com.evralix.socketmodel.GduFrame3;

import java.util.ArrayList;
import java.util.List;

public class GduMapManager {
    private GduDroneApi droneApi;
    private GduCommunication3 communication;
    private PathPlanSender pathPlanSender;
    private List<PathPlanBean> pathPlanBeans;
    private List<LatLng> fencePoints;
    private Handler handler;

    // 消息类型（用于 Handler 分发处理）
    final private int routeUploadSucceedMsg = 2;
    final private int routeUploadFailedMsg = 3;
    final private int routePlanningMsg =  4;
    final private int routePausedMsg = 5;
    /**
     * Posted only after a successful TASK_GOON order, from restartRoutePlan.
     */
    final private int routeRestartMsg = 0X33;
    final private int routeUnusedMsg = 0X34;
    final private int routePlanFinishedMsg = 6;
    final private int routePlanFailedMsg = 7;
    /**
     * Posted when the controller refuses a route order; the handler treats it the same as
     * routePlanFailedMsg.
     */
    final private int routePlanFailedAltMsg = 0X47;
    final private int routeStartSucceedMsg = 8;
    final private int noRoutePlanMsg = 9;
    final private int inFenceMsg = 10;
    final private int outFenceMsg = 11;
    final private int clearFenceMsg = 12;
    /**
     * Handled the same as closeFenceMsg, so a fence-state frame of 3 and a closeElectronicFence
     * call both end in onExitFence.
     */
    final private int fenceExitLegacyMsg = 13;
    final private int invalidFenceMsg = 14;
    final private int spareMsgFifteen = 15;
    final private int spareMsgSixteen = 16;
    final private int closeFenceMsg = 17;
    final private int fenceUploadSucceedMsg = 18;
    final private int fenceUploadFailedMsg = 19;

    // 路线规划监听器
    private OnRoutePlanListener routePlanListener;
    /**
     * Last route state byte seen in a 0x52 frame. It starts at -1, which no frame value matches,
     * so the first frame always reports its state.
     */
    private byte routePlanState = -1;
    /**
     * Set only by a fence upload ACK: true after a successful upload, false after a failed one.
     * While it is true, state-4 fence frames compare the controller's point count with
     * fencePoints.
     */
    private boolean fenceCheckPending;
    private SocketCallBack ignoredCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte messageId, GduFrame frame) {

        }
    };
    private SocketCallBack unusedCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte messageId, GduFrame frame) {

        }
    };
    /**
     * Posts a message only when the state byte changes, so a controller that repeats the same
     * state in every cycle produces a single listener call.
     */
    private SocketCallBack routePlanStateCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte messageId, GduFrame frame) {
            // Values 0 to 4 map to no route, planning, paused, finished and failed. Any other
            // value posts nothing but is still recorded below.
            switch (frame.frame_content[0]) {
                case 0:
                    if (routePlanState != 0) {
                        routePlanState = 0;
                        handler.sendEmptyMessage(noRoutePlanMsg);
                    }
                    break;
                case 1:
                    if (routePlanState != 1) {
                        routePlanState = 1;
                        handler.sendEmptyMessage(routePlanningMsg);
                    }
                    break;
                case 2:
                    if (routePlanState != 2) {
                        routePlanState = 2;
                        handler.sendEmptyMessage(routePausedMsg);
                    }
                    break;
                case 3:
                    if (routePlanState != 3) {
                        handler.sendEmptyMessage(routePlanFinishedMsg);
                    }
                    break;
                case 4:
                    if (routePlanState != 4) {
                        handler.sendEmptyMessage(routePlanFailedMsg);
                    }
                    break;
            }
            // Records the state for every value, including 3, 4 and unknown bytes, so the
            // duplicate check in each case compares against the previous frame. Example: frames 1,
            // 1, 2, 1 post planning, paused, planning.
            routePlanState = frame.frame_content[0];
        }
    };

    // 电子围栏监听器
    private OnElectronicFenceListener electronicFenceListener;
    /**
     * Last fence state byte from a 0x53 frame, with -1 before the first frame, in the same way as
     * routePlanState.
     */
    private byte fenceState = -1;
    /**
     * Cases 0 to 3 post only on a change of state. Case 4 does not check fenceState; it depends
     * only on fenceCheckPending.
     */
    private SocketCallBack fenceStateCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte messageId, GduFrame frame) {

            switch (frame.frame_content[0]) {
                case 0:
                    if (fenceState != 0) {
                        // 飞行器在电子围栏内
                        handler.sendEmptyMessage(inFenceMsg);
                    }
                    break;
                case 1:
                    if (fenceState != 1) {
                        // 飞行器在电子围栏外
                        handler.sendEmptyMessage(outFenceMsg);
                    }
                    break;
                case 2:
                    if (fenceState != 2) {
                        // 电子围栏已清除
                        handler.sendEmptyMessage(clearFenceMsg);
                    }
                    break;
                case 3:
                    if (fenceState != 3) {
                        // 飞行器退出电子围栏测试
                        handler.sendEmptyMessage(fenceExitLegacyMsg);
                    }
                    break;
                case 4:
                    // 检测之前上传航点数量和飞控的数量，核查遇到问题（航点数量不一致）
                    if (fenceCheckPending) {
                        // Byte 1 of a state-4 frame holds the controller's fence point count. A
                        // mismatch reports onInvalidFence once and clears the flag, while a match
                        // leaves the flag set so later frames are checked again.
                        if (frame.frame_content[1] != fencePoints.size()){
                            handler.sendEmptyMessage(invalidFenceMsg);
                            fenceCheckPending = false;
                        }
                    }
                    break;
            }
            fenceState = frame.frame_content[0];
        }
    };

    /**
     * The handler is created before the cycle callbacks are registered, because those callbacks
     * post to it. PathPlanSender is built on the same socket as the communication object.
     */
    public GduMapManager() {
        GduSocketManager.getInstance();
        droneApi = GduDroneApi.getInstance();
        communication = droneApi.getCommunication2();
        pathPlanSender = new PathPlanSender(communication.getGduSocket());
        initHandler();
        // 航线规划状态 (消息 0x52) 与电子围栏状态 (消息 0x53)
        communication.addCycleACKCB((byte) 0x52, routePlanStateCallBack);
        communication.addCycleACKCB((byte) 0x53, fenceStateCallBack);
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that runs the constructor.
        // That thread must have a Looper, and every listener call happens on it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case routeUploadSucceedMsg: { // 航线上传成功
                        routePlanListener.onRoutePlanUploadSucceed();
                        break;
                    }
                    case routeStartSucceedMsg: { // 航线开始规划
                        routePlanListener.onRoutePlanStartSucceed();
                        break;
                    }
                    case noRoutePlanMsg: { // 规划为空
                        routePlanListener.onNoRoutePlan();
                        break;
                    }
                    case routePlanningMsg: { // 正在规划
                        routePlanListener.onRoutePlanning();
                        break;
                    }
                    case routeRestartMsg: {
                        routePlanListener.onRoutePlanRestart();
                        break;
                    }
                    case routePlanFinishedMsg: { // 规划完成
                        routePlanListener.onRoutePlanFinished();
                        break;
                    }
                    case routePlanFailedMsg:
                    case routePlanFailedAltMsg: { // 规划失败
                        // getErrorCode runs when the message is handled, so the code reflects the
                        // connection and satellite state at that moment.
                        routePlanListener.onRoutePlanFailed(getErrorCode());
                        break;
                    }
                    case routePausedMsg: { // 规划暂停
                        routePlanListener.onRoutePlanPaused();
                        break;
                    }
                    case routeUploadFailedMsg: { // 路线上传失败
                        routePlanListener.onRoutePlanUploadFailed(getErrorCode());
                        break;
                    }
                    case fenceUploadSucceedMsg: { // 电子围栏上传成功
                        electronicFenceListener.onElectronicFenceUploadSucceed();
                        break;
                    }
                    case fenceUploadFailedMsg: { // 电子围栏上传失败
                        electronicFenceListener.onElectronicFenceUploadFailed();
                        break;
                    }
                    case inFenceMsg: {   // 飞行器在电子围栏内
                        electronicFenceListener.onInFence();
                        break;
                    }
                    case outFenceMsg: { // 飞行器在电子围栏外
                        electronicFenceListener.onOutFence();
                        break;
                    }
                    case clearFenceMsg: { // 电子围栏已清除
                        electronicFenceListener.onClearFence();
                        break;
                    }
                    case fenceExitLegacyMsg:
                    case closeFenceMsg: { // 飞行器退出电子围栏测试/关闭飞控电子围栏
                        electronicFenceListener.onExitFence();
                        break;
                    }
                    case invalidFenceMsg: { // 检测之前上传航点数量和飞控的数量，核查遇到问题（航点数量不一致）
                        electronicFenceListener.onInvalidFence();
                        break;
                    }
                }
            }
        };
    }

    /**
     * Result code 0 from the detailed-path send counts as success. Any other code posts the
     * upload-failed message, and the handler then adds getErrorCode.
     */
    private void uploadRoutePlanBeans(List<PathPlanBean> beans) {
        pathPlanSender.sendDetailedPaths(beans, new SocketCallBack() {
            @Override
            public void callBack(byte resultCode, GduFrame frame) {
                handler.sendEmptyMessage(resultCode == 0 ? routeUploadSucceedMsg : routeUploadFailedMsg);
            }
        });
    }

    /**
     * The fence goes out as basic paths and its beans carry no height. The ACK also arms or
     * disarms the point-count check done in fenceStateCallBack.
     */
    private void uploadFencePathBeans(List<PathPlanBean> beans) {
        pathPlanSender.sendBasicPaths(beans, new SocketCallBack() {
            @Override
            public void callBack(byte resultCode, GduFrame frame) {
                // 上传成功后, 状态4核查飞控的围栏点数
                fenceCheckPending = resultCode == 0;
                handler.sendEmptyMessage(resultCode == 0 ? fenceUploadSucceedMsg : fenceUploadFailedMsg);
            }
        });
    }

    /**
     * Start and restart report on their ACK; pause and stop are reported by the state frames.
     * A refused order gives onRoutePlanFailed.
     */
    private void sendRoutePlanningOrder(EnumRoutePlanningOrder order, final int succeedMsg) {
        // A succeedMsg of 0 means the ACK posts nothing on success; pause and stop use this, and
        // their state frames report the outcome instead.
        communication.sendRoutePlanningOrder(order.order_index, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                if (resultCode != 0) {
                    handler.sendEmptyMessage(routePlanFailedAltMsg);
                } else if (succeedMsg != 0) {
                    handler.sendEmptyMessage(succeedMsg);
                }
            }
        });
    }

    public void setOnRoutePlanListener(OnRoutePlanListener listener) {
        routePlanListener = listener;
    }

    public void setOnElectronicFenceListener(OnElectronicFenceListener listener) {
        electronicFenceListener = listener;
    }

    /**
     * Returns 21 when the connection is not Conn_Sucess. Otherwise it returns 4097 when
     * satellite_drone is between 5 and 50 inclusive, and 518 in all other cases. Examples:
     * connected with 12 satellites gives 4097; connected with 3 gives 518.
     */
    public int getErrorCode() {
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            return 21;
        }
        if (GlobalVariable.satellite_drone <= 50 && GlobalVariable.satellite_drone >= 5) {
            return 4097;
        }
        return 518;
    }

    /**
     * Receives fence upload results and fence state changes, always on the handler's thread.
     */
    public interface OnElectronicFenceListener {
        void onElectronicFenceUploadSucceed();
        void onElectronicFenceUploadFailed();
        void onInFence();
        void onOutFence();
        void onClearFence();
        void onExitFence();
        void onInvalidFence();
    }

    /**
     * Receives route upload results, order results and route state changes on the handler's
     * thread. The two failure callbacks also receive the value of getErrorCode.
     */
    public interface OnRoutePlanListener {
        void onRoutePlanUploadSucceed();
        void onRoutePlanUploadFailed(int code);
        void onNoRoutePlan();
        void onRoutePlanStartSucceed();
        void onRoutePlanPaused();
        void onRoutePlanRestart();
        void onRoutePlanFailed(int code);
        void onRoutePlanning();
        void onRoutePlanFinished();
    }

     /**
     * 上传经纬度规划航点，传入高德地图的GPS，需要进行GPS坐标系之间的转化为WGS84（系统单位范围内）
     */
    public void uploadRoutePlanPointList(List<TrackPoint> list){

        List<PathPlanBean> pathPlanBeans = new ArrayList<>();
        for (TrackPoint point : list){
            PathPlanBean bean = new PathPlanBean();
            // gcj2wgs takes longitude first, then latitude.
            LatLng wgs84 = GPSTranslateGuide.gcj2wgs(point.longitude, point.latitude);
            // Scales degrees by 10^7 and truncates toward zero. Example: 114.0579123 becomes
            // 1140579123. A longitude of 180 becomes 1800000000, which stays below the int
            // maximum.
            bean.longitude =  (int) (wgs84.longitude * 10000000);
            bean.latitude =  (int) (wgs84.latitude * 10000000);
            // The height of each TrackPoint is copied unchanged. The list must not be null,
            // because the loop reads it directly.
            bean.height = point.height;
            pathPlanBeans.add(bean);
        }
        uploadRoutePlanBeans(pathPlanBeans);
    }

    /**
     * A null list uploads an empty route. Every point gets the fixed height of 20.
     */
    public void uploadRoutePlanPoints(List<LatLng> list) {

        List<PathPlanBean> pathPlanBeans = new ArrayList<>();
        if (list != null) {
            for (LatLng point : list) {
                PathPlanBean bean = new PathPlanBean();
                LatLng wgs84 = GPSTranslateGuide.gcj2wgs(point.longitude, point.latitude);
                bean.longitude =  (int) (wgs84.longitude * 10000000);
                bean.latitude =  (int) (wgs84.latitude * 10000000);
                bean.height = 20;
                pathPlanBeans.add(bean);
            }
        }
        uploadRoutePlanBeans(pathPlanBeans);
    }

    /**
     * Takes points that are already WGS84 and only scales them, with the same fixed height of 20
     * and the same handling of a null list.
     */
    public void uploadRoutePlanPointsWithWGS(List<LatLng> list) {

        List<PathPlanBean> pathPlanBeans = new ArrayList<>();
        if (list != null) {
            for (LatLng point : list) {
                PathPlanBean bean = new PathPlanBean();
                bean.longitude =  (int) (point.longitude * 10000000);
                bean.latitude =  (int) (point.latitude * 10000000);
                bean.height = 20;
                pathPlanBeans.add(bean);
            }
        }
        uploadRoutePlanBeans(pathPlanBeans);
    }

    /**
     * Success is reported on the ACK through onRoutePlanStartSucceed; the 0x52 frames then report
     * planning.
     */
    public void startRoutePlan() {
        sendRoutePlanningOrder(EnumRoutePlanningOrder.TASK_BEGIN, routeStartSucceedMsg);
    }

    /**
     * Passes 0, so a successful ACK stays silent and only a refusal reaches the listener.
     */
    public void stopRoutePlan() {
        sendRoutePlanningOrder(EnumRoutePlanningOrder.TASK_END, 0);
    }

    public void pauseRoutePlan() {
        sendRoutePlanningOrder(EnumRoutePlanningOrder.TASK_PAUSE, 0);
    }

    /**
     * Resuming is reported on its ACK through onRoutePlanRestart.
     */
    public void restartRoutePlan() {
        sendRoutePlanningOrder(EnumRoutePlanningOrder.TASK_GOON, routeRestartMsg);
    }



    /**
     * Keeps the list the caller passed, not a copy, for the later point-count check. The points
     * must be WGS84 and non-null.
     */
    public void uploadElectronicFencePointWithWGS(List<LatLng> points) {
        fencePoints = points;
        List<PathPlanBean> pathPlanBeans = new ArrayList<>();
        for (LatLng point : points){
            PathPlanBean bean = new PathPlanBean();
            bean.longitude =  (int) (point.longitude * 10000000);
            bean.latitude =  (int) (point.latitude * 10000000);
            pathPlanBeans.add(bean);
        }
        uploadFencePathBeans(pathPlanBeans);

    }

    /**
     * 上传电子围栏经纬度规划航点，传入高德地图的GPS，需要进行GPS坐标系之间的转化为WGS84（系统单位范围内）
     */
    public void uploadElectronicFencePoint(List<LatLng> points){
        // Same as uploadElectronicFencePointWithWGS, but each point is first converted from GCJ-02
        // to WGS84.
        fencePoints = points;
        List<PathPlanBean> pathPlanBeans = new ArrayList<>();
        for (int i = 0 ; i < points.size() ;i++){
            PathPlanBean bean = new PathPlanBean();
            LatLng wgs84 = GPSTranslateGuide.gcj2wgs(points.get(i).longitude, points.get(i).latitude);
            bean.longitude =  (int) (wgs84.longitude * 10000000);
            bean.latitude =  (int) (wgs84.latitude * 10000000);
            pathPlanBeans.add(bean);
        }
        uploadFencePathBeans(pathPlanBeans);
    }

    /**
     * With no connection, onExitFence is reported at once and nothing is sent. When connected,
     * only a zero result code reports the exit; any other code produces no listener call.
     */
    public void closeElectronicFence() {
        if (GlobalVariable.connStateEnum != ConnStateEnum.Conn_Sucess) {
            handler.obtainMessage(closeFenceMsg).sendToTarget();
        } else {
            // 连接时先让飞控取消围栏, 应答成功后回调
            pathPlanSender.sendCancel(new SocketCallBack() {
                @Override
                public void callBack(byte resultCode, GduFrame frame) {
                    if (resultCode == 0) {
                        handler.obtainMessage(closeFenceMsg).sendToTarget();
                    }
                }
            });
        }
    }

}
