package com.evralix.gdusocketmodel;

/**
 * 旧协议帧: 55 | length | to | cmd | [cmd2 LE, when cmd is FE] | serial | content | xor | F0.
 */
public class GduFrame {

    public byte frame_Header = 0x55;
    public byte frame_length;
    /** high nibble source, low nibble destination; the app is 7 */
    public byte frame_To;
    public byte frame_CMD;
    public short frame_CMD_2;
    public byte frame_Serial;
    public byte[] frame_content;
    public byte frame_CheckCode;
    public byte frame_end = (byte) 0xF0;
    public boolean isUpdate;

    /** Bytes from "to" to the content's end: to, cmd, [cmd2], serial and the content. */
    public byte getFrameLenght() {
        int contentLength = frame_content == null ? 0 : frame_content.length;
        frame_length = (byte) (3 + contentLength + (frame_CMD == (byte) 0xFE ? 2 : 0));
        return frame_length;
    }
}
