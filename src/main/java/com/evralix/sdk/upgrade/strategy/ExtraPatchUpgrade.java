/*
 * Patch-style steps: the update request sends patch info with type byte 3, plus the version, md5
 * and file path.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

public class ExtraPatchUpgrade implements UpgradeStrategy {
    private FirmwareUpgradeBiz upgradeBiz;

    public ExtraPatchUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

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
        // PlatformUpgrade and PictureTranslateUpgrade make the same call with type bytes 1 and 2.
        upgradeBiz.sendPatchInfo(targetVersionStr, md5, filePath, (byte)3, callBack);
    }
}
