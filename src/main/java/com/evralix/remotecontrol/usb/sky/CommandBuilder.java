/*
 * Wraps a payload in an 8-byte header: bytes 0x01 0x03, then destination id, packet id and payload
 * length, each as two little-endian bytes. decodePacket frames its input with the stored channel
 * id as destination and device id as packet id; encodePacket returns an empty array.
 */
package com.evralix.remotecontrol.usb.sky;

import com.evralix.remotecontrol.usb.PacketCodec;

public class CommandBuilder implements PacketCodec {
    private short deviceId;
    private short channelId;

    public CommandBuilder(short deviceId, short channelId) {
        this.deviceId = deviceId;
        this.channelId = channelId;
    }

    @Override
    public byte[] encodePacket(short command, byte[] payload, int len) {
        return new byte[0];
    }

    @Override
    public byte[] decodePacket(byte[] packet, int length) {
        return buildPacket(packet, channelId, deviceId, length);
    }

    public byte[] buildPacket(byte[] packet, int dstId, int pktId, int packetLength) {
        if (packetLength > 1024) return null;
        // Always 1032 bytes with zero padding after the payload: a 20-byte payload fills bytes 8
        // to 27 and its length bytes are 0x14 0x00. Lengths over 1024 yield null.
        byte[] newPacket = new byte[1024 + 8];
        newPacket[0] = (byte) 0x01;
        newPacket[1] = (byte) 0x03;

        newPacket[2] = (byte) (dstId & 0xff);
        newPacket[3] = (byte) (dstId >>> 8 & 0xFF);

        newPacket[4] = (byte) (pktId & 0xff);
        newPacket[5] = (byte) (pktId >>> 8 & 0xFF);

        newPacket[6] = (byte) (packetLength & 0xff);
        newPacket[7] = (byte) (packetLength >>> 8 & 0xFF);
        System.arraycopy(packet, 0, newPacket, 8, packetLength);
        return newPacket;
    }

}
