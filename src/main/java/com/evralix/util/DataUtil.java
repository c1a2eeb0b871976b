package com.evralix.util;

import com.evralix.remotecontrol.usb.ByteConverter;

/**
 * 数据处理工具类
 *
 */
public class DataUtil {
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

    /**
     * 两位十六进制, 用于日志: 0x0A 得到 "0A"
     */
    public static String byte2Hex(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /**
     * 每个字节两位十六进制 (不足两位补 0), 以空格分隔, 用于日志: {0x0A, 0xFF} 得到 "0A FF"
     */
    public static String bytes2HexAddPlaceHolder(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(byte2Hex(b));
        }
        return builder.toString();
    }

    /**
     * 低位在前的 4 字节有符号 int
     */
    public static int byte2IntLowBefore(byte[] bytes, int offset) {
        return ByteUtilsLowBefore.byte2Int(bytes, offset);
    }

    /**
     * 高位在前的 2 字节 short, 与 int2byte 同序
     */
    public static short byte2short(byte[] bytes, int offset) {
        return ByteConverter.readShort(bytes, offset);
    }

    /**
     * 高位在前的 4 字节无符号数 (无人机时间), 与 int2byte 同序
     */
    public static long byteToLong(byte[] bytes, int offset) {
        return ByteConverter.readInt(bytes, offset) & 0xFFFFFFFFL;
    }

    /**
     * 高位在前, 与 int2byte 同序: 0x1234 得到 12 34
     */
    public static byte[] short2byte(short source) {
        return ByteConverter.shortToBytes(source);
    }

    /**
     * 8 个 0/1, 下标 i 为第 i 位 (最低位在前)
     */
    public static byte[] getBit(byte b) {
        return ByteUtils.getBit(b);
    }

    /**
     * getBit 的逆运算: 各位 bits[i] 放到第 i 位
     */
    public static byte bit2Byte(byte[] bits) {
        int value = 0;
        for (int i = 0; i < bits.length; i++) {
            value |= (bits[i] & 1) << i;
        }
        return (byte) value;
    }

    /**
     * 点分版本号转为可比较的整数, 每段占两位十进制: "1.2.3" 得到 10203; 无法解析时返回 0
     */
    public static int formatVersionCode(String version) {
        int code = 0;
        try {
            for (String part : version.split("\\.")) {
                code = code * 100 + Integer.parseInt(part.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return code;
    }

    /**
     * 按数值比较两个字符串: a 大返回 1, 相等返回 0, a 小返回 -1
     */
    public static int compareDoubleStr(String a, String b) {
        return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
    }
}
