/*
 * Wraps a GduCommunication3 built on the given socket and packs path points into fixed byte
 * layouts before sending them. The batch methods hand the list to a thread that sends one point at
 * a time through sendDetailedPath or sendBasicPath and tracks progress in the shared index and
 * retryCount fields. The total, the single points and cancel go straight to the communication
 * object.
 */
package com.evralix.gdusocket;

import com.evralix.gdusocket.ce.GduCESocket3;
import com.evralix.map.PathPlanBean;
import com.evralix.util.DataUtil;

import java.util.List;

/**
 * 路径规划命令发送类
 */
public class PathPlanSender {
    /**
     * Progress counters shared by the send threads and their per-point callbacks. Two batches
     * running at once would overwrite each other's counters.
     */
    int index = 0;//第几个点
    int retryCount = 0;//重试次数
    private GduCESocket3 ceSocket;
    private GduCommunication3 communication;

    public PathPlanSender(GduCESocket3 ceSocket) {
        this.ceSocket = ceSocket;
        communication = new GduCommunication3(ceSocket);
    }

    public void sendPathPlanCommand(byte totalPoint, SocketCallBack callBack) {
        communication.sendPathPlanTotal(totalPoint, callBack);
    }

    //批量发送路径规划详细信息
    public void sendDetailedPaths(List<PathPlanBean> plans, SocketCallBack callBack) {
        // Returns at once; the thread reports the batch result later through callBack.
        SendDetailedPathThread pathThread = new SendDetailedPathThread(this, callBack, plans);
        pathThread.start();
    }

    //批量发送路径规划基本信息
    public void sendBasicPaths(List<PathPlanBean> plans, SocketCallBack callBack) {
        SendBasicPathThread pathThread = new SendBasicPathThread(this, callBack, plans);
        pathThread.start();
    }

    //组装详细航点数据
    public void sendDetailedPath(byte index, PathPlanBean bean, short size, SocketCallBack callBack) {
        byte[] longBytes = DataUtil.int2byte(bean.longitude);
        byte[] latBytes = DataUtil.int2byte(bean.latitude);
        int index2 = 0;
        // 13 bytes: number at 0, longitude at 1-4, latitude at 5-8, height at 9-10, and point
        // total at 11-12.
        byte[] pathBytes = new byte[13];
        // Numbers are one-based on the wire, so the thread's first index 0 is written as 1.
        pathBytes[index2] = (byte) (index + 1);//编号；
        System.arraycopy(longBytes, 0, pathBytes, ++index2, longBytes.length);
        System.arraycopy(latBytes, 0, pathBytes, (index2 += 4), latBytes.length);
        // Height is sent in tenths, so a height of 12 is sent as 120. Scaled values above 32767
        // wrap in the short cast.
        System.arraycopy(DataUtil.short2byte((short) (bean.height * 10)), 0, pathBytes, (index2 += 4), 2);
        System.arraycopy(DataUtil.short2byte(size), 0, pathBytes, (index2 += 2), 2);//航点总数
        communication.sendPathPlanPoint(pathBytes, callBack);
    }

    //组装基本航点数据
    void sendBasicPath(byte index, byte size, PathPlanBean bean, SocketCallBack callBack) {
        byte[] longBytes = DataUtil.int2byte(bean.longitude);
        byte[] latBytes = DataUtil.int2byte(bean.latitude);
        int index2 = 0;
        // 10 bytes: number at 0, point count at 1, longitude at 2-5, latitude at 6-9. Unlike the
        // detailed layout, the number here is sent zero-based.
        byte[] pathBytes = new byte[10];
        pathBytes[index2] = index;//编号；
        pathBytes[++index2] = size;//几个点；
        System.arraycopy(longBytes, 0, pathBytes, (++index2), longBytes.length);
        System.arraycopy(latBytes, 0, pathBytes, (index2 += 4), latBytes.length);
        communication.sendFencePoint(pathBytes, callBack);
    }

    public void sendCancel(SocketCallBack callBack) {
        communication.cancelPathPlan(callBack);
    }
}
