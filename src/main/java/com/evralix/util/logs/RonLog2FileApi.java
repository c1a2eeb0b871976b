package com.evralix.util.logs;

/**
 * API 调用日志保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_api.txt
 */
public class RonLog2FileApi {
    private static final Log2File sSingle = new Log2File("_api.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
