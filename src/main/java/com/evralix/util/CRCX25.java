package com.evralix.util;

/**
 * CRC-16/X-25 校验 (反射多项式 0x8408, 初值 0xFFFF, 结果异或 0xFFFF)
 */
public class CRCX25 {

    /**
     * 计算 buf[start] 到 buf[endExclusive - 1] 的校验值, 结果为 16 位; "123456789" 得到 0x906E
     */
    public static int crc_calculate(byte[] buf, int start, int endExclusive) {
        int crc = 0xFFFF;
        for (int i = start; i < endExclusive; i++) {
            crc ^= buf[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc ^ 0xFFFF;
    }
}
