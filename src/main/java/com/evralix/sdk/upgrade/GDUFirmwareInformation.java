package com.evralix.sdk.upgrade;

/**
 * 云端固件升级信息: the data of the upgrade server's getDownloadUrl answer; type is set locally
 * to the upgrade type key ("flyControl", "Battery_06", ...).
 */
public class GDUFirmwareInformation {
    private String type;
    private String newVersionName;
    private int newVersionNum;
    private String newVersionMd5;
    private String versionDownloadUrl;
    private String patchDownloadUrl;
    private boolean forceUpgrade;
    private String remark;
    private String remarkEn;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public int getNewVersionNum() {
        return newVersionNum;
    }

    public String getNewVersionMd5() {
        return newVersionMd5;
    }

    public String getVersionDownloadUrl() {
        return versionDownloadUrl;
    }

    public String getPatchDownloadUrl() {
        return patchDownloadUrl;
    }

    public boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemarkEn() {
        return remarkEn;
    }
}
