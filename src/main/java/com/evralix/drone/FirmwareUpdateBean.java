package com.evralix.drone;

import java.util.List;

/**
 * 固件升级信息: the "data" of the firmware server's reply (Gson, so the first six field names are
 * the JSON names), plus what the app fills in locally.
 */
public class FirmwareUpdateBean {
    //服务器版本号
    private String version;
    //固件MD5
    private String md5;
    //下载地址
    private String download_file;
    //更新日志, 中文<br>English
    private String version_log;
    //可升级的版本列表
    private List<FirmwareUpdateBean> update_array;
    //"1" = 新版本
    private String flag;
    //文件大小
    private int size;
    //FirmwareType key
    private int type;
    //PlanType key
    private int planType;
    //当前版本
    private String curVersion;
    //服务器原始版本号
    private String rawVersion;
    //固件名称
    private String typeName;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public String getDownload_file() {
        return download_file;
    }

    public String getVersion_log() {
        return version_log;
    }

    public List<FirmwareUpdateBean> getUpdate_array() {
        return update_array;
    }

    public String getFlag() {
        return flag;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public void setRawVersion(String rawVersion) {
        this.rawVersion = rawVersion;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
