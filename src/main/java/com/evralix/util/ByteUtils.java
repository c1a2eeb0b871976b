package com.evralix.util;

import com.evralix.remotecontrol.usb.ByteConverter;

/**
 * 位操作工具类
 */
public class ByteUtils {

    /**
     * 取 value 从第 start 位 (最低位为第 0 位) 起的 len 位, 例如 getBits(0xB4, 4, 4) 得到 0xB
     */
    public static int getBits(int value, int start, int len) {
        return (value >>> start) & ((1 << len) - 1);
    }

    /**
     * 8 个 0/1, 下标 i 为第 i 位 (最低位在前)
     */
    public static byte[] getBit(byte b) {
        return ByteConverter.byteToBits(b);
    }
}
