package com.evralix.gdudecoder;

/**
 * 图传数据回调: every received frame, and the stream's parameter sets when they arrive or change.
 * Both are called on the image socket's receive thread.
 */
public interface OnDecoderListener {

    /**
     * @param data one access unit, every NAL behind a 00 00 00 01 start code
     */
    void onH264Got(byte[] data, int size);

    /**
     * @param sps SPS with its 00 00 00 01 start code
     * @param pps PPS with its 00 00 00 01 start code
     */
    void onSpsPpsGot(byte[] sps, byte[] pps);
}
