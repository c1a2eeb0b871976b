/*
 * Adapter-ring upgrade steps, each forwarded to the shared FirmwareUpgradeBiz and skipped when
 * that is null.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

public class AdapterRingUpgrade implements UpgradeStrategy {
    private FirmwareUpgradeBiz upgradeBiz;

    public AdapterRingUpgrade(FirmwareUpgradeBiz upgradeBiz) {
        this.upgradeBiz = upgradeBiz;
    }

    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {
        if (upgradeBiz == null)
            return;
        // The bootloader switch uses the adapter-ring command with the isBootLoader flag.
        upgradeBiz.switchAdapterRingBootLoader(isBootLoader, callBack);
    }

    @Override
    public void startUpgrade(String targetVersionStr, String typeName, String md5, String filePath, String productNumber) {
        if (upgradeBiz == null)
            return;
        // Every strategy uploads the file the same way: target version, an empty second argument,
        // the file path and the "file" tag.
        upgradeBiz.upgradeFirmware(targetVersionStr, "", filePath, "file");
    }

    @Override
    public void sendUpdate(String targetVersionStr, String typeName, String md5, String filePath, SocketCallBack3 callBack) {
        if (upgradeBiz == null)
            return;
        // As in every strategy, the flags are reset before the update request goes out.
        upgradeBiz.initFlag();
        upgradeBiz.sendUpdateAdapterRing(targetVersionStr, callBack);
    }
}
