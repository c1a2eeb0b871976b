package com.evralix.api.listener;

/**
 * Receives the H.264 stream; a decoder needs the SPS and PPS parameter sets before it can decode
 * frames.
 */
public interface OnGetH264CallBack {

    /**
     * get SPS and PPS
     *
     * @param sps
     * @param pps
     */
    void onGetSpsPps(byte[] sps, byte[] pps);

    /**
     * on get H.264 stream.
     *
     * @param data
     * @param size
     */
    void onGetH264(byte[] data, int size);

}
