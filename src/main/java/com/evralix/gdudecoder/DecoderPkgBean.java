package com.evralix.gdudecoder;

/**
 * 解码数据包: one video frame queued for the decoder or the MP4 writer.
 */
public class DecoderPkgBean {
    public byte[] data;
    /** count of valid bytes in data */
    public int position;
    /** key frame */
    public boolean isI;
}
