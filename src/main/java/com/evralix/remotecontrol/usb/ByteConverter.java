/*
 * Static helpers for turning primitives into bytes and back, most of them big-endian (most
 * significant byte first), plus helpers that spread bytes into one-per-bit arrays. readFloat reads
 * little-endian, and intToBits and floatToBytes follow whatever byte order
 * ByteUtilsLowBefore.int2byte uses. Reads check no bounds, so an offset closer than the value's
 * width to the array's end throws ArrayIndexOutOfBoundsException.
 */
package com.evralix.remotecontrol.usb;

import com.evralix.util.ByteUtilsLowBefore;

import java.util.List;

public class ByteConverter {
    public static void appendBytes(List<Byte> buffer, byte[] source) {
        for (int i = 0; i < source.length; i++) {
            buffer.add(source[i]);
        }
    }

    /**
     * Masking with 0xFF undoes sign extension, since byte 0xFF widens to -1; for example
     * {0x00,0x00,0x01,0x02} gives 258.
     */
    public static int readInt(byte[] buffer, int offset) {
        int startPos = offset;
        int data = 0;
        data |= (0x000000FF & ((int) buffer[startPos++])) << 24;
        data |= (0x000000FF & ((int) buffer[startPos++])) << 16;
        data |= (0x000000FF & ((int) buffer[startPos++])) << 8;
        data |= (0x000000FF & ((int) buffer[startPos++]));
        return data;
    }

    public static long readLong(byte[] b, int offset) {
        int startPos = offset;
        long data = 0;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 56;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 48;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 40;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 32;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 24;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 16;
        data |= (0x00000000000000FF & ((long) b[startPos++])) << 8;
        data |= (0x00000000000000FF & ((long) b[startPos++]));
        return data;
    }

    /**
     * Inverse of readInt: 258 gives {0x00,0x00,0x01,0x02}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bigEndian = new byte[4];
        int v = value;
        for (int i = 0; i < 4; ++i) {
            bigEndian[i] = (byte) ((v >> ((3 - i) * 8)) & 0xFF);
        }
        return bigEndian;
    }

    /**
     * The shift keeps the sign bits of negative values, and the mask keeps only the low byte, so
     * -1 gives eight 0xFF bytes.
     */
    public static byte[] longToBytes(long value) {
        byte[] bigEndian = new byte[8];
        long v = value;
        for (int i = 0; i < 8; ++i) {
            bigEndian[i] = (byte) (v >> ((7 - i) * 8) & 0xFF);
        }
        return bigEndian;
    }

    public static byte[] shortToBytes(short value) {
        byte[] bigEndian = new byte[2];
        // Masked to 16 bits first, so -2 becomes 0xFFFE and gives {0xFF,0xFE}.
        int v = ((int) value) & 0xFFFF;
        for (int i = 0; i < 2; ++i) {
            bigEndian[i] = (byte) ((v >> ((1 - i) * 8)) & 0xFF);
        }
        return bigEndian;
    }

    /**
     * The compound |= narrows to short, so {0xFF,0xFE} yields -2, not 65534.
     */
    public static short readShort(byte[] buffer, int offset) {
        int startPos = offset;
        short data = 0;
        data |= (0x00FF & ((int) buffer[startPos++])) << 8;
        data |= (0x00FF & ((int) buffer[startPos++]));
        return data;
    }

    /**
     * Uses the platform default charset and adds one zero byte at the end, since new arrays start
     * zeroed: "AB" gives {0x41,0x42,0}, and "" gives {0}.
     */
    public static byte[] stringToBytes(String value) {
        byte[] valueBytes = value.getBytes();
        byte[] buffer = new byte[valueBytes.length + 1];
        System.arraycopy(valueBytes, 0, buffer, 0, valueBytes.length);
        return buffer;
    }

    /**
     * Index 0 holds the least significant bit: 0x05 gives {1,0,1,0,0,0,0,0}.
     */
    public static byte[] byteToBits(byte b) {
        byte[] bits = new byte[8];
        bits[0] = (byte) (((b & 0x01) == 0x01) ? 1 : 0);
        bits[1] = (byte) (((b & 0x02) == 0x02) ? 1 : 0);
        bits[2] = (byte) (((b & 0x04) == 0x04) ? 1 : 0);
        bits[3] = (byte) (((b & 0x08) == 0x08) ? 1 : 0);
        bits[4] = (byte) (((b & 0x10) == 0x10) ? 1 : 0);
        bits[5] = (byte) (((b & 0x20) == 0x20) ? 1 : 0);
        bits[6] = (byte) (((b & 0x40) == 0x40) ? 1 : 0);
        bits[7] = (byte) (((b & 0x80) == 0x80) ? 1 : 0);
        return bits;
    }

    /**
     * Byte k of int2byte's output fills bits[8k] to bits[8k+7], least significant bit first.
     */
    public static byte[] intToBits(int i) {
        byte[] bits = new byte[32];
        byte[] buffer = ByteUtilsLowBefore.int2byte(i);
        for (int k = 0; k < buffer.length; k++) {
            bits[0 + 8 * k] = (byte) (((buffer[k] & 0x01) == 0x01) ? 1 : 0);
            bits[1 + 8 * k] = (byte) (((buffer[k] & 0x02) == 0x02) ? 1 : 0);
            bits[2 + 8 * k] = (byte) (((buffer[k] & 0x04) == 0x04) ? 1 : 0);
            bits[3 + 8 * k] = (byte) (((buffer[k] & 0x08) == 0x08) ? 1 : 0);
            bits[4 + 8 * k] = (byte) (((buffer[k] & 0x10) == 0x10) ? 1 : 0);
            bits[5 + 8 * k] = (byte) (((buffer[k] & 0x20) == 0x20) ? 1 : 0);
            bits[6 + 8 * k] = (byte) (((buffer[k] & 0x40) == 0x40) ? 1 : 0);
            bits[7 + 8 * k] = (byte) (((buffer[k] & 0x80) == 0x80) ? 1 : 0);
        }
        return bits;
    }

    /**
     * Little-endian, unlike readInt: {0x00,0x00,0x80,0x3F} gives 0x3F800000, which is 1.0f.
     */
    public static float readFloat(byte[] buffer, int offset) {
        int value = 0;
        value = (0xff & buffer[offset + 0]) | value;
        value = (0xff & buffer[offset + 1]) << 8 | value;
        value = (0xff & buffer[offset + 2]) << 16 | value;
        value = (0xff & buffer[offset + 3]) << 24 | value;

        return Float.intBitsToFloat(value);
    }

    /**
     * The IEEE bit pattern goes out in int2byte's byte order, not in intToBytes' big-endian order.
     */
    public static byte[] floatToBytes(float value) {
        int b = Float.floatToIntBits(value);
        return ByteUtilsLowBefore.int2byte(b);
    }
}
