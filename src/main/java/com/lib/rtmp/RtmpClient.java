/*
 * Java bindings to the native "rtmp" library, loaded at class initialization; open returns a
 * handle that the other calls take, and callers treat 0 as failure.
 */
package com.lib.rtmp;

public class RtmpClient {

    //java调用so库 需要加载
    static {
        System.loadLibrary("rtmp");
    }

    public RtmpClient(){    }

    public native long open(String url, boolean isPublishMode);

    public native int read(long rtmpPointer, byte[] data, int offset,
            int size);

    public native int write(long rtmpPointer, byte[] data, int size,
            int type, int ts);

    public native int close(long rtmpPointer);

    public native String getIpAddr(long rtmpPointer);
}
