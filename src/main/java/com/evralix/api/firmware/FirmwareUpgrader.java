/*
 * Drives firmware upgrades for an aircraft and its parts over a remote controller's USB link, and
 * downloads firmware files. There are two entry paths. startFirmwareFlow (usually run through
 * startUpdateAsync) pairs and reconnects the controller on a worker thread and then posts message
 * 8, while startUsbUpdateFlow starts a USB upload at once. Both reach startUsbUpdate, whose
 * callbacks post numbered messages to one Handler, as do the 0x54 upload-status and 0x55
 * upgrade-result frame callbacks; the Handler restarts uploads, counts retries and tells the
 * UploadListener. They share filePath, firmwareType, usbUpdateFile, lastFrameStatus and three
 * retry counters.
 */
package com.evralix.api.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.gdusocketmodel.Update_Status;
import com.evralix.remotecontrol.main.GduRCManager;
import com.evralix.remotecontrol.upload_tool.UsbUpdateFile;
import com.evralix.remotecontrol.upload_tool.UsbUpdateFile_CB;
import com.evralix.remotecontrol.upload_tool.UsbUpdateFile_Saga;
import com.evralix.remotecontrol.upload_tool.UsbUpdateFile_Saga2;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.SPUtils;
import com.evralix.util.StringUtils;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Random;

public class FirmwareUpgrader {
    private Context context;
    private UploadListener upgradeListener;
    private FirmwareCheckListener statusListener;
    /**
     * Link to the aircraft; it carries the frame callbacks and the upgrade commands sent by
     * dispatchUpdate.
     */
    private GduCommunication3 communication;
    /**
     * Holds only the latest download request, so cancelDownload can reach only that one.
     */
    private DownloadRequest downloadRequest;
    private DownloadQueue downloadQueue;

    /**
     * True in startUsbUpdateFlow and false in startFirmwareFlow. When true, upload data is relayed
     * to the controller through sendData2Usb2, and a finished upload at once sends the upgrade
     * command and reports finish.
     */
    private boolean rebootAfterUpload = false;

    public FirmwareUpgrader(Context context, GduCommunication3 communication) {
        this.context = context;
        this.communication = communication;
        rcManager = GduRCManager.getInstance(context);
        // Registered at construction, so status frames reach this object before any upgrade
        // starts; 0x55 frames go to upgradeResultCallBack, 0x54 frames to uploadStatusCallBack.
        communication.addCycleACKCB((byte) 0x54, uploadStatusCallBack); //上传状态
        communication.addCycleACKCB((byte) 0x55, upgradeResultCallBack); //升级结果
    }

    /**
     * Passes a step message and its step code to the check listener; startFirmwareFlow uses codes
     * 1 to 8 in the order it reaches them. Nothing happens when no listener is set.
     */
    private void reportStatus(String log, int stateCode) {
        if (statusListener != null) {
            statusListener.onCheckResult(log, stateCode);
        }
    }

    /**
     * Returns the first 16 bytes of the stored MD5 string in the platform default encoding, not a
     * decoded digest, and every gimbal type shares one value. Returns null when the type has no
     * stored string or it is empty. The string must encode to at least 16 bytes; for example, a
     * string of 32 ASCII characters yields the bytes of its first 16 characters.
     */
    private byte[] getMd5Bytes(FirmwareType type) {
        String md5 = null;
        switch (type) {
            case FLY_FIRMWARE:
                md5 = GlobalVariable.flyFirmwareMd5;
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                md5 = GlobalVariable.gimbalFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                md5 = GlobalVariable.batterFirmwareMd5;
                break;
            case OTA_FIRMWARE:
                md5 = GlobalVariable.OTAFirmwareMd5;
                break;
            case AP12_FIRMWARE:
                md5 = GlobalVariable.AP12FirmwareMd5;
                break;
            case SAGA_RCA_FIRMWARE:
                md5 = GlobalVariable.RCaFirmwareMd5;
                break;
            case COMPUTE_STICK_FIRMWARE:
                // There is no break here; control falls into default, which only breaks, so the
                // value read here is kept.
                md5 = GlobalVariable.ComputeStickFirmwareMd5;
            default:

                break;
        }
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        byte[] data = md5.getBytes();
        byte[] bData = new byte[16];
        for (int i = 0; i < bData.length; ++i) {
            bData[i] = data[i];
        }
        return bData;
    }

