package com.evralix.util.logs;

/**
 * 第二路 RTCM 数据保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_rtcm1.txt
 */
public class RonLog2FileRTCM1 {
    private static final Log2File sSingle = new Log2File("_rtcm1.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
