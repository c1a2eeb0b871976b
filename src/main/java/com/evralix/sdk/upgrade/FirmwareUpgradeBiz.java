/*
 * Tracks firmware upgrades of several aircraft components and reports their upload and upgrade
 * progress to the registered IFirmwareUpgradeCallback listeners. The constructor registers cycle
 * callbacks on the current GduCommunication. Each callback checks the frame and posts progress,
 * finished or failed messages to mHandler, which then notifies every listener. Paired success and
 * failure flags for each component keep a single upgrade from being reported as finished or failed
 * more than once; initFlag clears them before a new run. The public send and switch methods log
 * and then forward to the communication layer, with their results going to the callback the caller
 * passes in.
 */
package com.evralix.sdk.upgrade;

import android.os.Handler;
import android.os.Message;

import com.evralix.api.firmware.FirmwareCheckListener;
import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.filetransfer.ErrorStatus;
import com.evralix.sdk.filetransfer.FileUploader;
import com.evralix.sdk.filetransfer.UploadListener;
import com.evralix.sdk.util.CommonUtils;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.UpgradeLog2File;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 固件处理实现类
 */
public class FirmwareUpgradeBiz {

    /**
     * Created in initUploadFile; raw upload frames are passed to it, and its UploadListener turns
     * them into upload progress, success or error notifications for the listeners.
     */
    private FileUploader mUploadFileTool;
    private FirmwareCheckListener onLogCallBackListener;
    private GduCommunication3 mGduCommunication;

    /**
     * A plain list, so registering the same callback twice makes it hear every event twice, and
     * one unregister removes only one of those entries.
     */
    private List<IFirmwareUpgradeCallback> callBackListeners = new ArrayList<>();

    /**
     * These what-codes share mHandler with the byte codes below, so all five values must stay
     * distinct (3, 4, 12, 13, 14).
     */
    private final int UPFAILE = 3;
    private final int UPSUCCESS = 4;

    /**
     * UPGRADE_PROGRESS carries the percentage as an Integer in msg.obj; the other two messages are
     * empty.
     */
    private final byte UPGRADE_PROGRESS = 12;
    private final byte UPGRADE_FINISHED = 13;
    private final byte UPGRADE_FAILED = 14;

    /**
     * Each success flag is set the first time its component reports completion, so the cycle
     * callbacks, which keep firing, post UPGRADE_FINISHED only once until initFlag or a reset
     * clears it.
     */
    private boolean isSendGimbalUpSuc;//gimbal 固件升级成功
    private boolean isSendCoprocessorUpSuc;//coprocessor 固件升级成功
    private boolean isSendFlightControlUpSuc;//flight control 固件升级成功
    private boolean isSendPlatformUpSuc;//platform 固件升级成功
    private boolean isSendBatteryUpSuc; //battery 固件升级成功
    private boolean isSendAdapterRingUpSuc; //adapter ring 固件升级成功

    /**
     * Failure flags mirror the success flags: once set they stop further progress posts and
     * repeated UPGRADE_FAILED messages for that component.
     */
    private boolean isSendGimbalUpFail;//gimbal 固件升级失败
    private boolean isSendCoprocessorUpFail;//coprocessor 固件升级失败
    private boolean isSendFlightControlUpFail;//flight control 固件升级失败
    private boolean isSendPlatformUpFail;//platform 固件升级失败
    private boolean isSendBatteryUpFail;//battery 固件升级失败
    private boolean isSendAdapterRingUpFail;//adapter ring 固件升级失败

    /**
     * The instance is replaced when GduSocketManager hands out a different communication object,
     * so callers should call getInstance again rather than hold an old reference.
     */
    private static FirmwareUpgradeBiz sFirmwareUpgradeBiz;
    private static final Lock mLock = new ReentrantLock();

    private FirmwareUpgradeBiz() {
        mGduCommunication = GduSocketManager.getInstance().getCommunication();
        initUploadFile();
    }

