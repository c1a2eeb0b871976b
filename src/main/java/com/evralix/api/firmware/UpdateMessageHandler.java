/*
 * Applies the updater's Message codes on the thread owning its Handler: 1 and 21 finish the
 * update, 22 starts the AP12 upgrade, 2 converts percent progress, 100 shows a toast, and 9997 to
 * 9999 carry check results. Returning false lets Handler run its own handleMessage afterwards.
 */
package com.evralix.api.firmware;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.evralix.config.GlobalConfig;
import com.evralix.drone.FirmwareType;

class UpdateMessageHandler implements Handler.Callback {
    final FirmwareUpdater2 updater;

    UpdateMessageHandler(FirmwareUpdater2 updater) {
        this.updater = updater;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 21: // 遥控器固件刷写完成
            case 1: // 上传成功
                // 5 equals STATE_COMPLETE; compute stick firmware also needs startUpgrade after
                // onFinish.
                updater.state = 5;
                if (updater.callback != null) updater.callback.onFinish();
                if (updater.firmwareType == FirmwareType.COMPUTE_STICK_FIRMWARE.getKey())
                    updater.downloader.startUpgrade(updater.firmwareType);
                break;
            case 22: //AP12固件升级
                updater.downloader.upgrade(updater.firmwarePath, new UpgradeProgressListener(this));
                break;
            case 2:
                // obj must be a Float, as reportProgress and UpgradeProgressListener post.
                float changed = (float) msg.obj;
                updater.onDownloadProgress(changed);
                break;
            case 100:
                String text = "升级状态 " + msg.arg1 + " 进度 " + msg.arg2;
                Toast.makeText(updater.activity, text, Toast.LENGTH_SHORT).show();
                break;
            case 9997:
                // Any check-finished message, whatever its Boolean, stops the timer and reports
                // 19; 9998 reports 19 only when false.
                updater.stopSpeedTimer();
                if (updater.callback != null) {
                    updater.callback.onError(19);
                }
                break;
            case 9998:
                if (!(Boolean) msg.obj)
                    if (updater.callback != null) {
                        updater.callback.onError(19);
                    }
                break;
            case 9999:
                if (GlobalConfig.DEBUG) {
                    if (updater.debugLog == null) updater.debugLog = new StringBuffer();
                    updater.debugLog.append(msg.obj.toString()).append("\n");
                }
                break;
            default:
                break;
        }
        return false;
    }
}
