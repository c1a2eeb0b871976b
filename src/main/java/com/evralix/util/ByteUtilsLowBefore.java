package com.evralix.util;

/**
 * 字节转换工具类, 低位在前 (little-endian), 与协议的字节序相同
 */
public class ByteUtilsLowBefore {

    /**
     * 2 字节: 01 80 得到 (short) 0x8001
     */
    public static short byte2short(byte[] b, int offset) {
        return (short) ((b[offset] & 0xFF) | (b[offset + 1] << 8));
    }

    /**
     * 2 字节无符号, 0 到 65535
     */
    public static int byte2UnsignedShort(byte[] b, int offset) {
        return getUshort(byte2short(b, offset));
    }

    /**
     * 4 字节有符号 int
     */
    public static int byte2Int(byte[] b, int offset) {
        return (b[offset] & 0xFF)
                | (b[offset + 1] & 0xFF) << 8
                | (b[offset + 2] & 0xFF) << 16
                | (b[offset + 3] & 0xFF) << 24;
    }

    /**
     * 8 字节 long
     */
    public static long byte2long(byte[] b, int offset) {
        return (byte2Int(b, offset) & 0xFFFFFFFFL) | ((long) byte2Int(b, offset + 4) << 32);
    }

    public static short byte2UnsignedByte(byte b) {
        return (short) (b & 0xFF);
    }

    public static int getUshort(short s) {
        return s & 0xFFFF;
    }

    /**
     * 0x1234 得到 34 12
     */
    public static byte[] short2byte(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /**
     * 0x12345678 得到 78 56 34 12
     */
    public static byte[] int2byte(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }
}
