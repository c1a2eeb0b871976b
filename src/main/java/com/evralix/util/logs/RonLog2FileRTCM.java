package com.evralix.util.logs;

/**
 * RTCM 数据保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_rtcm.txt
 */
public class RonLog2FileRTCM {
    private static final Log2File sSingle = new Log2File("_rtcm.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
