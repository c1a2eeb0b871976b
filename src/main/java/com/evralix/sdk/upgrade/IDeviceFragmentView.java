package com.evralix.sdk.upgrade;

import com.evralix.drone.FirmwareUpdateBean;

import java.util.List;

/**
 * View callbacks for the firmware upgrade screen.
 */
public interface IDeviceFragmentView {
    /**
     * 获取到可升级固件
     *
     * @param bean 固件类
     */
    @Deprecated
    void showFirmwares(List<FirmwareUpdateBean> bean);

    /**
     * 升级过程中，切换type
     *
     * @param type 升级类型
     */
    void setUpgradeViewChange(int type);

    /**
     * 升级过程中，切换type
     *
     * @param url 升级类型
     */
    void setCurUpgradeType(String url);

    void updateViewProgress(int maxLen, int status, int tag, int progress);

    void onChangeResult(int progress, List<VersionDataBean> bean);

    /**
     * 新的 获取到可升级固件
     *
     * @param firmiwares 固件类
     */
    void onCanUpgradeFirmwares(List<GDUFirmwareInformation> firmiwares);

    void showMsg(int resId);

    void showMsg(String s);

    boolean isResume();
}