    /**
     * The constructor registers the cycle callbacks, so keeping a single instance keeps each
     * command id registered once; a new SDK start brings a new communication, and a new instance
     * registers on it.
     */
    public static FirmwareUpgradeBiz getInstance() {
        // The first check skips the lock on the common path, where the instance exists and is
        // bound to the current communication.
        if (sFirmwareUpgradeBiz == null || sFirmwareUpgradeBiz.mGduCommunication != GduSocketManager.getInstance().getCommunication()) {
            mLock.lock();
            try {
                // Checked again under the lock, so when two threads race past the outer check only
                // one of them builds and registers a new instance.
                if (sFirmwareUpgradeBiz == null || sFirmwareUpgradeBiz.mGduCommunication != GduSocketManager.getInstance().getCommunication()) {
                    sFirmwareUpgradeBiz = new FirmwareUpgradeBiz();
                }
            } finally {
                mLock.unlock();
            }
        }
        return sFirmwareUpgradeBiz;
    }

    /**
     * This helper and the ones below share one pattern: return at once on an empty list, otherwise
     * call the matching method on each listener in the order they were registered.
     */
    private void callBackUploadFail() {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        for (IFirmwareUpgradeCallback ufc : callBackListeners) {
            ufc.uploadFaile();
        }
    }

    private void callBackUploadSuccess() {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        for (IFirmwareUpgradeCallback ufc : callBackListeners) {
            ufc.uploadSuccess();
        }
    }

    private void callBackUpgradeSucceed() {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        for (IFirmwareUpgradeCallback ufc : callBackListeners) {
            ufc.upgradeSucceed();
        }
    }

    /**
     * Reports file-upload progress from FileUploader, unlike callBackUpgradeProgress, which
     * reports progress of the device-side upgrade.
     */
    private void callBackProgress(float progress) {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        for (IFirmwareUpgradeCallback ufc : callBackListeners) {
            ufc.progress(progress);
        }
    }

    private void callBackUpgradeProgress(float progress) {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        for (IFirmwareUpgradeCallback ufc : callBackListeners) {
            ufc.upgradeProgress(progress);
        }
    }

    public void onDestroy() {

    }

    /**
     * The error code is an ErrorStatus value for upload errors, or -1 when a component upgrade
     * fails through mHandler.
     */
    private void callBackUpgradeFailed(int errorCode) {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        for (IFirmwareUpgradeCallback ufc : callBackListeners) {
            ufc.upgradeFailed(errorCode);
        }
    }

    /**
     * The same list is walked by the notification helpers on mHandler's thread, so register and
     * unregister calls belong on that thread too.
     */
    public void registerViewCallback(IFirmwareUpgradeCallback ufc) {
        callBackListeners.add(ufc);
    }

    public void unRegisterViewCallback(IFirmwareUpgradeCallback ufc) {
        if (CommonUtils.isEmptyList(callBackListeners)) {
            return;
        }

        callBackListeners.remove(ufc);
    }

    /**
     * The device callbacks are registered before FileUploader is created; its listener maps upload
     * error, progress and success onto the listener notifications.
     */
    private void initUploadFile() {
        printLog("initUploadFile()");
        addFirmwareCallback();
        mUploadFileTool = new FileUploader(new UploadListener() {
            @Override
            public void error(ErrorStatus errorStatus) {
                printLog("UploadFileTool error() status = " + errorStatus);
                // An upload error goes to listeners as upgradeFailed carrying the ErrorStatus
                // value, not as uploadFaile; uploadFaile comes only from UPFAILE.
                callBackUpgradeFailed(errorStatus.getValue());
            }

            @Override
            public void uploadProgress(float v) {
                callBackProgress(v);
            }

            @Override
            public void success() {
                printLog("UploadFileTool success()");
                callBackUploadSuccess();
            }
        });
    }

