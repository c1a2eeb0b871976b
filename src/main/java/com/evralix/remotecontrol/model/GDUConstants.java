package com.evralix.remotecontrol.model;

/**
 * Wi-Fi media endpoints of the drone; page and delete URLs end in a bare parameter that callers
 * complete with the start position or file name.
 */
public class GDUConstants {
    public static final String WIFI_URL_PIC_PAGE = "http://192.168.1.1/uav.cgi?op=select&type=pic&startPos=";
    public static final String WIFI_PIC_DELETE = "http://192.168.1.1/uav.cgi?op=delete&type=pic&name=";
    public static final String WIFI_VIDEO_DELETE = "http://192.168.1.1/uav.cgi?op=delete&type=video&name=";
    public static final String WIFI_URL_VIDEO_PAGE = "http://192.168.1.1/uav.cgi?op=select&type=video&startPos=";
}
