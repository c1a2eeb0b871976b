package com.evralix.remotecontrol.listener;

public interface OnResponseListener {
    /**
     * Receives one response as a raw byte array.
     */
    void onResponse(byte[] response);
}