    /**
     * Built with no Looper argument, the Handler is bound to the Looper of the thread that creates
     * the instance, so every listener notification runs on that thread whatever thread the socket
     * callbacks arrive on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            printLog("mHandler handleMessage() msgWhat = " + msg.what);
            switch (msg.what) {
                case UPGRADE_PROGRESS:
                    // The Integer sent with obtainMessage is unboxed and widened to float, so a
                    // progress byte of 42 reaches listeners as 42.0.
                    int arg1 = (int) msg.obj;
                    callBackUpgradeProgress(arg1);
                    break;

                case UPGRADE_FINISHED:
                    callBackUpgradeSucceed();
                    break;

                // A component failure from the device carries no code of its own, so listeners get
                // the fixed value -1.
                case UPGRADE_FAILED:
                    callBackUpgradeFailed(-1);
                    break;

                case UPFAILE:
                    callBackUploadFail();
                    break;

                case UPSUCCESS:
                    callBackUploadSuccess();
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run; the base Handler does
            // nothing there.
            return false;
        }
    });

    /**
     * Logs the message to the upgrade log file and then passes the text and level to the listener
     * set by setOnLogCallBack, if one is set.
     */
    private void callbackLog(String log, int level) {
        printLog("callbackLog() msg = " + log + "; step = " + level);
        if (null != onLogCallBackListener) {
            onLogCallBackListener.onCheckResult(log, level);
        }
    }

    /**
     * Called from the constructor; the SocketCallBack3 fields used below are field initializers,
     * which run before the constructor body, so they are not null when registered here.
     */
    private void addFirmwareCallback() {
        printLog("addFirmwareCallback()");
        // Without a communication object no device callbacks are registered and no upgrade events
        // reach the listeners.
        if (null == mGduCommunication) {
            return;
        }

        // file upload
        mGduCommunication.addCycleACKCB(17891329,
                (isSuccess, in) -> uploadCycleCallbackHandle(17891329, in));

        // All five upload command ids share one handler; the id is passed along only so it can be
        // logged.
        mGduCommunication.addCycleACKCB(17891328,
                (isSuccess, in) -> uploadCycleCallbackHandle(17891328, in));

        mGduCommunication.addCycleACKCB(17891335,
                (isSuccess, in) -> uploadCycleCallbackHandle(17891335, in));

        mGduCommunication.addCycleACKCB(17891336,
                (isSuccess, in) -> uploadCycleCallbackHandle(17891336, in));

        mGduCommunication.addCycleACKCB(17891337,
                (isSuccess, in) -> uploadCycleCallbackHandle(17891337, in));

        //fc
        mGduCommunication.addCycleACKCB(16843269, fcUpgradeCallback);
        //battery
        mGduCommunication.addCycleACKCB(18022413, mgp12BatteryUpgradeCallback);

        //gimbal
        mGduCommunication.addCycleACKCB(34865185,
                (isSuccess, in) -> gimbalCycleCallbackHandle((byte) 20, in));
        // The six gimbal command ids share one handler and one pair of gimbal flags; each lambda
        // binds its own byte, which is later used to leave that component's bootloader.
        mGduCommunication.addCycleACKCB(35258401,
                (isSuccess, in) -> gimbalCycleCallbackHandle((byte) 26, in));
        mGduCommunication.addCycleACKCB(35389473,
                (isSuccess, in) -> gimbalCycleCallbackHandle((byte) 28, in));
        mGduCommunication.addCycleACKCB(35520545,
                (isSuccess, in) -> gimbalCycleCallbackHandle((byte) 30, in));
        mGduCommunication.addCycleACKCB(35586081,
                (isSuccess, in) -> gimbalCycleCallbackHandle((byte) 31, in));
        mGduCommunication.addCycleACKCB(49348641,
                (isSuccess, in) -> gimbalCycleCallbackHandle((byte) -15, in));

        //fc cop
        mGduCommunication.addCycleACKCB(18022424, fcCopUpgradeCallback);

        //platform
        mGduCommunication.addCycleACKCB(17104897, platformUpgradeCallback);
        //adapter ring
        mGduCommunication.addCycleACKCB(49414177, adapterRingUpgradeCallback);
    }

