package com.evralix.api.RoutePlanning;

import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.PathPlanSender;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.map.PathPlanBean;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.util.ArrayList;
import java.util.List;

/**
 * 航线规划管理: holds the link its route commands go over (GduDroneApi.getRoutePlanManager).
 * A route goes to the drone point by point in PathPlanSender's 13-byte layout, the next point
 * after the drone acknowledged the last; the listener is called on the link's thread.
 */
public class RoutePlanManager {

    private GduCommunication3 communication;
    private PathPlanSender pathPlanSender;
    private OnRoutePlanListener onRoutePlanListener;

    /**
     * 航线执行状态 (1/1 消息 0x57): 状态 (EnumRoutePlanningRunningStatus 序号), 当前航点号
     * (short, 小端), 任务状态 (EnumRoutePlanningTaskStatus 序号).
     */
    private SocketCallBack3 runningStatusCallBack = new SocketCallBack3() {
        @Override
        public void callBack(byte resultCode, GduFrame3 frame) {
            if (onRoutePlanListener == null || frame == null || frame.frameContent == null || frame.frameContent.length < 4) {
                return;
            }
            byte[] content = frame.frameContent;
            if (content[0] < 0 || content[0] >= EnumRoutePlanningRunningStatus.values().length
                    || content[3] < 0 || content[3] >= EnumRoutePlanningTaskStatus.values().length) {
                return;
            }
            EnumRoutePlanningRunningStatus status = EnumRoutePlanningRunningStatus.values()[content[0]];
            onRoutePlanListener.onRoutePlanningRunningStatus(status, ByteUtilsLowBefore.byte2short(content, 1),
                    EnumRoutePlanningTaskStatus.values()[content[3]]);
            if (status == EnumRoutePlanningRunningStatus.FAIL) {
                onRoutePlanListener.OnRoutePlanningExit(EnumRoutePlanningErrStatus.DroneExecuteFail);
            }
        }
    };

    public RoutePlanManager(GduCommunication3 communication) {
        this.communication = communication;
        pathPlanSender = new PathPlanSender(communication.getGduSocket());
        communication.addCycleACKCB(0x01010057, runningStatusCallBack);
    }

    public void setOnRoutePlanListener(OnRoutePlanListener listener) {
        onRoutePlanListener = listener;
    }

    /**
     * 下发航线: the placemarks' "经度,纬度,高度" (WGS-84, metres) become the points; progress is
     * the share of points the drone acknowledged, in percent.
     */
    public void sendRoutePlan2Drone(RoutePlanBean routePlanBean) {
        onRoutePlanListener.beginCreateRoutePlan();
        List<PathPlanBean> points = new ArrayList<>();
        if (routePlanBean != null && routePlanBean.getWayPoint() != null) {
            for (RoutePlanBean.PlacemarkBean placemark : routePlanBean.getWayPoint().getWaypointsBean().getPlacemark()) {
                String[] xyz = placemark.getCoordinates().split(",");
                PathPlanBean point = new PathPlanBean();
                point.longitude = (int) (Double.parseDouble(xyz[0]) * 10000000);
                point.latitude = (int) (Double.parseDouble(xyz[1]) * 10000000);
                point.height = (int) Double.parseDouble(xyz[2]);
                points.add(point);
            }
        }
        if (points.isEmpty()) {
            onRoutePlanListener.createRoutePlanSuccess(false, "no waypoint");
            onRoutePlanListener.OnRoutePlanningExit(EnumRoutePlanningErrStatus.createRoutePlanningFail);
            return;
        }
        onRoutePlanListener.createRoutePlanSuccess(true, points.size() + " waypoints");
        onRoutePlanListener.beginSendRoutePlan2Drone();
        sendPoint(0, points);
    }

    private void sendPoint(final int index, final List<PathPlanBean> points) {
        pathPlanSender.sendDetailedPath((byte) index, points.get(index), (short) points.size(), new SocketCallBack() {
            @Override
            public void callBack(byte resultCode, GduFrame frame) {
                if (resultCode != 0) {
                    onRoutePlanListener.sendRoutePlane2DroneSuccess(false);
                    onRoutePlanListener.OnRoutePlanningExit(EnumRoutePlanningErrStatus.sendRoutePlanning2DroneFail);
                    return;
                }
                onRoutePlanListener.progressOfSendRoutePlanning2Drone((index + 1) * 100f / points.size());
                if (index + 1 < points.size()) {
                    sendPoint(index + 1, points);
                } else {
                    onRoutePlanListener.sendRoutePlane2DroneSuccess(true);
                }
            }
        });
    }

    /**
     * 航线任务命令: the listener gets whether the drone accepted it, with the drone's result code.
     */
    public void sendRoutePlanOrder(EnumRoutePlanningOrder order, final OnRouteCmdListener listener) {
        communication.sendRoutePlanningOrder(order.order_index, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                listener.setSuccess(resultCode == 0, resultCode);
            }
        });
    }

    /**
     * 环绕任务: five doubles per surround point (RoutePlanUtil.getInnerSurroundPoints) to waypoints.
     */
    public void createSurroundTask(double[] surroundPointShare, float speed, float gimbalAngle, OnSurroundTaskListener listener) {
        listener.onSurroundTaskCreated(RoutePlanUtil.getWayPointsFromSurroundPoints(
                RoutePlanUtil.getInnerSurroundPoints(surroundPointShare), speed, gimbalAngle));
    }
}
