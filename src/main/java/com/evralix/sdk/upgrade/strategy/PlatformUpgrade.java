/*
 * Platform steps: the firmware file is uploaded, and the update request is patch info with type
 * byte 1.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

/**
 * 平台升级策略
 */
public class PlatformUpgrade implements UpgradeStrategy{
    private FirmwareUpgradeBiz upgradeBiz;

    public PlatformUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

    /**
     * Empty, so no bootloader command is sent for the platform.
     */
    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {

    }

    @Override
    public void startUpgrade(String targetVersionStr, String typeName, String md5, String filePath, String productNumber) {
        if (upgradeBiz == null)
            return;
        upgradeBiz.upgradeFirmware(targetVersionStr, "", filePath, "file");
    }

    @Override
    public void sendUpdate(String targetVersionStr, String typeName, String md5, String filePath, SocketCallBack3 callBack) {
        if (upgradeBiz == null)
            return;
        upgradeBiz.initFlag();
        // The patch info carries the target version, md5 and file path with type byte 1.
        upgradeBiz.sendPatchInfo(targetVersionStr, md5, filePath, (byte)1, callBack);
    }
}
