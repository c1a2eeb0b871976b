/*
 * Flight-controller coprocessor steps. The update request is a byte buffer built from the target
 * version, and the bootloader switch is a two-byte command.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.upgrade.FirmwareUpgradeBiz;

/**
 * 飞控协处理器升级策略
 */
public class CoprocessorUpgrade implements UpgradeStrategy{
    private FirmwareUpgradeBiz upgradeBiz;

    public CoprocessorUpgrade(FirmwareUpgradeBiz upgradeBiz){
        this.upgradeBiz = upgradeBiz;
    }

    @Override
    public void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack) {
        // true becomes 0x01 and false 0x00 in the first byte; the second byte is always 0x00.
        upgradeBiz.switchFCCopBootLoader(isBootLoader ? (byte) 0x01 : (byte)0x00, (byte)0x00, callBack);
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
        // 请求内容：类型、名称长度、名称字节
        byte[] content = new byte[128];
        int offset = 0;
        byte pType = 0x01;
        content[offset++] = pType;
        // For "1.2.3" the buffer starts 0x01, 0x05, then the five text bytes. The rest of the 128
        // bytes stay zero and are sent as well.
        content[offset++] = (byte) targetVersionStr.getBytes().length;
        System.arraycopy(targetVersionStr.getBytes(), 0, content, offset, targetVersionStr.getBytes().length);
        upgradeBiz.requestFCUpgrade(content, callBack);
    }
}
