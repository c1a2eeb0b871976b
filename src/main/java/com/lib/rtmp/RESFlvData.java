package com.lib.rtmp;

/**
 * One AAC packet for RTMP: the bytes and the size AACPacket reports for them.
 */
public class RESFlvData {

    public byte[] byteBuffer;

    public int size;
}
