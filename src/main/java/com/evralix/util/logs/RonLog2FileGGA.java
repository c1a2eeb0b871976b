package com.evralix.util.logs;

/**
 * 网络 RTK 的 GGA 日志保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_gga.txt
 */
public class RonLog2FileGGA {
    private static final Log2File sSingle = new Log2File("_gga.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
