/*
 * Passes each chunk to the single registered DataReceiver, dropping it while none is set.
 */
package com.evralix.remotecontrol.usb.sky;

import com.evralix.remotecontrol.usb.UsbDataStream;

public class ListenerForwarder implements UsbDataStream {
    private DataReceiver listener;

    @Override
    public void setDataReceiver(DataReceiver dataReceiver) {
        this.listener = dataReceiver;
    }

    public void forward(byte[] data, int length) {
        if (listener != null) {
            listener.onChunk(data, length);
        }
    }
}
