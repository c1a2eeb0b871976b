/*
 * Holds one decoded packet: command, payload and its length, received checksum, total length with
 * header, and whether the long image format produced it. toString gives a one-line log form
 * showing only the first payload byte.
 */
package com.evralix.remotecontrol.usb.saga;

public class SagaPacket {
    public int packetLength;
    public int msgLength;
    public int checkNum;
    public byte[] payload;
    public short command;
    public boolean isImg;

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer("pckLength:");
        buf.append(packetLength).append(";checkNum:").append(checkNum).append(";isImg:" + isImg);
        buf.append(";sagaDataCMD:").append(command).append(";msgLength:").append(msgLength);
        if (payload != null && payload.length > 0) {
            buf.append("payLoadData:" + payload[0]);
        }
        return buf.toString();
    }
}
