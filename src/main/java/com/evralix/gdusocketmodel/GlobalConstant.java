/*
 * Status codes shared as constants: byte values 0 to 6 for operation results, plus a separate
 * short value for an unknown error.
 */
package com.evralix.gdusocketmodel;

public class GlobalConstant {
    public static final byte OK               = 0;
    public static final byte TIME_OUT         = 1;
    public static final byte STOROAGE_FULL    = 2;
    public static final byte REC_ING          = 3;
    public static final byte NOT_OPENED_CAMERA= 4;//未开启相机预览或未连接摄像机
    public static final byte NOT_REC          = 5;
    public static final byte DOING            = 6;


    /**
     * Typed short rather than byte, so 0xff stays 255 here; cast to byte it would become -1.
     */
    public static final short UNKNOWN_ERROR             = (short) 0xff;
}