    // fc cop 升级回调
    private SocketCallBack3 fcCopUpgradeCallback = (isSuccess, frame) -> {
        // Needs at least three bytes, because the status is read from index 1 and the progress
        // from index 2.
        boolean isApply = false;
        if (null != frame && null != frame.frameContent && frame.frameContent.length > 2) {
            isApply = true;
        }

        if (!isApply) {
            // A short or missing frame posts a failure without setting the coprocessor fail flag,
            // so each such frame posts another UPGRADE_FAILED.
            mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            return;
        }

        byte upStatus = frame.frameContent[1];
        byte progress = frame.frameContent[2];
        printLog("fcCopUpgradeCallback callback() upStatus = " + upStatus
                + "; progress = " + progress
                + "; updateBeforeHaveFailCallback = " + GlobalVariable.updateBeforeHaveFailCallback
                + "; isSendCoprocessorUpSuc = " + isSendCoprocessorUpSuc
                + "; isSendCoprocessorUpFail = " + isSendCoprocessorUpFail);
        // A global set elsewhere asks to restart reporting after an earlier failure: this
        // component's flags are cleared and the global is reset, so the reset happens once and the
        // upgrade can report again.
        if (GlobalVariable.updateBeforeHaveFailCallback) {
            isSendCoprocessorUpSuc = false;
            isSendCoprocessorUpFail = false;
            GlobalVariable.isHaveProgressUpload = true;
            GlobalVariable.updateBeforeHaveFailCallback = false;
        }

        // Status 1 means in progress; once a result has been reported, later progress frames are
        // dropped.
        boolean isShowPb = (upStatus == 1 && !isSendCoprocessorUpSuc && !isSendCoprocessorUpFail);
        printLog("fcCopUpgradeCallback callback() isShowPb = " + isShowPb);
        if (isShowPb) {
            mHandler.obtainMessage(UPGRADE_PROGRESS, (int) progress).sendToTarget();
        }

        // Status 0 is success and 2, 3 and 4 are failures; both are posted after one second, so
        // progress messages already queued are dispatched first.
        if (upStatus == 0 && !isSendCoprocessorUpSuc) {
            isSendCoprocessorUpSuc = true;
            mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);

        } else if ((upStatus == 2 || upStatus == 3 || upStatus == 4) && !isSendCoprocessorUpFail) {
            isSendCoprocessorUpFail = true;
            mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);

        }

    };

    // platform 升级回调
    private SocketCallBack3 platformUpgradeCallback = (isSuccess, frame) -> {
        // Same frame check as the coprocessor callback, but here index 0 holds the step, index 1
        // the progress and index 2 the step result, which is only logged.
        boolean isApply = false;
        if (null != frame && null != frame.frameContent && frame.frameContent.length > 2) {
            isApply = true;
        }

        if (!isApply) {
            mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            return;
        }

        byte upStep = frame.frameContent[0];
        byte progress = frame.frameContent[1];
        byte stepResult = frame.frameContent[2];
        printLog("platformUpgradeCallback callback() upStep = " + upStep
                + "; progress = " + progress
                + "; stepResult = " + stepResult
                + "; isSendPlatformUpSuc = " + isSendPlatformUpSuc
                + "; isSendPlatformUpFail = " + isSendPlatformUpFail);
        // Unlike the other components, the platform's progress is shown at every step until a
        // result is reported, not only for one in-progress status.
        boolean isShowPb = (!isSendPlatformUpSuc && !isSendPlatformUpFail);
        printLog("platformUpgradeCallback callback() isShowPb = " + isShowPb);
        if (isShowPb) {
            mHandler.obtainMessage(UPGRADE_PROGRESS, (int) progress).sendToTarget();
        }

        // Step 7 means failure; success needs step 5 together with progress 100, so step 5 at 60
        // only updates the bar.
        if (upStep == 7) { // 表示失败了
            if (!isSendPlatformUpFail) {
                isSendPlatformUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
        } else if (upStep == 5 && progress == 100) {
            if (!isSendPlatformUpSuc) {
                isSendPlatformUpSuc = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);
            }
        }
    };

    // adapter ring 升级回调
    private SocketCallBack3 adapterRingUpgradeCallback = (isSuccess, frame) -> {
        // The frame layout matches the coprocessor's: status at index 1, progress at index 2.
        boolean isApply = false;
        if (null != frame && null != frame.frameContent && frame.frameContent.length > 2) {
            isApply = true;
        }

        if (!isApply) {
            mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            return;
        }

        byte upStatus = frame.frameContent[1];
        byte progress = frame.frameContent[2];
        printLog("adapterRingUpgradeCallback callback() upStatus = " + upStatus
                + "; progress = " + progress
                + "; isSendAdapterRingUpSuc = " + isSendAdapterRingUpSuc
                + "; isSendAdapterRingUpFail = " + isSendAdapterRingUpFail);
        boolean isShowPb = (upStatus == 1 && !isSendAdapterRingUpSuc && !isSendAdapterRingUpFail);
        printLog("adapterRingUpgradeCallback callback() isShowPb = " + isShowPb);
        if (isShowPb) {
            mHandler.obtainMessage(UPGRADE_PROGRESS, (int) progress).sendToTarget();
        }

        // Success needs status 0 together with progress 100. The flag is set before the bootloader
        // exit is sent, so later repeated frames do not send it again.
        if (upStatus == 0 && progress == 100 && !isSendAdapterRingUpSuc) {
            isSendAdapterRingUpSuc = true;
            // The reported result comes from the bootloader exit reply: code 0 posts finished and
            // any other code posts failed, even though the upgrade itself reported success.
            switchAdapterRingBootLoader(false, (isSuccess1, frame1) -> {
                printLog("adapterRingUpgradeCallback callback() code1 = " + isSuccess1);

                if (isSuccess1 == 0) {
                    mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
                }
            });
        } else if (upStatus == 2 || upStatus == 3) { //异常情况
            if (!isSendAdapterRingUpFail) {
                isSendAdapterRingUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
        }
    };

    //battery 升级回调
    private SocketCallBack3 mgp12BatteryUpgradeCallback = (isSuccess, frame) -> {
        boolean isApply = false;
        // The battery needs only two bytes, with the type at index 0 and the progress at index 1.
        if (null != frame && null != frame.frameContent && frame.frameContent.length > 1) {
            isApply = true;
        }

        // Unlike the gimbal and coprocessor paths, a bad frame here sets the fail flag, so
        // repeated bad frames post only one failure.
        if (!isApply) {
            if (!isSendBatteryUpFail) {
                isSendBatteryUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
            return;
        }

        byte type = frame.frameContent[0];
        byte progress = frame.frameContent[1];
        printLog("mgp12BatteryUpgradeCallback callback() type = " + type
                + "; progress = " + progress
                + "; isSendBatteryUpSuc = " + isSendBatteryUpSuc
                + "; isSendBatteryUpFail = " + isSendBatteryUpFail);
        // The else-if chain means a type 1 frame after a result has been reported matches none of
        // the branches and is ignored; type 0 is success and type 2 is failure.
        boolean isShowPb = (type == 1 && !isSendBatteryUpSuc && !isSendBatteryUpFail);
        printLog("mgp12BatteryUpgradeCallback callback() isShowPb = " + isShowPb);
        if (isShowPb) {
            mHandler.obtainMessage(UPGRADE_PROGRESS, (int) progress).sendToTarget();

        } else if (type == 0) {
            if (!isSendBatteryUpSuc) {
                isSendBatteryUpSuc = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);
            }

        } else if (type == 2) {
            if (!isSendBatteryUpFail) {
                isSendBatteryUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
        }

    };

    //fc 升级回调
    private SocketCallBack3 fcUpgradeCallback = (isSuccess, frame) -> {
        // Index 0 is only logged; index 1 is the result (1 in progress, 0 success, 2 to 4 failure)
        // and index 2 is the progress passed to listeners.
        boolean isApply = false;
        if (null != frame && null != frame.frameContent && frame.frameContent.length > 2) {
            isApply = true;
        }

        if (!isApply) {
            if (!isSendFlightControlUpFail) {
                isSendFlightControlUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
            return;
        }

        byte system_progress = frame.frameContent[0];
        byte system_upgrade_result = frame.frameContent[1];
        byte position_progress = frame.frameContent[2];

        printLog("fcUpgradeCallback callback() id = " + system_progress
                + "; type = " + system_upgrade_result
                + "; progress = " + position_progress
                + "; isSendFlightControlUpSuc = " + isSendFlightControlUpSuc
                + "; isSendFlightControlUpFail = " + isSendFlightControlUpFail);
        // The same restart handling as the coprocessor; whichever of the two callbacks sees the
        // global first clears it, so the other keeps its flags.
        if (GlobalVariable.updateBeforeHaveFailCallback) {
            isSendFlightControlUpSuc = false;
            isSendFlightControlUpFail = false;
            GlobalVariable.isHaveProgressUpload = true;
            GlobalVariable.updateBeforeHaveFailCallback = false;
        }

        boolean isShowPb = (system_upgrade_result == 1 && !isSendFlightControlUpSuc && !isSendFlightControlUpFail);
        printLog("fcUpgradeCallback callback() isShowPb = " + isShowPb);
        if (isShowPb) {
            mHandler.obtainMessage(UPGRADE_PROGRESS, (int) position_progress).sendToTarget();
        }

        // A result of 0 posts finished at once, with no bootloader exit step as used by the gimbal
        // and adapter ring.
        if (system_upgrade_result == 0) {
            if (!isSendFlightControlUpSuc) {
                isSendFlightControlUpSuc = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);
            }
        } else if (system_upgrade_result == 2 || system_upgrade_result == 3 || system_upgrade_result == 4) {
            if (!isSendFlightControlUpFail) {
                isSendFlightControlUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
        }

    };

    /**
     * The command id is converted to bytes and hex only for the log line; it plays no part in
     * handling the frame.
     */
    private void uploadCycleCallbackHandle(int param, GduFrame3 frame) {
        printLog("uploadCycleCallbackHandle() cycleCmd = " + DataUtil.bytes2HexAddPlaceHolder(DataUtil.int2byte(param)));
        boolean isSendFail = false;
        // Frames under three bytes post UPFAILE at once, with no delay, and do not reach
        // FileUploader.
        if ((null == frame) || (null == frame.frameContent) || (frame.frameContent.length < 3)) {
            isSendFail = true;
        }

        if (isSendFail) {
            mHandler.sendEmptyMessage(UPFAILE);
        } else {
            // Longer frames are passed to FileUploader, which reports back through the
            // UploadListener set up in initUploadFile.
            mUploadFileTool.onCallback(frame);
        }
    }

    //云台升级回调
    private void gimbalCycleCallbackHandle(byte cmdId, GduFrame3 frame) {
        // All six gimbal ids share the isSendGimbalUp flags, so once one gimbal component reports
        // a result, progress from the others is dropped until the flags are cleared.
        printLog("gimbalCycleCallbackHandle() compId = " + DataUtil.byte2Hex(cmdId));
        boolean isApply = false;
        if (null != frame && null != frame.frameContent && frame.frameContent.length > 2) {
            isApply = true;
        }

        if (!isApply) {
            mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            return;
        }

        // Status 1 is in progress, 0 with progress 100 is done, and 2 to 4 are failures.
        byte upStatus = frame.frameContent[1];
        byte progress = frame.frameContent[2];
        printLog("gimbalCycleCallbackHandle callback() upStatus = " + upStatus
                + "; progress = " + progress
                + "; isSendGimbalUpSuc = " + isSendGimbalUpSuc
                + "; isSendGimbalUpFail = " + isSendGimbalUpFail);
        boolean isShowPb = (upStatus == 1 && !isSendGimbalUpSuc && !isSendGimbalUpFail);
        printLog("gimbalUpgradeCallback callback() isShowPb = " + isShowPb);
        if (isShowPb) {
            mHandler.obtainMessage(UPGRADE_PROGRESS, (int) progress).sendToTarget();
        }

        // Status 0 with progress under 100 is neither success nor failure, so it changes nothing.
        if (upStatus == 0 && progress == 100 && !isSendGimbalUpSuc) {
            isSendGimbalUpSuc = true;
            // The bound cmdId leaves the bootloader of the same component that reported; only
            // reply code 0 turns into UPGRADE_FINISHED.
            gotoBootLoaderByCmdId(false, cmdId, (isSuccess1, frame1) -> {
                printLog("gotoBootLoaderByCmdId callback() code1 = " + isSuccess1);
                if (isSuccess1 == 0) {
                    mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);
                } else {
                    mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
                }
            });

        } else if (upStatus == 2 || upStatus == 3 || upStatus == 4) { //异常情况
            if (!isSendGimbalUpFail) {
                isSendGimbalUpFail = true;
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }
        }
    }

    /**
     * Sends 0x00 for both arguments, then maps reply code 0 to a delayed finished message and any
     * other code to a delayed failed message.
     */
    private void goOutFCCopBootLoader() {
        printLog("goOutFCCopBootLoader()");
        mGduCommunication.switchFCCopBootLoader((byte) 0x00, (byte) 0x00, (isSuccess, frame) -> {
            printLog("switchBootloader callback() code = " + isSuccess);
            if (isSuccess == 0) {
                mHandler.sendEmptyMessageDelayed(UPGRADE_FINISHED, 1000);
            } else {
                mHandler.sendEmptyMessageDelayed(UPGRADE_FAILED, 1000);
            }

        });
    }

    /**
     * Every log line in this class goes to UpgradeLog2File, not to the listeners.
     */
    private void printLog(String content) {
        UpgradeLog2File.getSingle().saveData(content);
    }

    /**
     * Clears the success and failure flags of all six components; without it, a component that has
     * already reported a result stays silent in a later upgrade.
     */
    public void initFlag() {
        printLog("initFlag()");
        isSendGimbalUpSuc = false;
        isSendCoprocessorUpSuc = false;
        isSendFlightControlUpSuc = false;
        isSendPlatformUpSuc = false;
        isSendBatteryUpSuc = false;
        isSendAdapterRingUpSuc = false;

        isSendGimbalUpFail = false;
        isSendCoprocessorUpFail = false;
        isSendFlightControlUpFail = false;
        isSendPlatformUpFail = false;
        isSendBatteryUpFail = false;
        isSendAdapterRingUpFail = false;
    }

    public void setOnLogCallBack(FirmwareCheckListener onLogCallBackListener) {
        printLog("setOnLogCallBack()");
        this.onLogCallBackListener = onLogCallBackListener;
    }

    /**
     * Starts a multi-file upload; the outcome reaches listeners through FileUploader's listener
     * and the upload cycle callbacks, not through a return value.
     */
    public void upgradeFirmware(String fpgaPath, String basePath,
                                String baseTfPath, String zipPath) {
        mUploadFileTool.startUpload2(fpgaPath, basePath,
                baseTfPath, zipPath, false);

    }

    /**
     * The per-call callback gets the transfer result; device-side progress still arrives through
     * fcUpgradeCallback.
     */
    public void sendUpdateFC(String fc_path, String ds_path, SocketCallBack3 socketCallback) {
        printLog("sendUpdateFC() file1 = " + fc_path + "; file2 = " + ds_path);
        mGduCommunication.sendUpdateFC(fc_path, ds_path, socketCallback);
    }

    public void sendUpdateGimbalById(String path, byte compId, SocketCallBack3 fileTransCallback) {
        printLog("sendUpdateGimbal() file = " + path);
        mGduCommunication.updateGimbalById(fileTransCallback, compId, path);
    }

    /**
     * 让adapter ring 进出bootloader状态
     *
     * @param isEnter true:进入，false:退出
     */
    public void switchAdapterRingBootLoader(boolean isEnter, SocketCallBack3 back) {
        printLog("switchAdapterRingBootLoader() isOpen = " + isEnter);
        // Maps true to 0x01 (enter) and false to 0x00 (exit).
        mGduCommunication.switchAdapterRingBootLoader(isEnter ? (byte) 0x01 : (byte) 0x0, back);
    }

    public void sendUpdateAdapterRing(String path, SocketCallBack3 fileTransCallback) {
        printLog("sendUpdateAdapterRing() file = " + path);
        mGduCommunication.upgradeAdapterRingVersion(path, fileTransCallback);
    }

    /**
     * 切换到指定的电机状态中
     */
    public void gotoBootLoaderByCmdId(boolean isOpen, byte srcCmdId, SocketCallBack3 fileTransCallback) {
        printLog("gotoBootLoaderByCmdId() isOpen = " + isOpen + "; srcCmdId = " + DataUtil.byte2Hex(srcCmdId));
        mGduCommunication.switchGimbalBootLoader(isOpen, srcCmdId, fileTransCallback);
    }

    /**
     * patch 数据封装
     */
    public void sendPatchInfo(String patchPath, String patchMd5,
                              String completeMd5, byte type, SocketCallBack3 fileTransCallback) {
        // Non-empty hashes are lower-cased, so "AB12" becomes "ab12"; empty or null values go
        // through CommonUtils.emptyIfNull unchanged in case. The log line below shows the values
        // as they came in.
        String patchMd5Final = (!CommonUtils.isEmptyString(patchMd5)) ? patchMd5.toLowerCase() : CommonUtils.emptyIfNull(patchMd5);
        String completeMd5Final = (!CommonUtils.isEmptyString(completeMd5)) ? completeMd5.toLowerCase() : CommonUtils.emptyIfNull(completeMd5);
        printLog("sendPatchInfo() patchPath = " + patchPath
                + "; patchMd5 = " + patchMd5
                + "; completeMd5 = " + completeMd5
                + "; type = " + type);
        mGduCommunication.sendPatchInfo(patchPath, patchMd5Final, completeMd5Final, type, fileTransCallback);
    }

    public void sendPowerUpgrade(String path, SocketCallBack3 fileTransCallback) {
        printLog("sendPowerUpgrade() path = " + path);
        mGduCommunication.updateBattery(fileTransCallback, path);
    }

    /**
     * The byte is passed through as given; how entering or leaving is encoded is left to the
     * caller.
     */
    public void switchFCBootLoader(byte enterOrExit, SocketCallBack3 socketCallback) {
        printLog("switchFCBootLoader() num = " + enterOrExit);
        mGduCommunication.switchFCBootLoader(enterOrExit, socketCallback);
    }

    public void switchFCCopBootLoader(byte isOpen, byte value, SocketCallBack3 socketCallback) {
        printLog("switchFCCopBootLoader() isOpen = " + isOpen + "; value = " + value);
        mGduCommunication.switchFCCopBootLoader(isOpen, value, socketCallback);
    }

    public void requestFCUpgrade(byte[] data, SocketCallBack3 socketCallBack) {
        printLog("requestFCUpgrade()");
        mGduCommunication.requestFCUpgrade(data, socketCallBack);
    }

}
