/*
 * Listener for a firmware update: file upload success, failure and progress, plus upgrade
 * progress, success and a failure flag.
 */
package com.evralix.sdk.upgrade;

public interface IFirmwareUpgradeCallback {

    /**
     * 文件上传成功
     */
    void uploadSuccess();

    /**
     * 文件上传失败
     */
    void uploadFaile();

    /**
     * 上传进度
     */
    void progress(float progress);

    //升级进度
    void upgradeProgress(final float progress);

    //升级成功
    void upgradeSucceed();

    //升级失败
    void upgradeFailed(int errorFlag);
}