    /**
     * Same lookup as getMd5Bytes, but returns the whole string, which the upload tool and the
     * preferences take.
     */
    private String getFirmwareMd5(FirmwareType type) {
        String md5 = null;
        switch (type) {
            case FLY_FIRMWARE:
                md5 = GlobalVariable.flyFirmwareMd5;
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                md5 = GlobalVariable.gimbalFirmwareMd5;
                break;
            case BATTER_FIRMWARE:
                md5 = GlobalVariable.batterFirmwareMd5;
                break;
            case OTA_FIRMWARE:
                md5 = GlobalVariable.OTAFirmwareMd5;
                break;
            case AP12_FIRMWARE:
                md5 = GlobalVariable.AP12FirmwareMd5;
                break;

            case SAGA_RCA_FIRMWARE:
                md5 = GlobalVariable.RCaFirmwareMd5;
                break;
            case COMPUTE_STICK_FIRMWARE:
                md5 = GlobalVariable.ComputeStickFirmwareMd5;
            default:

                break;
        }
        if (TextUtils.isEmpty(md5)) {
            return null;
        }
        return md5;
    }

    /**
     * Set by both entry flows and read again each time startUsbUpdate runs, including restarts
     * posted by the handler.
     */
    private String filePath;
    /**
     * Firmware key of the current upgrade; it selects the MD5, the upload variant, and what
     * dispatchUpdate sends after a finished upload or result status 7.
     */
    private byte firmwareType;
    private String usb_reConnFlag;

    /**
     * Uploads filePath with usbUpdateFile, which must already be set: startUsbUpdateFlow sets it,
     * and handler message 8 creates one when it is null. The flag goes straight to the upload
     * tool; restarts pass true after a success status or the watchdog, and false after a failure
     * status or the first status 6.
     */
    private void startUsbUpdate(boolean usb_has_entered_update) {

        String md5 = getFirmwareMd5(FirmwareType.get(firmwareType));
        usbUpdateFile.setUsbUpdateFileCb(new UsbUpdateFile_CB() {
            @Override
            public void update_start() {

            }

            @Override
            public void update_progress(float v) {
                // Progress goes through the handler as message 9, so the listener receives it on
                // the handler's thread.
                handler.obtainMessage(9, v).sendToTarget();
                YhLog.LogE("test progress=" + v);
            }

            @Override
            public void update_err(Update_Status status) {
                handler.sendEmptyMessage(3);
                Log.e("FwUpgrade", "update------------>" + status.name());
                RonLog2File.getSingle().saveData("上传失败");
            }

            @Override
            public void update_end(Update_Status updateStatus) {

                // Only UploadOver counts as success; other end statuses report nothing.
                if (updateStatus == Update_Status.UploadOver) {
                    handler.sendEmptyMessage(4);
                    YhLog.LogE("上传完成");
                    // In the direct USB flow the upgrade command is sent right away and finish is
                    // reported 100 ms later; in the paired flow, result status 7 drives those
                    // steps instead.
                    if (rebootAfterUpload) {
                        dispatchUpdate(firmwareType);
                        handler.sendEmptyMessageDelayed(1, 100);
                    }
                }

            }

            @Override
            public void update_startRc(Update_Status updateStatus) {
            }

            @Override
            public void sendData2Usb(byte[] data, int length) {
                // Data is relayed to the controller only in the direct USB flow; in the paired
                // flow this callback drops it.
                if (rebootAfterUpload) rcManager.sendData2Usb2(data, length);
            }
        });
        // The compute stick upload uses the four-argument startUpdate with an extra true flag.
        if (firmwareType == FirmwareType.COMPUTE_STICK_FIRMWARE.getKey()) {
            usbUpdateFile.startUpdate(filePath, md5, usb_has_entered_update, true);
        } else {
            usbUpdateFile.startUpdate(filePath, md5, usb_has_entered_update);
        }
        RonLog2File.getSingle().saveData("md5=" + md5);
    }

