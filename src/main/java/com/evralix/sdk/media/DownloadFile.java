/*
 * Plain serializable holder for a type byte, a length, a crc value and a content array, with a
 * getter and setter for each.
 */
package com.evralix.sdk.media;

import java.io.Serializable;

public class DownloadFile implements Serializable {

    private byte type;
    private short len;
    private short crc;
    private byte[] content;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public short getLen() {
        return len;
    }

    public void setLen(short len) {
        this.len = len;
    }

    public short getCrc() {
        return crc;
    }

    public void setCrc(short crc) {
        this.crc = crc;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * The caller's array itself is kept, so later changes to it show through getContent.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }


}
