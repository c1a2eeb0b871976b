/*
 * Declares static native methods, implemented in native code, that take byte or int pixel arrays
 * together with frame dimensions; the class holds no state of its own.
 */
package com.lib.core;

public class ColorHelper {
    public static native void NV21TOYUV420SP(byte[] src, byte[] dst, int iWidth);

    public static native void NV21TOYUV420P(byte[] src, byte[] dst, int iWidth);

    public static native void YUV420SPTOYUV420P(byte[] yuv420sp, byte[] yuv420p, int iWidth);

    public static native void NV21TOARGB(byte[] data, int[] rgbBuf, int width, int height);

    public static native void FIXGLPIXEL(int[] data, int[] outPIXEL, int width, int height);

    public static native void NV21Transform(byte[] src, byte[]dst, int w, int h, int degree);
}
