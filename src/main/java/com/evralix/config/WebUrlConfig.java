/*
 * Holds the web server base addresses, the update request paths and the upgrade query parameter
 * keys as static values; only BASEURL is read through a getter.
 */
package com.evralix.config;

/**
 * 描述：Web项目相关的环境变量配置<br>
 */

public class WebUrlConfig {

    /**
     * Public and volatile, so any thread can replace the base address at run time and later calls
     * to getBaseUrl see the new value.
     */
    public static volatile String BASEURL = "http://203.0.113.1:86/";
    public static volatile String  qiNiuBaseUrl ="http://media.example/";

    static public final byte Code_Success = 0;

    /**
     * 返回BASEURL
     */
    public static String getBaseUrl() {
        return BASEURL;
    }

    /**
     * Starts with a slash, unlike the two upgrade paths below, while BASEURL already ends in one.
     */
    public static final String UpdateVersion = "/api/other/file_update";


    public static final String project = "project";
    public static final String type = "type";
    public static final String sub_type = "sub_type";
    public static final String version = "version";

    /**
     * Versions
     */
    public static final String GET_UPGRADE_LIST_DATA = "upgrade/product/listData";
    public static final String GET_DOWNLOAD_URL = "upgrade/patch/getDownloadUrl";

}
