/*
 * One class serves every gimbal key: the registry builds one per key with its own cmdId, and that
 * byte goes with both the bootloader switch and the update request.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

public class GimbalUpgrade implements UpgradeStrategy {
    private FirmwareUpgradeBiz upgradeBiz;
    /**
     * Set once at construction and passed unchanged to both device commands.
     */
    private byte cmdId;

    public GimbalUpgrade(FirmwareUpgradeBiz upgradeBiz, byte cmdId) {
        this.upgradeBiz = upgradeBiz;
        this.cmdId = cmdId;
    }

    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {
        if (upgradeBiz == null)
            return;
        // isBootLoader is passed through, so the same call handles both entering and leaving.
        upgradeBiz.gotoBootLoaderByCmdId(isBootLoader, cmdId, callBack);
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
        // Only the version and cmdId go out; md5 and filePath are not used here.
        upgradeBiz.sendUpdateGimbalById(targetVersionStr, cmdId, callBack);
    }
}