    public void downloadFile(String folder, String fileName, String downloadUrl, DownloadListener downloadListener) {
        String url = StringUtils.append2URl(downloadUrl);
        // The request is kept so cancelDownload can stop it. One download queue is built on the
        // first call and reused by later calls.
        downloadRequest = NoHttp.createDownloadRequest(url, folder, fileName, true, true);
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        downloadQueue.add(0, downloadRequest, downloadListener);
    }

    /**
     * Cancels only the request stored by the latest downloadFile call; earlier requests are not
     * reachable from here.
     */
    public void cancelDownload() {
        if (downloadRequest != null) {
            downloadRequest.cancel();
        }
    }

    public void setStatusListener(FirmwareCheckListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Blocking pairing and reconnection sequence that can sleep for about 69 seconds, so run it
     * off the main thread, as startUpdateAsync does. Worst case traced: 1 s of short pauses, a 3 s
     * wait, 20 checks 2 s apart (40 s), then 5 pairing sends 5 s apart (25 s). It ends either with
     * onCheckFinished(false) or by posting message 8 with true, which starts the upload on the
     * handler's thread. Status listener calls run on the calling thread.
     */
    public void startFirmwareFlow(final String fileName, String path, byte firmwareId) throws InterruptedException {
        this.filePath = path;
        this.firmwareType = firmwareId;
        this.rebootAfterUpload = false;
        // Reset to -1 so the message 11 watchdog can tell whether any status frame arrived after
        // the upload began.
        lastFrameStatus = -1;
        byte[] byteID = new byte[7];
        // Each run makes a new random 7-byte pairing ID, publishes it globally, and later sends it
        // to the controller.
        new Random().nextBytes(byteID);
        GlobalVariable.matchID = byteID;
        String md5String = getFirmwareMd5(FirmwareType.get(firmwareId));
        // The MD5 text, path and type are persisted under these three keys.
        SPUtils.put(context, "md5String", md5String);
        SPUtils.put(context, "filePath", path);
        SPUtils.put(context, "firmwreType", (int) firmwareId);
        // Builds a preference key from the plan type; a non-empty stored value under it means the
        // USB link is not dropped below.
        String value = FirmwareUtils.getPlanFileName("fly_type", GlobalVariable.planType.getKey(), FirmwareType.SAGA_RCA_FIRMWARE.getEnValue());
        String isChargeByUsb = SPUtils.getString(context, value);

        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
        }
        reportStatus("发送对频ID 给飞机端 5次:" + Arrays.toString(byteID), 1);
        RonLog2File.getSingle().saveData("发送对频ID 给飞机端 5次");
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
        }
        RonLog2File.getSingle().saveData("发送翻转指令 给飞机端 5次");
        reportStatus("发送翻转指令 给飞机端 5次", 2);
        // Waits 3 s, then sends the reverse notice to the controller three times, 20 ms apart.
        Thread.sleep(3 * 1000);
        for (int i = 0; i < 3; i++) {
            rcManager.notifyRemoteReverse(true);
            Thread.sleep(20);
        }
        reportStatus("发送翻转指令 遥控器 3次", 3);
        RonLog2File.getSingle().saveData("发送翻转指令 遥控器 3次");

