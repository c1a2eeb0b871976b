/*
 * Picture-transmission steps: the firmware file is uploaded and then sent as patch info with type
 * byte 2.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

public class PictureTranslateUpgrade implements UpgradeStrategy{
    private FirmwareUpgradeBiz upgradeBiz;

    public PictureTranslateUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {
        // Only the null check runs; no bootloader command is sent for this type.
        if (upgradeBiz == null)
            return;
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
        // The patch info carries the target version, md5 and file path with type byte 2.
        upgradeBiz.sendPatchInfo(targetVersionStr, md5, filePath, (byte)2, callBack);
    }
}
