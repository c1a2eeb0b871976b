package com.evralix.util.logs;

/**
 * 收到的状态日志保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_receiver.txt
 */
public class RonLog2File_receiver {
    private static final Log2File sSingle = new Log2File("_receiver.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
