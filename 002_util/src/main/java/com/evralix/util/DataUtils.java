package com.evralix.util;

/**
 * 数据处理工具类
 *
 */
public class DataUtils {
    /**
     * 将int转为byte数组
     *
     * @param source 原始int数据
     * @return 转换后的byte数组
     */
    public static byte[] int2byte(int source) {
        byte[] bytes = new byte[4];
        // The mask keeps the low 32 bits, so -1 gives four 0xFF bytes.
        long _source = source & 0x00000000ffffffffL;
        int idx = 0;
        // Big-endian, high byte first: 0x12345678 becomes 12 34 56 78.
        bytes[idx++] = (byte) ((_source >> 24) & 0x00000000000000ffL);
        bytes[idx++] = (byte) ((_source >> 16) & 0x00000000000000ffL);
        bytes[idx++] = (byte) ((_source >> 8) & 0x00000000000000ffL);
        bytes[idx++] = (byte) ((_source >> 0) & 0x00000000000000ffL);
        return bytes;
    }
}
