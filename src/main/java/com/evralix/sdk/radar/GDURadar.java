package com.evralix.sdk.radar;

import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.radar.ObstaclePoint;
import com.evralix.radar.PerceptionInformation;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class GDURadar extends BaseComponent {


    private Map<Integer, Float> angleDistances;
    private int packageIndex = 0;
    private GduCommunication3 communication = null;

    private CommonCallbacks.CompletionCallbackWith perceptionCallback;

    public GDURadar() {
        communication = GduSocketManager.getInstance().getCommunication();

        // 雷达数据
        if (communication != null) {
            communication.addCycleACKCB(16908307, socketCallBack);
        }
    }
    // The registry keeps one callback per key, so one shared callback hands each frame to every
    // radar whose callback is set (the app's own and the one behind the visual-perception
    // callback). The set holds those radars, as the registry held each radar's own callback, so a
    // radar the app doesn't keep still gets frames; one whose callback is set to null is let go.
    private static final Set<GDURadar> RADARS = new CopyOnWriteArraySet<>();
    private static final SocketCallBack3 socketCallBack = new SocketCallBack3() {
        @Override
        public void callBack(byte isSuccess, GduFrame3 frame) {
            // Frames with empty content are dropped before parsing; isSuccess is not checked here.
            if (frame!=null&&frame.frameContent.length >= 1) {
                for (GDURadar radar : RADARS) {
                    radar.handleFrame(frame);
                }
            }
        }
    };

    @Override
    protected void destroy() {

    }

    @Override
    public void setComponentListener(ComponentListener listener) {

    }

    @Override
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {

    }

    /**
     * Reads 34 points of 5 bytes each (a 2-byte x, a 2-byte y, a level byte) and publishes one
     * PerceptionInformation per frame.
     */
    private void handleFrame(GduFrame3 frame) {
        byte[] content = frame.frameContent;
        // A shorter frame is ignored as a whole, so no partial result is ever published.
        if (content.length < 170) {
            return;
        }

        // A new map per frame, so the map handed out with an earlier PerceptionInformation is not
        // changed by later frames.
        angleDistances = new HashMap<>();
        int dataIndex = 0;
        byte level = 3;
        List<ObstaclePoint> obstaclePoints = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 34; i++) {
            // 当前测量点的x坐标
            ObstaclePoint point = new ObstaclePoint();
            float x = ByteUtilsLowBefore.byte2short(content, dataIndex);
            dataIndex += 2;
            float y = ByteUtilsLowBefore.byte2short(content, dataIndex);
            dataIndex += 2;
            byte currentLevel = content[dataIndex++];
            level = currentLevel < level ? currentLevel : level;
            point.setX(x);
            point.setY(y);
            point.setLevel(currentLevel);
            // Direction by index: 0–20 → 1, 21–23 → 2, 24–26 → 3, 27–29 → 4, 30–32 → 5, 33 → 6.
            if (i < 21) {
                point.setDirection(1);
            } else if (i < 24) {
                point.setDirection(2);
            } else if (i < 27) {
                point.setDirection(3);
            } else if (i < 30) {
                point.setDirection(4);
            } else if (i < 33) {
                point.setDirection(5);
            } else {
                point.setDirection(6);
            }
            // A coordinate of magnitude 15000 or more on either axis drops the point.
            int limit = 15000;
            // 点 20 不计入障碍物列表
            if (Math.abs(x) < limit && Math.abs(y) < limit && i != 20) {
                obstaclePoints.add(point);
            }
        }
        // Each stays 100 when no point of that direction survives the filter; otherwise the last
        // kept point's y wins.
        int upwardDistance = 100;
        int downwardDistance = 100;
        for (ObstaclePoint p : obstaclePoints) {
            int angle = calcAngle(p.getX(), p.getY());
            float distance = calcDistance(p.getX(), p.getY());
            // Points that round to the same angle overwrite each other, so the horizontal count is
            // distinct angles, not points; directions 5 and 6 (up, down) are not horizontal.
            if (p.getDirection() < 5) {
                angleDistances.put(angle, distance);
            } else if (p.getDirection() < 6) {
                upwardDistance = (int) p.getY();
            } else if (p.getDirection() < 7) {
                downwardDistance = (int) p.getY();
            }
        }
        // Counts only frames that passed the length check.
        packageIndex++;
        PerceptionInformation info = new PerceptionInformation();
        info.setDataPackageIndex(packageIndex);
        info.setEveryAngleDistance(angleDistances);
        info.setHorizontalObstaclesCount(angleDistances.size());
        info.setUpwardObstacleDistance(upwardDistance);
        info.setDownwardObstacleDistance(downwardDistance);
        if (perceptionCallback != null) {
            perceptionCallback.onSuccess(info);
        }
    }

    /**
     * 计算距离
     */
    private float calcDistance(float x, float y) {
        double pow = Math.sqrt(x * x + y * y);
        // Truncates to one decimal: (1, 1) gives 1.414… and then 1.4, and (3, 4) gives 5.0.
        return (int) (pow * 10) / 10f;
    }

    /**
     * 计算角度
     */
    private int calcAngle(float x, float y) {
        // The angle from the y axis towards x over the whole circle: (1, -1) gives 135 and (-1, 1)
        // 315; (0, 0) gives 0.
        double atan = Math.atan2(x, y);
        int angle = Math.round((float) (atan / Math.PI * 180));
        if (angle < 0) {
            angle += 360;
        }
        return angle;
    }




    /**
     * 设置雷达回调
     */
    public void setRadarPerceptionInformationCallback(CommonCallbacks.CompletionCallbackWith<PerceptionInformation> callback) {
        perceptionCallback = callback;
        if (callback != null) {
            RADARS.add(this);
        } else {
            RADARS.remove(this);
        }
    }

}
