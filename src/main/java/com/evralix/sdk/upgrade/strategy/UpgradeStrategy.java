/*
 * Declares the steps of one firmware upgrade; the three default methods forward to the abstract
 * ones by argument position, so an implementer need only write those.
 */
package com.evralix.sdk.upgrade.strategy;

import com.evralix.gdusocket.SocketCallBack3;

/**
 * 升级策略
 */
public interface UpgradeStrategy {
    /**
     * The shared steps of one firmware upgrade; some strategies leave steps empty.
     */
    void switchBootLoader(boolean isBootLoader, SocketCallBack3 callBack);

    void startUpgrade(String targetVersionStr, String typeName, String md5, String filePath, String productNumber);

    void sendUpdate(String targetVersionStr, String typeName, String md5, String filePath, SocketCallBack3 callBack);

    /**
     * Forwards localPath into startUpgrade's targetVersionStr slot.
     */
    default void uploadFile(String localPath, String typeName, String md5, String filePath, String productNumber) { startUpgrade(localPath, typeName, md5, filePath, productNumber); }

    /**
     * Forwards by position, so filePath arrives as targetVersionStr and completeMd5 as filePath.
     */
    default void sendUpgradeCmd(String filePath, String typeName, String md5, String completeMd5, SocketCallBack3 callBack) { sendUpdate(filePath, typeName, md5, completeMd5, callBack); }

    /**
     * Same as switchBootLoader; only the name's case differs.
     */
    default void switchBootloader(boolean isBootLoader, SocketCallBack3 callBack) { switchBootLoader(isBootLoader, callBack); }
}
