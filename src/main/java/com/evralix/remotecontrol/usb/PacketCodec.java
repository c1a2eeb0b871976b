/*
 * encodePacket turns a command and its payload into bytes, and decodePacket turns the first length
 * bytes of a buffer into bytes.
 */
package com.evralix.remotecontrol.usb;

public interface PacketCodec {
    byte[] encodePacket(short command, byte[] data, int length);

    byte[] decodePacket(byte[] buffer, int length);
}
