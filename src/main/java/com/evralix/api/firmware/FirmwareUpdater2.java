/*
 * Drives one firmware update from download through upload to the aircraft. setUpdateBean or
 * startUpdate stores the target, resolveFirmwarePath picks the local file, and checkOrDownload
 * either uploads a file whose MD5 matches or downloads it through downloader. Download events come
 * back through downloadListener, upload events through the listener set in registerUploadListener,
 * and check results through messageSink. Most of these are posted as Message codes to handler, so
 * UpdateMessageHandler applies them on the thread that built this object. A one-second Timer
 * samples downloadedBytes to measure speed, and callback, which may be null, receives progress,
 * errors and completion.
 */
package com.evralix.api.firmware;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.evralix.api.ErrorCode;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.util.MD5Util;
import com.evralix.util.SPUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 管理固件下载与上传<br/>
 */
public class FirmwareUpdater2 {
    /**
     * 正在下载<br/>
     *
     */
    private final static int STATE_PROGRESS = 2;
    /**
     * 正在等待上传<br/>
     *
     */
    private final static int STATE_WAITING = 3;
    /**
     * 正在上传<br/>
     *
     */
    private final static int STATE_UPDATING = 4;
    /**
     * 上传完成<br/>
     *
     */
    private final static int STATE_COMPLETE = 5;
    /**
     * 空状态（准备/未开始）<br/>
     *
     */
    private final static int STATE_IDLE = 0;

    /**
     * 错误码基础<br/>
     *
     */
    private final static int ERROR_CODE_BASE = 20;
    /**
     * message 升级完成<br/>
     *
     */
    private final static int MSG_UPLOAD_DONE = ERROR_CODE_BASE + 1;
    /**
     * Value 22 is the code UpdateMessageHandler handles by starting the AP12 upgrade;
     * MSG_UPLOAD_DONE is 21, the code that marks completion.
     */
    private final static int MSG_AP12_DONE = ERROR_CODE_BASE + 2;

    /**
     * Static, so the flag is shared by all instances; onUpdateComplete sets it to true.
     */
    public static boolean updateSucceeded = false;

    /**
     * 当前升级的固件类型<br/>
     */
    public byte firmwareType = -1;
    /**
     * 当前的上传状态<br/>
     */
    int state;
    /**
     * Set by setUpdateBean; isFileValid and startUpload dereference it, so it must be set before
     * startUpdate finds an existing file or reaches the upload step.
     */
    private FirmwareUpdateBean updateInfo;
    /**
     * True from beginUpdate until the download errors, is cancelled, finishes, or onReadyToUpload
     * runs.
     */
    private boolean downloading;
    private boolean paused;
    /**
     * Used for shared preferences, the connectivity service and toasts.
     */
    Activity activity;
    private final int MODE_PRIMARY = 1;
    private final int MODE_SECONDARY = 2;

    private final int TOAST_MSG_CODE = 100;

    /**
     * Performs both download and upload; its check, upload and download events are routed back
     * into this class.
     */
    FirmwareUpdater3 downloader;
    private String downloadFile;
    private String version;
    /**
     * 升级包大小
     */
    private long totalSize;
    /**
     * Total size in megabytes with two decimals, e.g. 5,242,880 bytes gives "5.00".
     */
    private String sizeText;
    /**
     * Pattern "##0.00" always prints two decimals; SpeedLogRunnable also formats speeds with it.
     */
    DecimalFormat sizeFormat;

    /**
     * Created lazily by UpdateMessageHandler on the first check message in debug builds.
     */
    StringBuffer debugLog;

