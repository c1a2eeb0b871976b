package com.evralix.socketmodel;

/**
 * 新协议（协议3）帧: FE 55 | type | flag | src sys/com | des sys/com | msgId(LE) | serial | length | [droneId] | content | CRC16.
 * The source defaults to the app's own address, system 4 component 1.
 */
public class GduFrame3 {

    public byte frameType;
    /** 0 request, 1 ACK, 2 notification, 3 command */
    public byte frameFlag;
    public byte frameSrcSysID = 4;
    public byte frameSrcComID = 1;
    public byte frameDesSysID;
    public byte frameDesComID;
    public short frameMsgID;
    public byte frameSerial;
    public short frameLength;
    public int droneId;
    public byte[] frameContent;
    public short frameCRC;
    /** sys << 24 | com << 16 | msgId */
    public int frameCMD;
    public boolean isNeedTimeoutRetry = true;
}
