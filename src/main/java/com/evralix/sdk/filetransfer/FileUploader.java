/*
 * Uploads a local file to a remote endpoint over the socket communication layer in 128-byte
 * packets, on a background thread, and reports progress and outcome to an UploadListener through a
 * Handler on the creating thread's looper. startUpload2 resets the shared state and starts
 * runUpload, which sends a connect command and an upload-info JSON command, streams the file
 * window by window through uploadFlow, then sends an MD5 completion record and a disconnect
 * command. Replies arrive asynchronously in onCallback, which writes ackStatus (and fileId or
 * serial); the worker thread sleeps, then reads that field to decide whether to continue, wait,
 * resend from the acknowledged index or fail. stopUpload sets a flag and interrupts the thread,
 * and the loops check the flag between steps.
 */
package com.evralix.sdk.filetransfer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.sdk.remotecontroller.ChildPointUtils;
import com.evralix.sdk.util.StringUtil;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.MD5Util;
import com.evralix.util.logs.UpgradeLog2File;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploader {

    /**
     * Packets sent per uploadFlow pass before acks are inspected; also sent to the remote as
     * "swin". startUpload2 sets it to 1 for plane uploads, and the value then stays on this
     * instance for later uploads.
     */
    protected int batchSize = 20; //窗口尺寸

    /**
     * 800 ms per wait step for non-plane uploads; each wait loop allows three steps, about 2.4 s
     * in all.
     */
    protected int slowWaitMs = 20 * 2 * 2 * 10; //慢速确认超时
    protected int fastWaitMs = 100; //快速确认超时
    /**
     * Used only by waitForFinalIndex for plane uploads when GlobalVariable.isUseBackupsAirlink is
     * set.
     */
    protected int backupWaitMs = 500; //快速备用链路确认超时

    /**
     * Non-plane acks count as normal when within 40 packets behind packetIndex: with packetIndex
     * 100, acks 61 to 100 pass.
     */
    protected int windowRange = 20 * 2;//窗口大小

    /**
     * Body bytes per data packet; sendPacket adds an 8-byte header, and the value is sent as "len"
     * in the upload-info JSON.
     */
    protected static final int PACKET_SIZE = 128; //包大小

    private String filePath, remoteDir, fileType;

    private final byte protocolVersion = 5;
    private final int sleepInterval = 500; //线程睡眠时间

    /**
     * Written by onCallback on the caller's thread and polled by the worker: -1 means nothing
     * received since startUpload2, -2 means sendCommand is waiting for a reply, otherwise a
     * command result (0 is success) or an acknowledged packet index.
     */
    private volatile int ackStatus = -1;
    /**
     * Pre-incremented into the upload-info "fid", wrapped to 0 past 127, overwritten by a msgId 7
     * callback, and written into header byte 1 of every data packet.
     */
    private volatile int serial;
    /**
     * -1 until a msgId 0 callback sets it; only its low 8 bits reach the packet header.
     */
    private volatile int fileId;
    private volatile boolean stopUpload = false;
    private volatile boolean uploadFailed = false;
    private volatile boolean readFinished = false;

    //------------------------------协议
    private final byte connectType = 0x01;
    private final byte disconnectType = 0x02;
    private final byte uploadJsonType = 0x03;
    private final byte uploadCompleteType = 0x04;

    /**
     * Index of the next packet to send; its file offset is packetIndex * 128. retryOnError rewinds
     * it to the acknowledged index on recovery.
     */
    private int packetIndex = 0; //上传流程用表示的index
    private UploadListener listener;
    /**
     * Last ack value taken as progress, -1 until uploadFlow first records one; retryUpload2 sets
     * it to the index it resends.
     */
    private int preAck = -1; //预期ack
    private int pendingIndex = 0;
    private boolean planeUpload;
    private int lastProgress = -1;//上次上报的进度
    private Thread uploadThread;
    private Thread stoppedThread; // the thread stopUpload last stopped, which may still be ending
    private Runnable uploadRunnable = new Runnable() {
        @Override
        public void run() {
            runUpload();
        }
    };
    /**
     * Looper.myLooper() is the constructing thread's looper, so the object must be built on a
     * thread that has one, and listener calls run there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (listener == null) return;
            // what 1 carries an ErrorStatus in obj, 2 means success, 3 carries a percent in arg1;
            // both 1 and 2 clear the isUploadFile flag that runUpload sets.
            switch (msg.what) {
                case 1: //上传失败
                    GlobalVariable.isUploadFile = false;
                    listener.error((ErrorStatus) msg.obj);
                    break;
                case 2: //上传成功
                    GlobalVariable.isUploadFile = false;
                    listener.success();
                    break;
                case 3:
                    // The int percent is widened to the listener's float parameter.
                    listener.uploadProgress(msg.arg1);
                    break;
            }
        }
    };

    public FileUploader(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * 构建上传的状态 json
     *
     * @return
     */
    private String buildUploadFileInfoJson() {
        // Size is read from the file at call time; swin and len carry the current window size and
        // packet size.
        UploadFileInfo uploadFileInfo = new UploadFileInfo();
        uploadFileInfo.setId(fileId);
        uploadFileInfo.setType(fileType);
        uploadFileInfo.setSize(new File(filePath).length());
        uploadFileInfo.setPath(remoteDir);
        uploadFileInfo.setSwin(batchSize);
        // Pre-increment makes fid one more than the current serial; from 127 the fid is 128 and
        // serial then wraps to 0.
        uploadFileInfo.setFid(++serial);
        uploadFileInfo.setLen(PACKET_SIZE);
        String uploadFileInfoJson = uploadFileInfo.toJson();
        if (serial > 127) serial = 0;
        return uploadFileInfoJson;
    }

    /**
     * id 与 data 均为 0 的指令 json
     *
     * @return
     */
    private String buildEmptyCommand() {
        // Used as the connect-request payload.
        IdDataMessage idDataMessage = new IdDataMessage();
        idDataMessage.id = 0;
        idDataMessage.data = 0;
        return idDataMessage.toJson();
    }

    /**
     * id 为文件 id、data 为 0 的指令 json
     *
     * @return
     */
    private String buildAckCommand(int fileId) {
        // Used as the disconnect payload, carrying the file id received during connect.
        IdDataMessage idDataMessage = new IdDataMessage();
        idDataMessage.id = fileId;
        idDataMessage.data = 0;
        return idDataMessage.toJson();
    }

    /**
     * Every failure found by a check posts what 1 and returns. An exception is logged and then
     * also posts what 1.
     */
    private void runUpload() {
        log("UploadFileDetailHandle() path = " + filePath);
        GlobalVariable.isUploadFile = true;
        File file = new File(filePath == null ? "" : filePath);
        try {
            // An interrupt from stopUpload during this or any later sleep ends in the catch block
            // below.
            Thread.sleep(1000); //睡眠1s
            boolean isUnExistFile = (StringUtil.isEmpty(filePath) || !file.exists() || !file.isFile())
                    && handler != null;
            log("UploadFileDetailHandle() isUnExistFile = " + isUnExistFile);
            if (isUnExistFile) { //查看文件是否可以读
                log("UploadFileDetailHandle() 文件不存在");
                handler.obtainMessage(1, ErrorStatus.FileNotFind).sendToTarget();
                return;
            }

            String initJson = buildEmptyCommand();
            if (StringUtil.isEmpty(initJson)) {
                if (handler != null) {
                    log("UploadFileDetailHandle() 初始化Json为空");
                    handler.obtainMessage(1, ErrorStatus.JsonCreatError).sendToTarget();
                    return;
                }
            }

            // 请求连接
            byte[] connectCmd = initJson.getBytes();
            // sendCommand waits for ackStatus to become 0, resending up to 5 times; any other
            // final value, including -2 for no reply, fails here.
            sendCommand(connectCmd, MsgType.CONNECT, 0, connectCmd.length);
            log("UploadFileDetailHandle() 请求连接 mAckStatus = " + ackStatus);
            if (ackStatus != 0) {
                if (handler != null) {
                    log("UploadFileDetailHandle() 请求连接错误");
                    handler.obtainMessage(1, ErrorStatus.InitConnError).sendToTarget();
                    return;
                }
            }

            // 上传文件
            String uploadJson = buildUploadFileInfoJson();
            if (uploadJson == null) {
                if (handler != null) {
                    log("UploadFileDetailHandle() 上传文件Json为空");
                    handler.obtainMessage(1, ErrorStatus.JsonCreatError).sendToTarget();
                    return;
                }
            }
            // toJson returns null when JSON building fails, which the check above catches.
            byte[] uploadCmd = uploadJson.getBytes();
            sendCommand(uploadCmd, MsgType.UPLOADJSON, 0, uploadCmd.length);
            log("UploadFileDetailHandle() UPLOADJSON mAckStatus = " + ackStatus);
            if (ackStatus != 0) { //如果为0继续否则结束
                if (handler != null) {
                    // Maps the remote's nonzero result code to a specific ErrorStatus.
                    handleRequestError();
                    return;
                }
            }

            //文件开始上传
            RandomAccessFile accessFile = new RandomAccessFile(filePath, "r");
            long fileLength = accessFile.length();
            // Ceiling of length / 128: 300 bytes give 2 full packets plus a 44-byte tail, so 3;
            // 256 bytes give 2; an empty file counts 1 so the progress division never divides by
            // zero.
            int totlePkgCount = (int) (fileLength / PACKET_SIZE);

            if (fileLength == 0) { //小于一的情况
                totlePkgCount = 1;
            }

            int tailLength = (int) (fileLength % PACKET_SIZE);
            if (tailLength > 0) {
                totlePkgCount++;
            }

            // Each pass sends one window and handles acks; uploadFlow may clear readFinished and
            // uploadFailed to retry, so the loop can resume after the last read.
            while (!readFinished && (!uploadFailed && !stopUpload)) {
                uploadFlow(accessFile, fileLength, totlePkgCount);
            }

            accessFile.close();

            log("UploadFileDetailHandle() isUploadFail = " + uploadFailed + "; isStopUpload = " + stopUpload);
            // Checked before the failure flag, so a cancel is reported as a manual cancel even
            // when a failure was also recorded.
            if (stopUpload) {
                handler.obtainMessage(1, ErrorStatus.UploadErrorManualCancel).sendToTarget();
                return;
            }

            //上传失败
            if (uploadFailed) {
                handler.obtainMessage(1, ErrorStatus.UploadFileError).sendToTarget();
                return;
            }

            //MD5校验上传完成
            FileTransferRecord fileDetail = new FileTransferRecord();
            fileDetail.setId(fileId);
            // serial may by now hold the fid from a msgId 7 callback rather than the value sent in
            // the upload-info JSON.
            fileDetail.setFid(serial);
            fileDetail.setPath(remoteDir);
            fileDetail.setChk("MD5");
            // The whole local file's MD5 is sent as the response of a check of type "MD5".
            String fileMD5Str = MD5Util.getFileMD5(file);
            log("UploadFileDetailHandle() fileMD5Str = " + fileMD5Str);
            fileDetail.setResponse(fileMD5Str);
            String czJson = fileDetail.toJson();
            byte[] czJsonSendBytes = czJson.getBytes();
            sendCommand(czJsonSendBytes, MsgType.UPLOADCOMPLETE, 0, czJsonSendBytes.length);
            log("UploadFileDetailHandle() 上传完成指令 mAckStatus = " + ackStatus);
            if (ackStatus != 0) {
                if (handler != null) {
                    handler.obtainMessage(1, ErrorStatus.SendCompleteERROR).sendToTarget();
                    return;
                }
            }

            //发送断开连接指令
            String disconnectStr = buildAckCommand(fileId);
            byte[] disconnectByte = disconnectStr.getBytes();
            sendCommand(disconnectByte, MsgType.DISCONNECT, 0, disconnectByte.length);
            log("UploadFileDetailHandle() 断开连接 mAckStatus = " + ackStatus);
            if (ackStatus != 0) {
                if (handler != null) {
                    handler.obtainMessage(1, ErrorStatus.DisCONNERROR).sendToTarget();
                    return;
                }
            }
            //成功
            if (handler != null) {
                // 100 is posted only here, because uploadFlow caps progress at 99 until completion
                // and disconnect succeed.
                handler.obtainMessage(3, 100, 0).sendToTarget();
                handler.sendEmptyMessage(2);
            }
            log("UploadFileDetailHandle() 上传成功");
        } catch (Exception e) {
            UpgradeLog2File.getSingle().saveData("上传文件出错 throwMsg = " + e.getMessage());
            if (handler != null) {
                // Any exception, including an interrupt, reports a manual cancel only if the stop
                // flag was already set.
                handler.obtainMessage(1, stopUpload ? ErrorStatus.UploadErrorManualCancel : ErrorStatus.UploadFileError).sendToTarget();
            }
        }
    }


    private void handleRequestError() {
        log("requestErrHandle() mAckStatus = " + ackStatus);
        ErrorStatus errorStatus = ErrorStatus.RequestUploadErr;
        // Codes 1 to 9 map to specific statuses; any other value, such as -2 for no reply, stays
        // RequestUploadErr.
        switch (ackStatus) {
            case 1:
                errorStatus = ErrorStatus.RequestUploadErr_Code_1;
                break;
            case 2:
                errorStatus = ErrorStatus.RequestUploadErr_Code_2;
                break;
            case 3:
                errorStatus = ErrorStatus.RequestUploadErr_Code_3;
                break;
            case 4:
                errorStatus = ErrorStatus.RequestUploadErr_Code_4;
                break;
            case 5:
                errorStatus = ErrorStatus.RequestUploadErr_Code_5;
                break;
            case 6:
                errorStatus = ErrorStatus.RequestUploadErr_Code_6;
                break;
            case 7:
                errorStatus = ErrorStatus.RequestUploadErr_Code_7;
                break;
            case 8:
                errorStatus = ErrorStatus.RequestUploadErr_Code_8;
                break;
            case 9:
                errorStatus = ErrorStatus.RequestUploadErr_Code_9;
                break;
        }
        handler.obtainMessage(1, errorStatus).sendToTarget();
    }

    // 上传流程
    private void uploadFlow(RandomAccessFile accessFile, long fileLength, int totlePkgCount) {
        // Sends up to batchSize packets from packetIndex, then reads ackStatus once: no ack means
        // wait, a finished read means wait for the final ack, otherwise the ack is compared with
        // preAck and the window range to continue, resend or wait.
        try {
            byte[] upLoadBytes = new byte[PACKET_SIZE];

            int readedLen;
            // The long cast keeps the offset from overflowing int, which would happen from
            // packetIndex 16,777,216 onward.
            long mStartUpIndex = packetIndex * (long) PACKET_SIZE; //开始index
            log("uploadFlowHandle() mStartUpIndex = " + mStartUpIndex);
            accessFile.seek(mStartUpIndex);

            for (int i = 0; i < batchSize; i++) { //窗口为batchSize
                // Reads up to 128 bytes; only the last packet is shorter, such as 44 bytes for a
                // 300-byte file.
                readedLen = accessFile.read(upLoadBytes);
                if (-1 == readedLen || stopUpload) { //读到文件末尾或无需读取
                    log("uploadFlowHandle() upload finish or manual cancel isStopUpload = " + stopUpload + "; len = " + readedLen);
                    // On a stop readFinished stays false, so runUpload reports a cancel rather
                    // than proceeding to completion.
                    if (!stopUpload)
                        readFinished = true;
                    break;
                }

                //发送
                sendPacket(packetIndex, readedLen, upLoadBytes);

                //进度
                int percent = (++packetIndex * 100) / totlePkgCount;
                if (lastProgress != percent) {
                    handler.obtainMessage(3, Math.min(percent, 99), 0).sendToTarget();
                }
                lastProgress = percent;

                Thread.sleep(4);
            }

            //检测是否发送结束 -- 此时还没有收到回复
            Thread.sleep(10);
            log("uploadFlowHandle() isStopUpload = " + stopUpload);
            if (stopUpload) return;
            int curAckStatus = ackStatus;
            if (curAckStatus == -1) {
                //未收到ack进行超时处理
                log("uploadFlowHandle() 未收到ack进行超时处理");
                waitForAck(accessFile);
                return;
            }

            //判断是否上传结束
            if (readFinished) {
                // The ack equals the number of packets sent, so the remote has everything.
                if (curAckStatus == packetIndex) { //上传完成 -- 此情况为发送端发送时已经发送完文件
                    return;
                }
                //等待最后的ack
                waitForFinalIndex();
                // waitForFinalIndex sets uploadFailed on timeout; the flags are then cleared and
                // retryOnError either rewinds packetIndex so the loop resends, or sets
                // uploadFailed again.
                if (!uploadFailed) { //失败进行重传
                    return;
                }
                readFinished = false;
                uploadFailed = false;
                retryOnError(accessFile, 3);
                return;
            }

            //异常处理
            boolean isNormalUpload = isNormalUpload();
            // The first ack seen mid-transfer only initializes preAck; the next window is sent
            // without further checks.
            if (preAck == -1) {
                preAck = ackStatus; //初始化preAck
                return;
            }
            int latestAck = ackStatus;
            // A changed ack within range means progress: with preAck 20, packetIndex 40 and ack
            // 35, preAck becomes 35 and sending continues.
            if (preAck != latestAck && isNormalUpload) { //刚收到ack
                preAck = ackStatus;
                return;
            }

            //上传正常的过程中收到异常处理
            if (isNormalUpload) {
                if (preAck != latestAck) {
                    return;
                }
                log("uploadFlowHandle() 发送出错开始重传");
                retryOnError(accessFile, 3);
            } else {
                log("uploadFlowHandle() 发送过快等等ack mAckStatus = " + ackStatus + "; curStartUpPackageIndex = " + packetIndex);
                waitForAck(accessFile); //此处已经发送到下一个包还没有收到ack重新睡眠线程
            }
        } catch (Exception e) {
            // Exceptions are only logged, and runUpload's loop calls this again with the same
            // state.
            UpgradeLog2File.getSingle().saveData("分组上传文件出错 throwMsg = " + e.getMessage());
        }
    }

    /**
     * Polls isNormalUpload up to three times, sleeping 100 ms for plane uploads or 800 ms
     * otherwise; on recovery it records the ack in preAck, on timeout it resends only if some ack
     * has arrived, and if ackStatus is still -1 it returns with nothing changed so the next window
     * is sent.
     */
    private void waitForAck(RandomAccessFile accessFile) {
        log("waitingHandle()");
        try {
            boolean isRestore = isNormalUpload();
            int waitTime = 1;
            while (!stopUpload && !isRestore && waitTime <= 3) {
                log("waitingHandle() waitTime = " + waitTime + "; isStopUpload = " + stopUpload);
                if (stopUpload) return;
                if (planeUpload) {
                    TimeUnit.MILLISECONDS.sleep(fastWaitMs);
                } else {
                    TimeUnit.MILLISECONDS.sleep(slowWaitMs);
                }
                isRestore = isNormalUpload();
                waitTime++;
            }

            log("waitingHandle() isStopUpload = " + stopUpload);
            if (stopUpload) return;

            log("waitingHandle() isRestore = " + isRestore);
            if (isRestore) {
                preAck = ackStatus;
                return;
            }

            //超时发送错误进行错误重传
            log("waitingHandle() Send time out err");
            if (ackStatus != -1) {
                retryOnError(accessFile, 3);
            }
        } catch (Exception e) {
            UpgradeLog2File.getSingle().saveData("传输等待处理出错 throwMsg = " + e.getMessage());
        }
    }

    private void waitForFinalIndex() {
        log("waitingFinishHandle() mAckStatus = " + ackStatus + "; curStartUpPackageIndex = " + packetIndex);
        try {
            // The final ack must equal packetIndex exactly; unlike waitForAck this loop does not
            // check the stop flag, and an interrupt during a sleep ends it through the catch.
            boolean isRestore = ackStatus == packetIndex;
            int waitTime = 1;
            while (!isRestore && waitTime <= 3) {
                log("waitingFinishHandle() waitTime = " + waitTime + "; mAckStatus = " + ackStatus + "; curStartUpPackageIndex = " + packetIndex);
                if (planeUpload) {
                    if (GlobalVariable.isUseBackupsAirlink) { //备用链路
                        TimeUnit.MILLISECONDS.sleep(backupWaitMs);
                    } else { //快速
                        TimeUnit.MILLISECONDS.sleep(fastWaitMs);
                    }
                } else {
                    TimeUnit.MILLISECONDS.sleep(slowWaitMs);
                }
                isRestore = ackStatus == packetIndex;
                waitTime++;
            }

            log("waitingFinishHandle() isRestore = " + isRestore);
            if (isRestore) return;

            //超时标记上传失败
            log("waitingHandle() Send time out err");
            // Read by uploadFlow, which resets the flags and retries from the current ack.
            uploadFailed = true;
        } catch (Exception e) {
            UpgradeLog2File.getSingle().saveData("传输完成等待最后Index处理出错 throwMsg = " + e.getMessage());
        }
    }

    /**
     * 是否是正常的上传情况
     *
     * @return
     */
    private boolean isNormalUpload() {
        log("isNormaUpload() mIsUploadPlane = " + planeUpload + "; mAckStatus = " + ackStatus + "; curStartUpPackageIndex = " + packetIndex);
        boolean isNormal;
        // Plane uploads send one packet per window, so only an exact match counts as normal.
        if (planeUpload) { //飞机上传
            isNormal = ackStatus == packetIndex;
        } else {
            int ack = ackStatus;
            int index = packetIndex;
            // With packetIndex 100 and windowRange 40: ack 61 passes, ack 60 fails, ack 101 fails,
            // and -1 always fails.
            isNormal = ack != -1 && ack > index - windowRange && ack <= index;
        }
        log("isNormaUpload() isNormal = " + isNormal);
        return isNormal;
    }

    /**
     * @param accessFile
     * @param retryNum   重传次数
     */
    private void retryOnError(RandomAccessFile accessFile, int retryNum) {
        //发送出错
        log("uploadErrHandle() preAck = " + preAck + "; mAckStatus = " + ackStatus + "; retryNum = " + retryNum + "; isStopUpload = " + stopUpload);

        // Counts attempts; since the loop runs while the count is at most retryNum, retryNum 3
        // allows up to 4 resends.
        int retryNumArr = 0;
        try {
            int ack = ackStatus;
            // Recovery means the remote advanced one past the resent packet: retryUpload2 sets
            // preAck to the resent index, so preAck 20 and ack 21 pass.
            boolean isRestore = ack != -1 && preAck != -1 && preAck == ack - 1;
            while (!stopUpload && !isRestore && retryNumArr <= retryNum) { //未退出 并且 未恢复，并且 未到重传次数
                log("uploadErrHandle() while send before preAck = " + preAck + "; mAckStatus = " + ackStatus + "; retryNumArr = " + retryNumArr);
                // Resends the single packet at the current ack, then allows one second for the
                // reply.
                retryUpload2(accessFile, ackStatus); //从当前ack处进行重传
                TimeUnit.SECONDS.sleep(1);
                log("uploadErrHandle() while send after preAck = " + preAck + "; mAckStatus = " + ackStatus);
                ack = ackStatus;
                isRestore = ack != -1 && preAck != -1 && preAck == ack - 1;
                retryNumArr++;
            }

            log("uploadErrHandle() isStopUpload = " + stopUpload);
            if (stopUpload) return;
            log("uploadErrHandle() isRestore = " + isRestore);
            if (isRestore) {
                // Restarts the window from the remote's position, so packets sent after it go out
                // again.
                packetIndex = ackStatus;
                return;
            }

            log("uploadErrHandle() Send time out err");
            // Only reached after all attempts without recovery; an interrupt instead ends in the
            // catch and leaves the flag unchanged.
            uploadFailed = true;
        } catch (InterruptedException e) {
            UpgradeLog2File.getSingle().saveData("错误重传异常 throwMsg = " + e.getMessage());
        }
    }

    /**
     * @param accessFile 读文件
     * @param ack        从哪个ack重传
     */
    private void retryUpload2(RandomAccessFile accessFile, int ack) {
        log("retryUpload() startIndex = " + ack);
        byte[] uploadBuf2 = new byte[PACKET_SIZE];
        // Offset of the packet the remote expects next; one read fetches at most one packet.
        long startLoc = ack * (long) PACKET_SIZE;
        try {
            accessFile.seek(startLoc);
            int len = accessFile.read(uploadBuf2);
            if (-1 != len) {
                // Setting preAck here is what retryOnError's recovery test compares the next ack
                // against.
                preAck = ack;
                sendPacket(ack, len, uploadBuf2);
            } else if (!stopUpload) {
                // A read at the end of file means nothing is left to resend, and uploadFlow then
                // takes the final-ack path.
                readFinished = true; //已读到文件末尾
            }
        } catch (Exception e) {
            UpgradeLog2File.getSingle().saveData("重试上传出错 throwMsg = " + e.getMessage());
        }
    }

    /**
     * 上传包
     *
     * @param index
     * @param len
     * @param sendBytes
     */
    private void sendPacket(int index, int len, byte[] sendBytes) {
        // Header plus body: a 44-byte tail at index 2 gives a 52-byte packet with index 2 in bytes
        // 4 to 7.
        byte[] packet = new byte[len + 8]; //8字节包头 + 包体
        //包头
        packet[0] = (byte) fileId; //文件id 1byte - UInt8
        packet[1] = (byte) serial; //包序 1byte - UInt8
        //此处为小端字节
        System.arraycopy(ByteUtilsLowBefore.short2byte((short) len), 0, packet, 2, 2); // len 2byte - UInt16
        System.arraycopy(ByteUtilsLowBefore.int2byte(index), 0, packet, 4, 4); //包index 4Byte - UInt32

        //包Body
        System.arraycopy(sendBytes, 0, packet, 8, len);

        // Sent without waiting; acks come back through onCallback as msgId 8.
        GduSocketManager.getInstance().getCommunication().uploadFTP(null, packet);
    }


    /**
     * 按类型发送指令
     *
     * @param sendBytes 指令内容
     * @param msgType   包类型
     * @param serial    期望的ack
     * @param len       大小
     */
    private void sendCommand(byte[] sendBytes, MsgType msgType, int serial, int len) {
        //此处用的json传递数据
        log("sendCmdByType() type = " + msgType + "; serial = " + serial + "; len = " + len);
        try {
            // -2 differs from every result code and from -1, so the check below passes only after
            // a callback writes the expected value during this call.
            ackStatus = -2;//重置ack
            int i = 0;
            // Each attempt sends, then sleeps 500 ms; the loop ends when ackStatus equals the
            // expected value (every caller passes 0) or after 5 sends, about 2.5 s. Callers read
            // ackStatus themselves, and len is only logged.
            while (i < 5) { //最多发送5次
                log("sendCmdByType() type = " + msgType + "; mAckStatus = " + ackStatus + "; i = " + i);
                switch (msgType) {
                    case CONNECT: //执行连接请求
                        GduSocketManager.getInstance().getCommunication().requestConnectFtp(null, sendBytes);
                        break;
                    case DISCONNECT: //断开连接
                        GduSocketManager.getInstance().getCommunication().disconnectFTP(null, sendBytes);
                        break;
                    case UPLOADJSON: //上传文件
                        GduSocketManager.getInstance().getCommunication().requestFTPUpload(null, sendBytes);
                        break;
                    case UPLOADCOMPLETE: //上传结束
                        GduSocketManager.getInstance().getCommunication().uploadFTPComplete(null, sendBytes);
                        break;
                }
                log("sendCmdByType() Thread Sleep");
                Thread.sleep(sleepInterval); //0.5s睡眠

                log("sendCmdByType() sleepAfter mAckStatus = " + ackStatus);
                if (ackStatus == serial) {
                    log("sendCmdByType() break send cmd i = " + i);
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            // An interrupt during the sleep ends the loop early, and the caller's check treats a
            // nonzero ackStatus as failure.
            UpgradeLog2File.getSingle().saveData("指令检查和发送出错 throwMsg = " + e.getMessage());
        }
    }


    private void log(String info) {
        UpgradeLog2File.getSingle().saveData(info);
    }

    /**
     * 上传
     *
     * @param path    文件路径
     * @param name    文件名称 -- 暂不用
     * @param remote  远端路径
     * @param type    文件类型
     * @param isPlane 是否为飞机上传
     */
    public void startUpload2(String path, @Deprecated String name, String remote, String type, boolean isPlane) {
        // A call during an upload, or before a stopped one has ended, stops that upload and waits
        // for its thread to end. Then the transfer state is reset and a new thread starts.
        log("startUpload() path = " + path + "; name = " + name + "; remoteDir = " + remote + "; type = " + type);
        // Joining the stopped thread first means the old run can no longer post messages or change
        // fields during the reset below.
        stopUpload();
        if (stoppedThread != null) {
            try {
                stoppedThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        planeUpload = isPlane;
        // The result is only logged and does not decide whether the upload starts.
        boolean isHavePermission = ChildPointUtils.isSingleChildOnCurrentSlot();

        log("startUpload() isHavePermission = " + isHavePermission);

        if (planeUpload) { //飞机上传慢
            batchSize = 1;
        }

        preAck = -1; //初始化预期ack
        ackStatus = -1; //初始化ack
        lastProgress = -1; //初始化进度
        // serial is not reset here; it comes from buildUploadFileInfoJson and the msgId 7
        // callback.
        fileId = -1;
        readFinished = false; //读取结束
        uploadFailed = false; //是否上传失败
        packetIndex = 0;

        filePath = path;
        remoteDir = remote;
        fileType = type;

        // After stopUpload, uploadThread is null, so a new thread always starts; the stop flag is
        // cleared only here, before start, so the new run does not see the old cancel.
        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new Thread(uploadRunnable);
            stopUpload = false;
            uploadThread.start();
        }
    }

    /**
     * 停止上传
     */
    public void stopUpload() {
        // Does nothing when no upload was started; otherwise it records the thread for
        // startUpload2 to join and sets the flag the loops poll.
        if (uploadThread != null) {
            uploadThread.interrupt();
            stoppedThread = uploadThread;
            uploadThread = null;
            stopUpload = true;
        }
    }

    /**
     * FTPDll回调
     *
     * @param frame
     */
    public void onCallback(GduFrame3 frame) {
        // Runs on the communication layer's thread and only writes volatile fields that the worker
        // polls.
        short msgId = frame.frameMsgID;
        String playLoadJson = new String(frame.frameContent);
        if (msgId != 8) { //msgId = 8 的不记录
            log("callback() frameMsgID = " + msgId + "; playLoadJson = " + playLoadJson);
        }

        try {
            JSONObject object = new JSONObject(playLoadJson);
            // msgId 8 carries a packet ack in "num"; every other message carries a command result
            // in "ack", with msgId 0 also giving the file id and msgId 7 the fid.
            if (msgId == 8) { //index指令(ack)
                ackStatus = object.getInt("num");
            } else { //其他
                ackStatus = object.getInt("ack");
                log("callback() msgId != 8 mAckStatus = " + ackStatus);
                if (msgId == 0) { //id
                    fileId = object.getInt("id");
                } else if (msgId == 7) { //fid
                    serial = object.getInt("fid");
                }
            }
        } catch (JSONException e) {
            // If a later key is missing, ackStatus keeps the value already parsed while fileId or
            // serial keep their previous values.
            UpgradeLog2File.getSingle().saveData("命令回调处理出错 throwMsg = " + e.getMessage());
        }
    }

}