        if (TextUtils.isEmpty(isChargeByUsb)) {//GR111不用主动断usb连接
            rcManager.isChargeByUsb(false);//主动断开USB
            reportStatus("主动断开usb连接", 4);
        } else {
            reportStatus("GR111 遥控器无需主动断开usb连接", 4);
        }
        // Cleared so that message 8 later picks the UsbUpdateFile_Saga tool and arms the message
        // 11 watchdog.
        usbUpdateFile = null;
        // Polls every 2 s, up to 20 times (about 40 s), and stops early once the controller is
        // connected again.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(1000 * 2);
            reportStatus("检查USB,是否重新连接上了，" + i + rcManager.isHadConnRC(), 5);
            RonLog2File.getSingle().saveData("检查USB,是否重新连接上了，" + i + rcManager.isHadConnRC());
            if (rcManager.isHadConnRC()) {
                break;
            }
        }
        reportStatus("检查USB,是否重新连接上了，" + rcManager.isHadConnRC(), 6);

        // Gives up when the controller never comes back on USB.
        if (!rcManager.isHadConnRC()) {
            if (statusListener != null) {
                statusListener.onCheckFinished(false);
            }
            return;
        } else {
            RonLog2File.getSingle().saveData("检查USB,是否重新连接上了，" + rcManager.isHadConnRC());
            // Sends the pairing ID up to 5 times and checks the global connection state 5 s after
            // each send.
            if (rcManager != null && GlobalVariable.matchID != null) {
                for (int i = 0; i < 5; i++) {
                    rcManager.sendfrequencyID2Remote(GlobalVariable.matchID);
                    Thread.sleep(1000 * 5);
                    reportStatus("发送对频指令，然后5s种后，查询连接状态" + (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess), 7);
                    RonLog2File.getSingle().saveData("发送对频指令，然后5s种后，查询连接状态" + (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess));
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                        break;
                    }
                }
            }
            reportStatus("查询连接状态" + (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess), 7);
            RonLog2File.getSingle().saveData("查询连接状态:" + (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess));

            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                reportStatus("准备结束===", 8);
                // This first start counts in successRetries, the same counter that
                // upgradeResultCallBack and message 11 use to limit restarts.
                successRetries++;
                Message message = new Message();
                message.what = 8;
                message.obj = true;
                handler.sendMessage(message);
            } else {
                if (statusListener != null) {
                    statusListener.onCheckFinished(false);
                }
            }
        }

    }

    /**
     * Runs startFirmwareFlow on a new thread. An interrupt only prints the stack trace; no
     * listener is told.
     */
    public void startUpdateAsync(final String fileName, String path, byte firmwareId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    startFirmwareFlow(fileName, path, firmwareId);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Key last passed to dispatchUpdate; message 5 resends for it, and flyCallBack checks it.
     */
    private byte currentFirmwareKey;
    /**
     * Reply to the fly and OTA upgrade commands. It posts message 1 (finish) only when
     * currentFirmwareKey holds the compute stick key at the moment the reply arrives.
     */
    private SocketCallBack flyCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame GduFrame) {
            if (currentFirmwareKey == FirmwareType.COMPUTE_STICK_FIRMWARE.getKey()) {
                handler.sendEmptyMessage(1);
            }
        }
    };


    /**
     * Sends the upgrade command for a firmware key and attaches the 16 MD5 bytes when they exist.
     * Fly and AP12 keys both send the fly MD5 with the global big and small version. Gimbal keys
     * use the shared gimbal MD5 and fall back to the command without MD5 when none is stored; OTA
     * does the same with the OTA version.
     */
    public void dispatchUpdate(byte firmwareKey) {
        currentFirmwareKey = firmwareKey;
        switch (FirmwareType.get(firmwareKey)) {
            case FLY_FIRMWARE:
            case AP12_FIRMWARE:
                byte[] data = getMd5Bytes(FirmwareType.FLY_FIRMWARE);
                communication.sendUpdateFM(GlobalVariable.bigVersion, GlobalVariable.smallVersion, data, flyCallBack);
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                byte[] bData = getMd5Bytes(FirmwareType.get(firmwareKey));
                if (bData == null) {
                    communication.updateHolder(holderCallBack);
                    return;
                }
                communication.updateHolder(holderCallBack, bData);
                break;
            case BATTER_FIRMWARE:
                getMd5Bytes(FirmwareType.BATTER_FIRMWARE);
                break;
            case OTA_FIRMWARE:
                byte[] otaBData = getMd5Bytes(FirmwareType.OTA_FIRMWARE);
                if (otaBData == null) {
                    communication.sendUpdateOTA(GlobalVariable.OTAVersion, flyCallBack);
                    return;
                }
                communication.sendUpdateOTA(GlobalVariable.OTAVersion, otaBData, flyCallBack);
                break;
            case SAGA_RCA_FIRMWARE:
                getMd5Bytes(FirmwareType.SAGA_RCA_FIRMWARE);
                break;
            case COMPUTE_STICK_FIRMWARE:
                getMd5Bytes(FirmwareType.COMPUTE_STICK_FIRMWARE);
                break;
            default:

                break;
        }
    }

    public void onIdle() {
    }

    /**
     * Status byte of the latest 0x54 or 0x55 frame, or -1 when none has arrived since an entry
     * flow began. Both frame callbacks write it, so the status 6 test in upgradeResultCallBack may
     * compare against an upload-status byte.
     */
    private byte lastFrameStatus = -1;

    /**
     * Handles the upgrade result frame, whose first byte is a status. Status 1 restarts the upload
     * with true, and statuses 2, 3 and 4 restart it with false; each kind stops once its counter
     * passes 4, and message 2 is posted instead. Status 5 is only counted. Status 7 sends the
     * upgrade command and finishes, and 0 finishes; both clear usbUpdateFile and zero the
     * counters.
     */
    private SocketCallBack upgradeResultCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame GduFrame) {
            RonLog2File.getSingle().saveData("升级的结果反馈=" + GduFrame.frame_content[0]);
            // Message 99 has no case in the handler, so it reaches only the handler's log line.
            handler.obtainMessage(99, GduFrame.frame_content[0]).sendToTarget();

            // Example: successRetries is 1 after startFirmwareFlow posted the first start, so
            // status 1 restarts at counts 1, 2, 3 and 4, and the next status 1, at count 5, posts
            // message 2.
            if (successRetries <= 4 && GduFrame.frame_content[0] == 1) {
                successRetries++;
                Message message = new Message();
                message.what = 8;
                message.obj = true;
                handler.sendMessage(message);
            } else if (successRetries > 4 && GduFrame.frame_content[0] == 1) {
                handler.sendEmptyMessage(2);
            }

            if (busyRetries <= 4 && GduFrame.frame_content[0] == 5) {
                busyRetries++;
            } else if (busyRetries > 4) {
                handler.sendEmptyMessage(2);
            }

            if (uploadRetries <= 4 && (GduFrame.frame_content[0] == 2 || GduFrame.frame_content[0] == 3 || GduFrame.frame_content[0] == 4)) {
                RonLog2File.getSingle().saveData("上传文件重试");
                uploadRetries++;
                Message message = new Message();
                message.what = 8;
                message.obj = false;
                handler.sendMessage(message);
            } else if (uploadRetries > 4 && (GduFrame.frame_content[0] == 2 || GduFrame.frame_content[0] == 3 || GduFrame.frame_content[0] == 4)) {
                handler.sendEmptyMessage(2);
            }

            // Fires only on the change into 6, so repeated status 6 frames do not restart the
            // upload again.
            if (lastFrameStatus != 6 && GduFrame.frame_content[0] == 6) {
                RonLog2File.getSingle().saveData("开始上传文件");
                Message message = new Message();
                message.what = 8;
                message.obj = false;
                handler.sendMessage(message);
            }
            if (GduFrame.frame_content[0] == 7) {
                dispatchUpdate(firmwareType);//发送协议
                handler.sendEmptyMessage(1);//结束
                // Clearing the tool makes the next message 8 create UsbUpdateFile_Saga again and
                // arm a new watchdog.
                usbUpdateFile = null;
                successRetries = 0;
                busyRetries = 0;
                uploadRetries = 0;
                lastFrameStatus = -1;
            }

            if (GduFrame.frame_content[0] == 0) {
                handler.sendEmptyMessage(1);//结束
                usbUpdateFile = null;
                successRetries = 0;
                busyRetries = 0;
                uploadRetries = 0;
                lastFrameStatus = -1;
            }


            // Stored last, so the checks above compared against the previous frame's status.
            lastFrameStatus = GduFrame.frame_content[0];
        }
    };

    /**
     * Retry counters shared by the frame callbacks, the handler and startFirmwareFlow; only result
     * statuses 7 and 0 set them back to zero.
     */
    private byte successRetries;
    private byte busyRetries;
    private byte uploadRetries;
    /**
     * Final fields set from literals are constant variables, which lets them serve as case labels
     * in the handler's switch.
     */
    private final byte stateSix = 6;
    private final byte stateSeven = 7;
    private final byte stateEight = 8;
    private final byte stateNine = 9;
    private final byte stateTen = 10;
    private final byte stateEleven = 11;

    private SocketCallBack idleCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame GduFrame) {
        }
    };

    /**
     * Reply to the gimbal upgrade command; replies are ignored.
     */
    private SocketCallBack holderCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame GduFrame) {
        }
    };

    /**
     * Built in a field initializer with no Looper argument, so it binds to the Looper of the
     * thread that constructs this object; that thread must have one, or construction throws. Each
     * state change is posted here, so listener calls and upload starts run on that thread.
     * Messages 1 to 4 call upgradeListener without a null check, so setUpgradeListener must be
     * called before an upgrade starts. Returning false lets Handler.handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            RonLog2File.getSingle().saveData("firmware upgrade " + message.what);
            switch (message.what) {
                case 1:
                    upgradeListener.onFinish();
                    break;
                case 2:
                    upgradeListener.onStart();
                    break;
                case 3:
                    upgradeListener.uploadFaile();
                    break;
                case 4:
                    upgradeListener.uploadSuccess();

                    break;
                case 5:
                    // Resends the last dispatched upgrade command.
                    dispatchUpdate(currentFirmwareKey);
                    break;
                case 6:
                    // Cases 6, 7 and 10 form a timed pairing loop: the reverse notice, then after
                    // 8 s the pairing ID, then after 8 s a check. Without a connection the check
                    // goes back to 7, and the number of rounds has no limit.
                    rcManager.notifyRemoteReverse(true);
                    handler.sendEmptyMessageDelayed(7, 1000 * 8);
                    break;
                case stateSeven:
                    if (rcManager != null && GlobalVariable.matchID != null) {
                        rcManager.sendfrequencyID2Remote(GlobalVariable.matchID);
                        handler.sendEmptyMessageDelayed(stateTen, 1000 * 8);
                    }
                    break;
                case stateEight:
                    // The watchdog is armed only when the tool is created here, so a restart from
                    // message 11, or any start in the direct USB flow, gets no further watchdog.
                    if (usbUpdateFile == null) {
                        YhLog.LogE("接受反馈");
                        usbUpdateFile = UsbUpdateFile_Saga.getSingle();
                        handler.sendEmptyMessageDelayed(stateEleven, 5000);
                    }
                    // obj must be a Boolean; every sender in this class sets true or false.
                    startUsbUpdate((boolean) message.obj);
                    break;
                case 9:
                    if (upgradeListener != null) {
                        // obj is the Float posted by update_progress.
                        upgradeListener.progress((Float) message.obj);
                    }
                    break;
                case stateTen:
                    if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                        successRetries++;
                        Message message2 = new Message();
                        message2.what = 8;
                        message2.obj = true;
                        handler.sendMessage(message2);
                    } else {
                        handler.sendEmptyMessage(stateSeven);
                    }
                    break;
                case stateEleven:
                    // No status frame came within 5 s of the start: retry while successRetries is
                    // at most 4; otherwise log the failure and post message 2.
                    if (lastFrameStatus == -1 && successRetries <= 4) {
                        successRetries++;
                        Message message2 = new Message();
                        message2.what = 8;
                        message2.obj = true;
                        handler.sendMessage(message2);
                    } else if (lastFrameStatus == -1 && successRetries > 4) {
                        YhLog.LogE("upgrade 更新失败");
                        RonLog2File.getSingle().saveData("upgrade 更新失败");
                        handler.sendEmptyMessage(2);
                    }
                    break;
            }
            return false;
        }
    });
    private FileInputStream fileStream;
    /**
     * Upload tool in use, or null between runs. Both flows and the handler replace it, and the
     * status callbacks forward to it only when it is set.
     */
    private UsbUpdateFile usbUpdateFile;
    private final int stateOne = 1;
    private final int stateTwo = 2;
    private final int stateThree = 3;
    private final int stateFour = 4;
    private final int stateFive = 5;
    /**
     * The first byte is the upload status. Storing it lets the message 11 watchdog see that a
     * frame arrived. Frames shorter than 3 bytes are dropped, frames shorter than 7 bytes only
     * store the status, and the value passed on is read from offset 3, low byte first.
     */
    private SocketCallBack uploadStatusCallBack = new SocketCallBack() {
        @Override
        public void callBack(byte b, GduFrame GduFrame) {
            Log.e("FwUpgrade", "上传文件:" + GduFrame.frame_content.length);
            byte[] content = GduFrame.frame_content;
            if (content == null || content.length < 3) {
                return;
            }
            lastFrameStatus = content[0];//lastFrameStatus 接收上传过程中的状态
            if (content.length < 7) {
                return;
            }
            Log.e("FwUpgrade", "上传文件的反馈结果:" + GduFrame.frame_content[0] + "," + ByteUtilsLowBefore.byte2Int(GduFrame.frame_content, 3));
            // Frames that arrive after status 7 or 0 has cleared the tool are not forwarded.
            if (usbUpdateFile != null)
                usbUpdateFile.setSomeStatus(lastFrameStatus, ByteUtilsLowBefore.byte2Int(GduFrame.frame_content, 3));
        }
    };
    /**
     * Controller manager taken in the constructor; it handles reverse notices, the USB disconnect,
     * pairing, and the data relay.
     */
    private GduRCManager rcManager;

    /**
     * Starts an upload at once, with no pairing, no reconnect and no watchdog. The SAGA_RCA and
     * compute stick keys get their own UsbUpdateFile_Saga2 variants, and every other key gets the
     * default one. On UploadOver, startUsbUpdate's callback sends the upgrade command and reports
     * finish.
     */
    public void startUsbUpdateFlow(String fileName, String path, byte firmwareId) {
        this.filePath = path;
        this.firmwareType = firmwareId;
        rebootAfterUpload = true;
        lastFrameStatus = -1;
        if (FirmwareType.get(firmwareId) == FirmwareType.SAGA_RCA_FIRMWARE) {
            usbUpdateFile = UsbUpdateFile_Saga2.getSingle(true, true);
        } else if (FirmwareType.get(firmwareId) == FirmwareType.COMPUTE_STICK_FIRMWARE) {
            usbUpdateFile = UsbUpdateFile_Saga2.getSingle(true, false, true);
        } else {
            usbUpdateFile = UsbUpdateFile_Saga2.getSingle(true, false);
        }
        startUsbUpdate(true);
    }

    /**
     * Hands a controller firmware file to the controller manager; progress goes to the given
     * listener, not to this object's listeners.
     */
    public void startRcUpgrade(String rcFirmwarePath, FwUpgradeProgressListener fwUpgradeProgressListener) {
        rcManager.startFwUpgrade(rcFirmwarePath, fwUpgradeProgressListener);
    }

    public void setUpgradeListener(UploadListener upgradeListener) {
        this.upgradeListener = upgradeListener;
    }
}
