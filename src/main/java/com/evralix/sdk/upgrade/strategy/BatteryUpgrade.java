/*
 * Battery upgrade steps; the registry builds a separate instance for each of the three battery
 * keys.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

public class BatteryUpgrade implements UpgradeStrategy {
    private FirmwareUpgradeBiz upgradeBiz;

    public BatteryUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

    /**
     * Empty, so no bootloader command goes out and the callback is not called for this type.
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
        // The power-upgrade request carries only the target version; typeName, md5 and filePath
        // are not passed on.
        upgradeBiz.initFlag();
        upgradeBiz.sendPowerUpgrade(targetVersionStr, callBack);
    }
}
