/*
 * Passes byte chunks, each with its valid length, to the receiver set through setDataReceiver.
 */
package com.evralix.remotecontrol.usb;

public interface UsbDataStream {
    void setDataReceiver(DataReceiver receiver);

    public interface DataReceiver {
        void onChunk(byte[] data, int length);
    }
}
