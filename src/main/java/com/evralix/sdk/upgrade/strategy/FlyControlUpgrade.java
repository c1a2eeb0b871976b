/*
 * Main flight-controller steps, each forwarded to FirmwareUpgradeBiz and skipped when that is
 * null.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

/**
 * 飞控升级策略
 */
public class FlyControlUpgrade implements UpgradeStrategy{
    private FirmwareUpgradeBiz upgradeBiz;

    public FlyControlUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {
        if (upgradeBiz == null)
            return;
        // The request byte is 0x00 whatever isBootLoader holds.
        upgradeBiz.switchFCBootLoader((byte) 0x00, callBack);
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
        // Unlike the patch-style strategies, this request passes the type name along with the
        // target version, and no md5 or path.
        upgradeBiz.sendUpdateFC(targetVersionStr, typeName, callBack);
    }
}