    private final String BIN_PATH_DEFAULT = "/GDUSMB.bin";
    private final String BIN_PATH_4K = "/4K/GDUSMB.bin";
    private final String BIN_PATH_10X = "/10X/GDUSMB.bin";
    private final String BIN_PATH_30X = "/30X/GDUSMB.bin";
    private final String BIN_PATH_GTIR800 = "/GTIR800/GDUSMB.bin";
    private final String BATTERY_PATH = "/battery.hex";
    /**
     * Absolute path built by resolveFirmwarePath; both the MD5 check and the upload read it.
     */
    String firmwarePath;
    /**
     * 每一秒采样一次速度<br/>
     */
    long downloadedBytes;
    /**
     * 上一采样<br/>
     */
    long lastSampledBytes;
    /**
     * Guards startSpeedTimer so a second Timer is not started; stopSpeedTimer resets it.
     */
    private boolean speedTimerRunning;
    /**
     * 用于更新下载速度<br/>
     */
    private TimerTask speedTask;
    /**
     * 用于更新下载速度<br/>
     */
    private Timer speedTimer;
    /**
     * Read once in the constructor; clearFirmwareRecord compares it with the cloud firmware key.
     */
    private int lastPlanType;

    UpgradeStateListener callback;

    /**
     * Every ending path here (error, cancel, finish) clears downloading and stops the speed timer
     * before reporting.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadError(int process, Exception e) {
            downloading = false;
            stopSpeedTimer();
            if (null != callback) callback.onError(ErrorCode.NET_ERROR);
        }

        @Override
        public void onStart(int process, boolean isResume, long rangeSize, Headers responseHeaders,
                            long allCount) {
            // Example: allCount 5,242,880 bytes gives 5.0, so setProgress receives the total size
            // in megabytes.
            double sizeMB = allCount * 1.0 / 1024 / 1024;
            sizeText = sizeFormat.format(sizeMB);
            if (null != callback) callback.setProgress((float) sizeMB);
        }

        @Override
        public void onProgress(int process, int progress, long fileCount) {
            // fileCount is sent as megabytes; storing the raw byte count in downloadedBytes is
            // what the speed timer samples.
            if (null != callback) callback.onProgressChanged(progress, (float) (fileCount * 1.0 / 1024 / 1024));
            downloadedBytes = fileCount;
        }

        @Override
        public void onFinish(int process, String filePath) {
            downloading = false;
            stopSpeedTimer();
            // Hashes the file at firmwarePath, not the filePath argument; a mismatching MD5
            // deletes it so the next attempt downloads afresh.
            if (!isFileValid(firmwarePath)) {
                FirmwareUtils.deleteFile(firmwarePath);
                if (null != callback) callback.onError(ErrorCode.NET_ERROR);
                return;
            }
            // onReadyToUpload may already fire callback.onStart through startUpload, so a listener
            // can see onStart twice on this path.
            onReadyToUpload();
            if (null != callback) callback.onStart();
        }

        @Override
        public void onCancel(int process) {
            downloading = false;
            stopSpeedTimer();
            if (null != callback) callback.onError(ErrorCode.NET_ERROR);
        }
    };

    /**
     * Field initializers, including messageSink and handler, run before this body, so messageSink
     * is non-null here; construct on a thread with a Looper, since new Handler(callback) throws
     * otherwise.
     */
    public FirmwareUpdater2(Activity activity, GduCommunication3 communication) {
        this.activity = activity;
        lastPlanType = SPUtils.getInt(activity, "user_last_plantype");
        downloader = new FirmwareUpdater3(activity, communication);
        downloader.setCheckListener(messageSink);
        sizeFormat = new DecimalFormat("##0.00");
        registerUploadListener();
    }

    private void registerUploadListener() {
        // Failure and success change state, onFinish completes the update, and percent progress is
        // posted as message 2; onStart and onUploadProgress do nothing.
        downloader.setUploadListener(new UploadListener() {
            @Override
            public void uploadFaile() {
                onUploadFailed();
            }

            @Override
            public void uploadSuccess() {
                onUploadSuccess();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                onUpdateComplete();
            }

            @Override
            public void onUploadProgress(int mode, long bytes) {}

            @Override
            public void progress(float percent) {
                reportProgress(percent);
            }
        });
    }


