/*
 * Builds the plain-text HTTP/1.0 requests an NTRIP client sends: one for a named mount point with
 * Basic authentication, and one for the caster root with no credentials. Also formats bytes as
 * uppercase hex and supplies one fixed GGA sentence. Each request ends with an empty CRLF line
 * that closes the header block.
 */
package com.evralix.api.ntrip;

import android.util.Base64;

public class NtripUtils {
    public static String buildRequest(String mountPoint, String userName, String password) {
        String request = "GET /" + mountPoint + " HTTP/1.0\r\n";
        request += "User-Agent: NTRIP GNSSInternetRadio/1.4.11\r\n";
        request += "Accept: */*\r\n";
        request += "Connection: close" + "\r\n";
        String authentic = userName + ":" + password;
        // NO_WRAP keeps the encoded credentials on one line, so no line break splits the
        // Authorization header. getBytes uses the platform default charset.
        String encodeUserAndPassWord = Base64.encodeToString(authentic.getBytes(), Base64.NO_WRAP);
        request += "Authorization: " + "Basic" + " " + encodeUserAndPassWord + "\r\n";
        request += "\r\n";
        return request;
    }


    public static String buildDefaultRequest(){
        String request = "GET / HTTP/1.0\r\n";
        request += "User-Agent: NTRIP GNSSInternetRadio/1.4.11\r\n";
        request += "Accept: */*\r\n";
        request += "Connection: close" + "\r\n";
        request += "\r\n";
        return request;
    }


    /**
     * The StringBuffer starts with room for data.length characters and grows to the two characters
     * each byte needs.
     */
    public final static String toHex(byte[] data){
        StringBuffer resultBuf = new StringBuffer(data.length);
        for (int i = 0;  i < data.length;  i++) {
            String appDat = Integer.toHexString(data[i] & 0xff);
            // Pads single-digit values. For example, byte 0x0A gives "a", which becomes "0A",
            // while byte -1 masks to 255 and gives "FF".
            if (appDat.length() < 2){
                resultBuf.append(0);
            }
            resultBuf.append(appDat.toUpperCase());
        }
        return resultBuf.toString();
    }

    public static String getGgaString() {

        // Returns the same constant sentence, ending in CRLF, on every call.
        return "$GNGGA,104555.80,2320.00370,N,11306.60362,E,4,12,0.65,4.3,M,-6.4,M,1.8,0092*78\r\n";

    }
}
