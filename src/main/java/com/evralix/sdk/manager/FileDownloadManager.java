/*
 * Downloads one file from the aircraft in packages of 2000 bytes through a single shared instance.
 * startDownload resets every counter, starts a 200 ms timeout check, registers a reply callback
 * and sends the first request. Replies of type 1 give the total size, and replies of type 2 carry
 * numbered packages that are checked for order and passed to the listener. Each request asks from
 * a start index, and the arrival of the package 39 past it sends the next request. The timer
 * resends once after 500 ms of silence and reports error 1 after 2 s; the last package ends the
 * transfer, and cancel stops it early.
 */
package com.evralix.sdk.manager;

import android.util.Log;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.media.FileDownloadFileType;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;

import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description： 往机器请求文件下载帮助类
 */
public class FileDownloadManager {
    /**
     * The ids, and later the request frame's serial, are kept from startDownload so requestPackage
     * and the reply filter can reuse them.
     */
    private short commandId;
    private byte sourceId;
    private byte targetId;
    private static final int PATH_LENGTH = 40;
    private DownloadListener2 listener;
    private FileDownloadFileType fileType;
    private String filePath;
    /**
     * Index of the last package accepted in order; the next accepted package must be this plus
     * one, or 0.
     */
    private int currentPackageIndex;
    private int requestPackageIndex;
    /**
     * Index whose arrival sends the next request: the request's start index plus 39.
     */
    private int retryPackageIndex;
    /**
     * The file size from the header and the package count derived from it; both stay 0 until a
     * header reply arrives.
     */
    private int totalSize;
    private int totalPackageCount;
    private static final short PACKAGE_SIZE = 2000;// 每包大小
    private Timer timeoutTimer;
    /**
     * Time of the latest content reply, or of startDownload before any; the timer measures silence
     * from it.
     */
    private long lastReceiveTime;
    /**
     * Last measured rate in KB per second, reported with every package until the next 300 ms
     * window closes.
     */
    int speed;
    /**
     * Running total of content bytes since package 0, compared with totalSize at the last package.
     */
    private int receivedBytes;
    private int speedWindowBytes = 0;
    private long speedWindowStart;
    /**
     * Set by cancel; it blocks requestPackage until the next startDownload.
     */
    private boolean stopped = false;
    /**
     * Gate for the reply callback: replies are handled only while true, and it turns false at the
     * last package or on cancel.
     */
    private boolean isStartRequest = false;
    /**
     * When true, replies must carry the serial of the latest request frame.
     */
    boolean needCheck = false;
    byte sentFrameSerial;

    // 单例实现，使用静态内部类
    private FileDownloadManager() {
    }

