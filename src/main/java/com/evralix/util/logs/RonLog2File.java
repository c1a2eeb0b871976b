package com.evralix.util.logs;

/**
 * 通用日志保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_log.txt
 */
public class RonLog2File {
    private static final Log2File sSingle = new Log2File("_log.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