    private void prepareFirmware(byte firmwareType) {
        // 暂无前置操作
    }

    /**
     * Uploads at once when a file with the expected MD5 already exists; otherwise beginUpdate
     * checks battery levels and downloads.
     */
    private void checkOrDownload() {
        if (isFileValid(firmwarePath)) {
            onReadyToUpload();
        } else {
            beginUpdate();
        }
    }

    private void resolveFirmwarePath(byte type) {
        // Example: fly firmware with version "1.2" resolves to the upgrade directory plus
        // "/GDUUpdate_1.2.tar.gz"; all five gimbal types share one fixed file name.
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                firmwarePath = "/GDUUpdate_" + version + ".tar.gz";
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE: {
                firmwarePath = BIN_PATH_DEFAULT;
                break;
            }
            case BATTER_FIRMWARE:
                firmwarePath = BATTERY_PATH;
                break;
            case OTA_FIRMWARE:
                firmwarePath = "/" + version + ".des3";
                break;
            case AP12_FIRMWARE:
                firmwarePath = "/Video_C201d_" + version + ".bin";
                break;
            case SAGA_RCA_FIRMWARE:
                firmwarePath = "/saga_relay_update_v" + version + ".tgz";
                break;
            case COMPUTE_STICK_FIRMWARE:
                firmwarePath = "/RK1808_" + version + ".tar.gz";
                break;
        }
        firmwarePath = FirmwareUtils.getUpgradeDir() + firmwarePath;
    }

    private boolean canStartUpdate() {
        // Drone level 1 to 19 while connected returns 534; a level of 0 is not blocked.
        if (GlobalVariable.power_drone < 20 && GlobalVariable.power_drone > 0 && GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            if (callback != null) callback.onError(534);
            return false;
        }
        // Remote level 0 to 19 blocks with 535 only on a successful USB remote connection, e.g.
        // power_rc 10 over USB.
        if (GlobalVariable.power_rc < 20 && GlobalVariable.power_rc >= 0 &&
                (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && GlobalVariable.connType == ConnType.MGP03_RC_USB)) {
            if (callback != null) callback.onError(535);
            return false;
        }
        return true;
    }

    /**
     * 监测到有效文件时开始上传，否则把文件下载下来
     */
    private void beginUpdate() {
        // When a battery gate fails, downloading stays false and nothing is downloaded.
        if (!canStartUpdate()) return;
        downloading = true;
        if (isFileValid(firmwarePath)) {
            onReadyToUpload();
        } else {
            startDownloadIfConnected();
        }
    }

    /**
     * A missing path or a directory counts as invalid without hashing; updateInfo must be non-null
     * whenever the file exists.
     */
    private boolean isFileValid(String firmwarePath) {
        File file = new File(firmwarePath);
        if (file.exists() && file.isFile()) {
            String md5 = MD5Util.getFileMD5(file);
            return updateInfo.getMd5().equals(md5) ? true : false;
        } else {
            return false;
        }
    }

    private void startUpload() {
        // Fly firmware not newer than the recorded installed version has its cached ".firmware"
        // file removed and fails with 536, before any other check.
        if (firmwareType == FirmwareType.FLY_FIRMWARE.getKey() && !isNewerThanInstalled()) {
            FirmwareUtils.deleteFile(FirmwareUtils.getUpgradeDir() + "/" + FirmwareType.get(firmwareType).getEnValue() + ".firmware");

            if (callback != null) callback.onError(536);
            return;
        }

        // A package for an aircraft type other than the connected one fails with 537.
        if (updateInfo.getPlanType() != GlobalVariable.planType.getKey()) {
            Log.d("jdoe", "固件对应飞机类型--->" + PlanType.get(updateInfo.getPlanType()).getValue() + "  当前连接飞机类型--->" +GlobalVariable.planType.getValue());
            if (callback != null) callback.onError(537);
            return;
        }
        // Only with a live connection does state become STATE_UPDATING and the upload start;
        // otherwise error 21 and state stays STATE_WAITING.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            state = STATE_UPDATING;
            if (null != callback) callback.onStart();
            startSpeedTimer();
            downloader.prepareFirmware(firmwarePath, version, firmwareType);
        } else {
            if (null != callback) callback.onError(21);
        }
    }

    private boolean isNewerThanInstalled() {
        String planfileName = FirmwareUtils.getPlanFileName("fly_type", SPUtils.getInt(activity, "user_last_plantype"), FirmwareType.FLY_FIRMWARE.getEnValue());
        //本地已安装固件版本
        String fileValue = SPUtils.getString(activity, planfileName);
        // No recorded version counts as newer; clearFirmwareRecord writes an empty string after
        // each completed update, so the next fly package passes here.
        if (fileValue == null || fileValue.isEmpty()) return true;
        // Versions compare as decimals, so "1.5" ranks above "1.12"; non-numeric text throws
        // NumberFormatException.
        double installedVersion = Double.parseDouble(fileValue);
        //升级固件版本
        double updateVersion = Double.parseDouble(version);
        if (installedVersion >= updateVersion) return false;
        else return true;
    }

    private void startDownloadIfConnected() {
        // Any one network in CONNECTED state is enough; with none, NET_ERROR is reported and
        // downloading cleared.
        ConnectivityManager cm = (ConnectivityManager) (activity.getApplicationContext()).getSystemService(activity.getApplicationContext().CONNECTIVITY_SERVICE);
        if (cm == null) {
            if (callback != null) callback.onError(ErrorCode.NET_ERROR);
            downloading = false;
        } else {
            NetworkInfo[] net_info = cm.getAllNetworkInfo();
            if (net_info != null && net_info.length > 0) {
                for (int i = 0; i < net_info.length; i++) {
                    if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
                        startDownload();
                        return;
                    }
                }
            }
            if (callback != null) callback.onError(ErrorCode.NET_ERROR);
            downloading = false;
        }
    }

    /**
     * 开始下载，并作状态更新等
     */
    private void startDownload() {
        // The timer starts before the request so sampling covers the whole download.
        startSpeedTimer();
        downloader.startDownload(firmwareType, version, downloadFile, downloadListener);
    }

    /**
     * Cancels timer and task and zeroes both counters, so a later startSpeedTimer samples from
     * zero.
     */
    void stopSpeedTimer() {
        if (this.speedTimer != null) this.speedTimer.cancel();
        if (this.speedTask != null) this.speedTask.cancel();
        speedTimer = null;
        speedTask = null;
        speedTimerRunning = false;
        downloadedBytes = 0;
        lastSampledBytes = 0;
    }

    private void startSpeedTimer() {
        if (!speedTimerRunning) {
            speedTimerRunning = true;
            speedTask = new SpeedTimerTask(this);
            speedTimer = new Timer();
            // Delay 0 and period 1000 ms: the first sample is immediate, then one each second, so
            // each difference is bytes per second.
            speedTimer.schedule(speedTask, 0, 1000);
        }
    }

    /**
     * 按进度百分比更新已传输字节数并回调<br/>
     */
    void onDownloadProgress(float progress) {
        // Example: totalSize 250,000 and progress 40 gives 2,500 bytes per percent times 40, i.e.
        // 100,000; totalSize/100 truncates, so sizes under 100 bytes yield 0.
        float transferred = progress * (int) (totalSize / 100);
        downloadedBytes = (long) transferred;
        sizeFormat.format(totalSize * 1.0 / 1024 / 1024);
        if (null != callback)
            callback.onStep((int) progress, (float) (transferred * 1.0 / 1024 / 1024));
    }

    /**
     * 下载完成，准备开始升级
     */
    private void onReadyToUpload() {
        downloading = false;
        state = STATE_WAITING;
        // Without a connection nothing further happens and state stays STATE_WAITING.
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            startUpload();
        }
    }

    private void clearFirmwareRecord() {
        if (lastPlanType == FirmwareType.CLOUD_FIRMWARE.getKey()) {
            GlobalVariable.gimbelVersion = 0;
        }
        String fileName = FirmwareUtils.getPlanFileName("fly_type", SPUtils.getInt(activity, "user_last_plantype"),
                FirmwareType.get(firmwareType).getEnValue());
        // The empty value makes isNewerThanInstalled treat the next fly package as newer.
        SPUtils.put(activity, fileName, "");
    }

    /**
     * 记录升级信息并开始升级<br/>
     *
     * @param bean
     */
    public void setUpdateBean(FirmwareUpdateBean bean) {
        // Assigned before startUpdate because isFileValid and startUpload read it.
        updateInfo = bean;
        //固件类型
        startUpdate((byte) bean.getType(), bean.getDownload_file(), bean.getSize(),
                bean.getCurVersion(), bean.getVersion());
    }

    /**
     * 升级固件<br/>
     * <p>
     * 此方法应进行：
     * 1. 提前的相关检查<br/>
     * 2. 选择局部固件启动上传或下载时的启动流程<br/>
     */
    public void startUpdate(byte type, String download_file, int size, String curVersion, String version) {
        this.firmwareType = type;
        downloadFile = download_file;
        this.version = version;
        totalSize = size;
        sizeText = sizeFormat.format((totalSize * 1.0 / 1024 / 1024));
        resolveFirmwarePath(firmwareType);
        prepareFirmware(firmwareType);
        checkOrDownload();
    }

    /**
     * 上传失败，回到等待上传状态<br/>
     */
    public void onUploadFailed() {
        stopSpeedTimer();
        // No error reaches callback here; only the timer stops and state returns to STATE_WAITING.
        state = STATE_WAITING;
    }

    /**
     * 上传成功<br/>
     */
    public void onUploadSuccess() {
        // Message 1 makes UpdateMessageHandler set state 5 and call onFinish on the handler
        // thread.
        handler.obtainMessage(1, true).sendToTarget();
    }

    /**
     * 固件升级完成<br/>
     */
    public void onUpdateComplete() {
        stopSpeedTimer();
        if (firmwareType == FirmwareType.OTA_FIRMWARE.getKey()) GlobalVariable.isNewOTAVersion = false;
        clearFirmwareRecord();
        updateSucceeded = true;
        // AP12 firmware needs a second step: message 22 starts the USB upgrade, whose finish
        // arrives as message 21.
        if (firmwareType == FirmwareType.AP12_FIRMWARE.getKey())
            handler.obtainMessage(MSG_AP12_DONE).sendToTarget();
    }

    public void reportIntProgress(int progress, long max) {
        handler.obtainMessage(2, progress).sendToTarget();
    }

    public void reportProgress(float progress) {
        // Posted as a boxed Float, the type message 2 is read as; onDownloadProgress then runs on
        // the handler thread.
        handler.obtainMessage(2, progress).sendToTarget();
    }

    public void setCallback(UpgradeStateListener listener) {
        this.callback = listener;
    }

    /**
     * Bound to the Looper of the constructing thread; every code posted here is dispatched by
     * UpdateMessageHandler.
     */
    Handler handler = new Handler(new UpdateMessageHandler(this));

    /**
     * Code 9999 carries the check code in arg1 and text in obj; 9998 and 9997 carry a Boolean in
     * obj.
     */
    private FirmwareCheckListener messageSink = new FirmwareCheckListener() {
        @Override
        public void onCheckResult(String msg, int code) {
            handler.obtainMessage(9999, code, 0, msg).sendToTarget();
        }

        @Override
        public void onCheckPassed(boolean passed) {
            handler.obtainMessage(9998, passed).sendToTarget();
        }

        @Override
        public void onCheckFinished(boolean allChecked) {
            handler.obtainMessage(9997, allChecked).sendToTarget();
        }
    };

}
