/*
 * Camera steps: the firmware file is uploaded through FirmwareUpgradeBiz.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

/**
 * 相机固件升级
 */
public class CameraUpgrade implements UpgradeStrategy{
    private  FirmwareUpgradeBiz upgradeBiz;

    public CameraUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {
        // Only the null check runs; no bootloader command is sent for the camera.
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
        // Resets the upgrade flags only; no update request follows for this type.
        upgradeBiz.initFlag();
    }
}
