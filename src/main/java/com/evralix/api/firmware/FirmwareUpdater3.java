/*
 * Drives firmware upgrades through one FirmwareUpgrader. startDownload fetches a package into the
 * upgrade directory under a name built by FirmwareUtils. prepareFirmware sends setImgSet over
 * GduCommunication3 and, inside that command's callback, starts the transfer that matches the
 * firmware type. startUpgrade then dispatches the upgrade itself. The check and upload listeners
 * are handed straight to the upgrader, and remote-controller packages take their own path through
 * upgrade.
 */
package com.evralix.api.firmware;

import android.content.Context;

import java.io.File;

import com.evralix.drone.FirmwareType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack;
import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.yolanda.nohttp.download.DownloadListener;

public class FirmwareUpdater3 {

    /**
     * Loopback URLs come in two families, one on the default HTTP port and one on port 7068; the
     * private prepareFirmware builds its transfer URLs only from the 7068 variants.
     */
    private final String localUrlBase = "http://127.0.0.1/uav.cgi?fileName=";
    private final String serverUrlBase = "http://127.0.0.1:7068/uav.cgi?fileName=";
    private final String localGimbalFileUrl = "http://127.0.0.1/uav.cgi?fileName=GDUSMB.bin";
    private final String gimbalFileUrl = "http://127.0.0.1:7068/uav.cgi?fileName=GDUSMB.bin";
    private final String localBatteryFileUrl = "http://127.0.0.1/uav.cgi?fileName=battery.hex";
    private final String batteryFileUrl = "http://127.0.0.1:7068/uav.cgi?fileName=battery.hex";
    private final String localOtaUrl = "http://127.0.0.1/uav.cgi?fileName=";
    private final String serverOtaUrl = "http://127.0.0.1:7068/uav.cgi?fileName=";
    private final String localAp12Url = "http://127.0.0.1/uav.cgi?fileName=";
    private final String serverAp12Url = "http://127.0.0.1:7068/uav.cgi?fileName=";

    /**
     * Built once in the constructor; every public method ends in a call on this instance, so
     * download, transfer and upgrade state all live in it.
     */
    private final FirmwareUpgrader downloader;


    private GduCommunication3 communication;
    /**
     * Holds only the bare file name from FirmwareUtils.getFileName, not a full path, and is
     * overwritten on each startDownload.
     */
    private String filePath;

    public FirmwareUpdater3(Context context, GduCommunication3 communication) {

        downloader = new FirmwareUpgrader(context, communication);

        this.communication = communication;




    }


    /**
     * The package is saved in the directory for the current plan type under a name derived from
     * type and version, e.g. FLY_FIRMWARE with version "1.2" becomes "GDUUpdate_1.2.tar.gz".
     */
    public void startDownload(byte type, String version, String url, DownloadListener listener) {

        filePath = FirmwareUtils.getFileName(type, version);

        downloader.downloadFile(FirmwareUtils.getUpgradeDir(), filePath, url, listener);

    }

    public void cancelDownload(){
        downloader.cancelDownload();
    }

    /**
     * 设置升级包检测结果监听
     */
    public void setCheckListener(FirmwareCheckListener checkListener) {
        if (downloader != null) {
            downloader.setStatusListener(checkListener);
        }
    }

    /**
     * The transfer starts only inside the setImgSet callback, so it begins after the device
     * answers that command; the status byte and frame are not examined, so any reply triggers it.
     */
    private void prepareFirmware(byte type, String filePath, String fileName) {
        communication.setImgSet((byte) 1, (byte) 6, new SocketCallBack() {
            @Override
            public void callBack(byte status, GduFrame frame) {

                // For FLY_FIRMWARE with fileName "1.2" the URL is serverUrlBase +
                // "GDUUpdate_1.2.tar.gz", matching the name startDownload used.
                // COMPUTE_STICK_FIRMWARE takes its name from the local file instead. Gimbal and
                // battery types use fixed URLs, so fileName does not affect them, and types
                // without a case here start nothing.
                switch (FirmwareType.get(type)){
                    case FLY_FIRMWARE:
                        downloader.startUpdateAsync(serverUrlBase+"GDUUpdate_"+ fileName +".tar.gz", filePath, type);
                        break;
                    case GIMBAL_4K_FIRMWARE:
                    case GIMBAL_4KC_FIRMWARE:
                    case GIMBAL_10X_FIRMWARE:
                    case GIMBAL_30X_FIRMWARE:
                    case GIMBAL_GTIR800_FIRMWARE:
                        downloader.startUsbUpdateFlow(gimbalFileUrl, filePath, type);
                        break;
                    case BATTER_FIRMWARE:
                        downloader.startUsbUpdateFlow(batteryFileUrl, filePath, type);
                        break;
                    case OTA_FIRMWARE:
                        downloader.startUpdateAsync(serverOtaUrl+ fileName + ".des3", filePath, type);
                        break;
                    case AP12_FIRMWARE:
                        downloader.startUpdateAsync(serverAp12Url+"battery.hex", filePath, type);
                        break;
                    case SAGA_RCA_FIRMWARE:
                        downloader.startUsbUpdateFlow(batteryFileUrl, filePath, type);
                        break;
                    case COMPUTE_STICK_FIRMWARE:
                        downloader.startUpdateAsync(serverUrlBase + new File(filePath).getName(), filePath, type);
                        break;
                }
            }
        });

    }

    /**
     * 升级前准备，包括需要到板子的文件准备 和 所需命令的发送
     *
     * @param filePath 升级固件本地路径
     * @param type     升级类型
     * @param ver      新版本号
     */
    public void prepareFirmware(String filePath, String ver, byte type) {
        // The third argument of the private overload is the version for flight, relay, OTA, AP12
        // and compute-stick packages, and a fixed file name for gimbal and battery packages. Types
        // without a case here, such as GIMBAL_4Ka_FIRMWARE, send no command at all.
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
            case SAGA_RCA_FIRMWARE:
            case OTA_FIRMWARE:
            case AP12_FIRMWARE:
            case COMPUTE_STICK_FIRMWARE:
                prepareFirmware(type, filePath, ver);
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
                prepareFirmware(type, filePath, "GDUSMB.bin");
                break;
            case BATTER_FIRMWARE:
                prepareFirmware(type, filePath, "battery.hex");
                break;

        }
    }

    /**
     * 取消升级
     */
    public void stopUpgrade() {
        // Cancels by putting the upgrader back into its idle state.
        downloader.onIdle();
    }

    /**
     * 开始升级
     *
     * @param type 升级的目标设备 {@link FirmwareType }
     */
    public void startUpgrade(byte type) {
        // Should follow prepareFirmware for the same type, because the upgrader dispatches on the
        // type alone.
        downloader.dispatchUpdate(type);
    }

    /**
     * 摇杆固件升级
     */
    public void upgrade(String path, FwUpgradeProgressListener callback) {
        // Remote-controller firmware skips the download, prepare and dispatch path and reports
        // through its own FwUpgradeProgressListener.
        downloader.startRcUpgrade(path, callback);
    }

    /**
     * 设置升级进度监听
     *
     * @param listener {@link UploadListener}
     */
    public void setUploadListener(UploadListener listener) {
        downloader.setUpgradeListener(listener);
    }
}
