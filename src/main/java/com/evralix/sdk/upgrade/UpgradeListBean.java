package com.evralix.sdk.upgrade;

import java.util.List;

/**
 * 可升级产品列表: the upgrade server's listData answer, {code, msg, data: [product, ...]}.
 */
public class UpgradeListBean {
    private int code;
    private List<DataBean> data;

    /**
     * 0 or 200 means success.
     */
    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One product: its number ("Battery_06", "FlightControl", a mount type name ...), whether a
     * version is to be shown, its versions, and for "SmartBattery" one child per battery vendor.
     */
    public static class DataBean {
        private String productNum;
        private int showVersionNum;
        private List<Object> versionList;
        private List<DataBean> childProductList;
        //本地设置: 挂载的当前版本
        private String gimbalVersion;

        public String getProductNum() {
            return productNum;
        }

        public int getShowVersionNum() {
            return showVersionNum;
        }

        public List<Object> getVersionList() {
            return versionList;
        }

        public List<DataBean> getChildProductList() {
            return childProductList;
        }

        public String getGimbalVersion() {
            return gimbalVersion;
        }

        public void setGimbalVersion(String gimbalVersion) {
            this.gimbalVersion = gimbalVersion;
        }
    }
}