    /**
     * The holder class is loaded on the first call, so the one instance is created lazily under
     * the class loader's thread-safe initialisation.
     */
    public static FileDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final FileDownloadManager INSTANCE = new FileDownloadManager();
    }

    public interface DownloadListener2 {

        /**
         * currentSize is the byte count before this chunk and recSize the count after it; error
         * codes are 1 for a silence over 2 s and 2 for a size mismatch at the end.
         */
        void onDataReceived(boolean isStart, boolean isEnd, byte[] data, int currentSize, int recSize, int totalSize, int speedKbps);

        void onError(int errorCode);        // 错误回调
    }

    /**
     * 请求下载文件
     */
    private synchronized void requestPackage() {
        // Once cancelled, neither the package handler nor the timer can send another request.
        if (stopped) {
            return;
        }

        isStartRequest = true;
        // Resume after the last accepted package; with none past 0 the file is asked for again
        // from 0. Example: last accepted 39 gives a request from 40.
        if (currentPackageIndex > 0) {
            requestPackageIndex = currentPackageIndex + 1;
        } else {
            requestPackageIndex = 0;
        }

        // String 类型后面添加\0
        byte[] payload = new byte[228];// fileType(1byte) + packageSize(2byte）+packageIndex(4byte) + pathLength(1byte）+ path (220byte)
        int offset = 0;
        //文件类型
        if (this.fileType != null) {
            payload[offset++] = (byte) this.fileType.getKey();
        }

        //包大小
        System.arraycopy(ByteUtilsLowBefore.short2byte(PACKAGE_SIZE), 0, payload, offset, 2);
        offset += 2;

        //包序号
        System.arraycopy(ByteUtilsLowBefore.int2byte(requestPackageIndex), 0, payload, offset, 4);
        offset += 4;

        //字符串长度
        payload[offset++] = PATH_LENGTH;

        //字符串
        byte[] pathBytes = filePath.getBytes(StandardCharsets.UTF_8);
        // Bytes after the path stay zero and end the string; a path over 220 UTF-8 bytes makes
        // arraycopy throw before anything is sent.
        System.arraycopy(pathBytes, 0, payload, offset, pathBytes.length);

        // Example: a request from 40 sets 79, so the arrival of package 79 sends the request from
        // 80.
        retryPackageIndex = requestPackageIndex + PATH_LENGTH - 1;
        byte[] frame3Payload = payload;
        GduFrame3 gduFrame3 = GduSocketManager.getInstance().getCommunication().getGduSocket().createFrame3(commandId, this.sourceId, this.targetId, (byte) 1, (byte) 0, frame3Payload);
        // Stored before sending so that, when needCheck is on, replies to earlier requests are
        // dropped by the callback.
        sentFrameSerial = gduFrame3.frameSerial;
        GduSocketManager.getInstance().getCommunication().downloadFile(gduFrame3, null);
        Log.d("downloadFile", "send loadMore mRequestPackageIndex = " + requestPackageIndex + ",path = " + this.filePath);
    }

    //解析文件头
    private void parseFileHeader(byte[] data) {
        // The size is read from bytes 1 to 4, after the type byte.
        totalSize = ByteUtilsLowBefore.byte2Int(data, 1);
        // Example: 4500 bytes gives ceil(2.25) = 3 packages, indexes 0 to 2; a size of 0 gives 0
        // packages, so no package is ever delivered.
        totalPackageCount = (int) Math.ceil((double) totalSize / PACKAGE_SIZE);
    }

    // 处理数据包
    private synchronized void onPackageReceived(byte[] data) {
        // Any content reply, even one dropped below, counts as traffic for the timeout check.
        lastReceiveTime = System.currentTimeMillis();
        int index = ByteUtilsLowBefore.byte2Int(data, 1);
        // Package 0 always restarts the byte count, so a resend from 0 does not count the file
        // twice.
        if (index == 0) {
            receivedBytes = 0;
        }

        Log.d("FileDownManager", "receive currentPackageNum =" + index + " ,currentPackageIndex = " + currentPackageIndex);
        // Duplicates and gaps are dropped; the timer later resends from currentPackageIndex + 1.
        if (index != 0 && index != currentPackageIndex + 1) {
            return; // 忽略无效的包
        }

        currentPackageIndex = index;

        // 截取实际数据（跳过1字节的类型和4字节的包序号）
        byte[] fileData = new byte[data.length - 5];
        System.arraycopy(data, 5, fileData, 0, fileData.length);
        receivedBytes += fileData.length;

        //计算下载速度
        speedWindowBytes += fileData.length;

        // 初始化窗口时间
        if (speedWindowStart == 0) {
            speedWindowStart = System.currentTimeMillis();
        }

        // 计算时间窗口
        int timeWindow = (int) (System.currentTimeMillis() - speedWindowStart);
        if (timeWindow > 300) {  // 每300ms更新一次
            // Bytes per millisecond over 1024, times 1000, gives KB per second. Example: 60000
            // bytes over 400 ms is 60000 / 409600 * 1000, about 146.
            speed = (int) ((speedWindowBytes / ((double) timeWindow * 1024)) * 1000);
            // 重置窗口
            speedWindowBytes = 0;
            speedWindowStart = System.currentTimeMillis();
        }


        // 非最后一个包时回调数据，收到本批最后一个包则请求下一批
        if (index < totalPackageCount - 1) {
            notifyData(index == 0, false, fileData, speed);
            // Only the last package of the current batch sends the next request.
            if (index == retryPackageIndex) {
                requestPackage();
            }
        } else if (index == totalPackageCount - 1) {
            // Clearing isStartRequest makes the callback ignore any later replies for this file.
            stopTimeoutTimer();
            isStartRequest = false;
            String tag = " dateEnd isStartRequest = " + isStartRequest;
            // isEnd is true only when the bytes received match the size from the header; a
            // short file ends with error 2 instead, since no later package or timeout follows.
            notifyData(index == 0, receivedBytes == totalSize, fileData, speed);
            if (receivedBytes != totalSize && listener != null) {
                listener.onError(2);
            }
        }
    }

    /**
     * Synchronized because both the timer thread and the caller's thread call it.
     */
    private synchronized void stopTimeoutTimer() {
        // 停止超时检测定时器
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
            Log.d("startCheckTimeOut", "cancel");
        }
    }

    private int timeoutRetryCount = 0;

    /**
     * 启动超时定时器（独立方法）
     */
    private void startTimeoutCheck() {
        // Clearing the count and any earlier timer first gives a restarted download a fresh resend
        // allowance and leaves only one timer running.
        timeoutRetryCount = 0;
        stopTimeoutTimer();
        timeoutTimer = new Timer();
        // Runs on the Timer's own thread every 200 ms after a 200 ms delay; requestPackage is
        // synchronized with the package handler.
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                long elapsed = System.currentTimeMillis() - lastReceiveTime;
                if (elapsed > 2000) {  // 总超时2秒
                    stopTimeoutTimer();
                    if (listener != null) {
                        listener.onError(1);  // 错误码1 = 传输超时
                    }
                } else if (elapsed > 500) {  // 超过500ms未收数据
                    // Only one resend per silence. Example: with no data after time 0, the check
                    // near 600 ms resends and the check near 2200 ms reports error 1.
                    if (timeoutRetryCount == 0) {
                        requestPackage();  // 请求重传
                        timeoutRetryCount++;
                    }
                } else {
                    timeoutRetryCount = 0;
                }
            }
        }, 200, 200); // 每200ms检测一次
    }

    // 新回调核心方法
    private void notifyData(boolean isStart, boolean isEnd, byte[] data, int speedKbps) {
        if (listener != null) {
            // currentSize is where this chunk starts in the file: after two 2000-byte packages it
            // is 2000 and recSize is 4000.
            listener.onDataReceived(isStart, isEnd, data, receivedBytes - data.length, receivedBytes, totalSize, speedKbps);
        }
    }

    /**
     * 启动下载
     */
    public void startDownload(short commandId, byte sourceId, byte targetId, int cycle_ack_id, FileDownloadFileType fileType, String filePath, DownloadListener2 listener) {
        // Clearing stopped lets a cancelled instance download again.
        stopped = false;
        // 重置校验状态
        isStartRequest = true;
        // Setting the receive time before the timer starts keeps the first checks from reading an
        // old time as silence.
        lastReceiveTime = System.currentTimeMillis();
        startTimeoutCheck();  // 超时检测
        this.listener = listener;
        // Registered before the frame is sent at the end, so the first reply already has a
        // handler.
        registerAckCallback(cycle_ack_id);
        this.commandId = commandId;
        this.sourceId = sourceId;
        this.targetId = targetId;
        // True only when commandId is 809 and the plan type or gimbal type is one of those listed;
        // then replies must match sentFrameSerial.
        needCheck = (PlanType.S220 == GlobalVariable.planType || PlanType.S280 == GlobalVariable.planType
                || PlanType.S200 == GlobalVariable.planType ||
                PlanType.S220Pro == GlobalVariable.planType ||
                PlanType.S220ProS == GlobalVariable.planType ||
                PlanType.S220ProH == GlobalVariable.planType
                || PlanType.S220BDS == GlobalVariable.planType
                || PlanType.S280BDS == GlobalVariable.planType ||
                PlanType.S200BDS == GlobalVariable.planType
                || PlanType.S220ProBDS == GlobalVariable.planType
                || PlanType.S220ProSBDS == GlobalVariable.planType
                || PlanType.S220ProHBDS == GlobalVariable.planType ||
                GlobalVariable.gimbalType == GimbalType.GIMBAL_MICRO_FOUR_LIGHT) && commandId == 809;
        this.fileType = fileType;
        this.filePath = filePath;
        // Every counter returns to 0 so sizes and speed from an earlier file do not carry into
        // this one.
        currentPackageIndex = 0;
        requestPackageIndex = 0;
        retryPackageIndex = 0;
        receivedBytes = 0;
        totalSize = 0;
        totalPackageCount = 0;
        speedWindowBytes = 0;
        speedWindowStart = 0;
        speed = 0;
        // String 类型后面添加\0
        byte[] payload = new byte[228];//fileType(1byte) + packageSize(2byte）+packageIndex(4byte) + pathLength(1byte）+ path (220byte)
        //文件类型
        payload[0] = (byte) fileType.getKey();
        //包大小
        System.arraycopy(ByteUtilsLowBefore.short2byte(PACKAGE_SIZE), 0, payload, 1, 2);
        //包序号
        System.arraycopy(ByteUtilsLowBefore.int2byte(requestPackageIndex), 0, payload, 3, 4);
        //字符串长度
        payload[7] = PATH_LENGTH;
        //字符串
        byte[] pathBytes = filePath.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(pathBytes, 0, payload, 8, pathBytes.length);

        // 0 + 40 - 1 = 39: the arrival of package 39 sends the request from 40.
        retryPackageIndex = requestPackageIndex + PATH_LENGTH - 1;
        byte[] frame3Payload = payload;
        GduFrame3 gduFrame3 = GduSocketManager.getInstance().getCommunication().getGduSocket().createFrame3(commandId, sourceId, targetId, (byte) 1, (byte) 0, frame3Payload);
        sentFrameSerial = gduFrame3.frameSerial;
        Log.d("FileDownManager ", "send start mRequestPackageIndex = " + requestPackageIndex + ",path = " + this.filePath
                + ", isStart  = " + isStartRequest + ",frameSerial =" + sentFrameSerial);
        GduSocketManager.getInstance().getCommunication().downloadFile(gduFrame3, null);
    }

    public void registerAckCallback(int cycle_ack_id) {
        GduSocketManager.getInstance().getCommunication().addCycleACKCB(cycle_ack_id, (SocketCallBack3) (errorCode, frame) -> {
            if (frame == null || frame.frameContent == null) return;
            Log.d("FileDownManager ", "setDownloadListener isStartRequest = " + isStartRequest + ",needCheck =" + needCheck + ",sendPackage =" + sentFrameSerial
                    + ",receivePackage = " + frame.frameSerial);
            // With needCheck on, replies to any frame but the latest request are dropped.
            if (needCheck && frame.frameSerial != sentFrameSerial) return;
            // Replies after the last package or after cancel are ignored.
            if (!isStartRequest) {
                return;
            }
            byte[] rawData = frame.frameContent;
            // 类型(1byte) + 长度/包序号(4byte)
            if (rawData.length < 5) {
                return;
            }
            // Other type values are ignored.
            switch (rawData[0]) {
                case 1://文件头
                    parseFileHeader(rawData);
                    break;
                case 2://文件内容
                    onPackageReceived(rawData);
                    break;
            }
        });
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // No new requests go out, the timeout check stops and packages that still arrive are
        // ignored.
        stopped = true;
        // A later startDownload clears stopped and starts a new timer, so the shared instance can
        // be reused.
        stopTimeoutTimer();
        isStartRequest = false;
    }

}
