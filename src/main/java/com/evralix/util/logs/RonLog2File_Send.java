package com.evralix.util.logs;

/**
 * 发送的指令日志保存到文件, 写到 GduConfig.BaseDirectory/LOG/<时间>_send.txt
 */
public class RonLog2File_Send {
    private static final Log2File sSingle = new Log2File("_send.txt");

    public static Log2File getSingle() {
        return sSingle;
    }
}
