package com.evralix.gdudecoder;

import com.evralix.gdusocket.GduCommunication3;
import com.evralix.sdk.codec.GduDecoder;

/**
 * 图传解码管理: owns the decoder of the live picture for the link it was built on; GduDroneApi
 * pauses, resumes and stops it with the app and the link.
 */
public class GduMultipleDecoder {

    private GduCommunication3 communication;
    private GduDecoder decoder;
    private byte[] sha1Values;

    public GduMultipleDecoder(GduCommunication3 communication) {
        this.communication = communication;
        this.decoder = new GduDecoder();
    }

    public void setSha1Values(byte[] sha1Values) {
        this.sha1Values = sha1Values;
    }

    public void onResume() {
        decoder.onResume();
    }

    public void onPause() {
        decoder.onPause();
    }

    /**
     * 链路断开或Surface销毁时停止解码
     */
    public void stopDecoder() {
        decoder.requestStop();
    }

    public void stop() {
        decoder.onDestroy();
    }
}
