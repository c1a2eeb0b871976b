package com.evralix.api.Util;

/**
 * Fixed-width text for one byte of a serial number.
 */
public class ByteFormatter {

    /**
     * Unsigned decimal, at least two digits: 7 gives "07", 0xFF gives "255".
     */
    public static String format(byte b) {
        return String.format("%02d", b & 0xFF);
    }
}
