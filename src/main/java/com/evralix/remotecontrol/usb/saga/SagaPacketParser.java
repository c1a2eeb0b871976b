/*
 * Decodes packets from a RingBuffer in two framings and dispatches their payloads. parsePacket
 * takes a RingBuffer.findMatch result: a tail match selects the 16-byte-header image format, a
 * head match the 10-byte-header format. Both return null when data is incomplete or invalid,
 * dropping a few bytes in the invalid case so the next search moves on. handlePacket routes by
 * command: two commands feed the parser's own ring buffer, from which 0x55…0xF0 frames are cut and
 * passed to the DataReceiver; others update link globals or notify the version and sky-status
 * listeners. Multi-byte fields are little-endian.
 */
package com.evralix.remotecontrol.usb.saga;

import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.usb.UsbDataStream;
import com.evralix.util.DataUtil;
import com.evralix.util.logs.RonLog;

import java.util.Objects;

public class SagaPacketParser implements UsbDataStream {
    private RingBuffer buffer;
    private byte[] syncHeader = null;
    private UsbDataStream.DataReceiver dataListener;
    private OnGetCOMII_VersionListener versionListener;
    private OnGetSkyModelStatus skyStatusListener;

    public SagaPacketParser() {
        // Used only to reassemble frames from commands 133 and 135; the buffer given to
        // parsePacket comes from the caller.
        buffer = new RingBuffer(1024);
        syncHeader = new byte[1];
        syncHeader[0] = (byte) 0x55;
    }

    private void logHex(String str, byte[] packet) {
        StringBuilder sb = new StringBuilder();
        for (byte b : packet
        ) {
            sb.append(DataUtil.byte2Hex(b)).append(",");
        }
        System.out.println("test sky " + str + "   " + sb.toString());
    }

    /**
     * From readIndex: command at +2, payload length at +6, checksum at +8, payload from +10; the
     * checksum is the 16-bit sum of the payload bytes.
     */
    private SagaPacket parseShortPacket(RingBuffer buffer) {
        if (buffer.available() < 10)
            return null;
        SagaPacket sagaPacket = new SagaPacket();

        sagaPacket.isImg = false;

        sagaPacket.command = readShort(buffer.buffer, buffer.getReadIndex() + 2);
        sagaPacket.msgLength = (int) readShort((buffer.buffer), buffer.getReadIndex() + 6);

        sagaPacket.packetLength = 10 + sagaPacket.msgLength;
        if (sagaPacket.packetLength < 0 || sagaPacket.packetLength > buffer.getCapacity()) {
            // Length out of range: drop two bytes so the next search starts past this header.
            buffer.read(2);
            return null;
        }

        // Packet not complete yet; the bytes stay for a later call.
        if (sagaPacket.packetLength > buffer.available()) {
            return null;
        }

        sagaPacket.checkNum = readShort(buffer.buffer, buffer.getReadIndex() + 8);
        short realCheckNum = checksum(buffer.buffer, buffer.getReadIndex() + 10, sagaPacket.msgLength);
        if (realCheckNum != sagaPacket.checkNum) {
            buffer.read(2);
            return null;
        }
        // Consumes header and payload together.
        sagaPacket.payload = buffer.skipAndRead(10, sagaPacket.msgLength);
        if (sagaPacket.payload == null) return null;
        return sagaPacket;
    }

    /**
     * Payload length at +12 and checksum at +14, both unsigned; the checksum covers the 14 header
     * bytes before it and the payload starts at +16.
     */
    private SagaPacket parseLongPacket(RingBuffer buffer) {
        int length = 16;
        if (buffer.available() < length)
            return null;

        SagaPacket sagaPacket = new SagaPacket();
        sagaPacket.msgLength = ((int) (buffer.byteAt(buffer.getReadIndex() + 12 + 1) & 0xff) << 8) + (int) (buffer.byteAt(buffer.getReadIndex() + 12 + 0) & 0xff);
        sagaPacket.checkNum = ((int) (buffer.byteAt(buffer.getReadIndex() + 14 + 1) & 0xff) << 8) + (int) (buffer.byteAt(buffer.getReadIndex() + 14 + 0) & 0xff);

        short realCheckSum = checksum(buffer.buffer, buffer.getReadIndex(), 14);
        sagaPacket.packetLength = 16 + sagaPacket.msgLength;
        if (sagaPacket.packetLength < 0 || sagaPacket.packetLength > buffer.getCapacity()) {
            buffer.read(4);  //Length 有问题,重新搜索
            RonLog.LogE("find length of one package is Err:" + sagaPacket.msgLength);
            return null;
        }

        if (sagaPacket.packetLength > buffer.available()) { //这里是 包不够长度等下次收到吧
            return null;
        }

        if (realCheckSum != sagaPacket.checkNum) {
            // Bad checksum: drop four bytes and search again.
            buffer.read(4);  //校验出问题,重新搜索
            return null;
        }

        sagaPacket.isImg = true;
        sagaPacket.payload = buffer.skipAndRead(16, sagaPacket.msgLength);
        if (sagaPacket.payload == null) return null;
        return sagaPacket;
    }

    /**
     * Low byte first, each index wrapping by array length so a field can straddle the ring's end:
     * bytes 0x34, 0x12 give 0x1234.
     */
    public short readShort(final byte[] target, int startIndex) {
        return (short) ((short) (0 | (0xff & target[startIndex % target.length]) << 0)
                | (0xff & target[(startIndex + 1) % target.length]) << 8);
    }

    /**
     * Adds bytes as unsigned values modulo 65536, wrapping positions over the array: 0xFF and 0x02
     * give 0x0101.
     */
    private short checksum(byte[] buffer, int offset, int length) {
        int checksum = 0;
        for (int i = 0; i < length; i++) {
            byte b = buffer[(i + offset) % (buffer.length)];
            checksum = (checksum + (b & 0xff)) & 0xffff;
        }
        return (short) checksum;
    }

    @Override
    public void setDataReceiver(DataReceiver dataReceiver) {
        this.dataListener = dataReceiver;
    }

    public void setVersionListener(OnGetCOMII_VersionListener versionListener) {
        this.versionListener = versionListener;
    }

    public void setSkyModelStatusListener(OnGetSkyModelStatus listener) {
        this.skyStatusListener = listener;
    }

    public void handlePacket(SagaPacket packet) {
        // Commands not listed are ignored.
        switch (packet.command) {
            case 133:
            case 135:
                // Appended to the internal buffer, so a frame may span several packets.
                buffer.write(packet.payload, packet.msgLength);
                // matchesHead moves readIndex to the next 0x55 or empties the buffer, so each pass
                // starts on a sync byte; six bytes are needed to judge a frame.
                while (buffer.matchesHead(syncHeader) && buffer.available() >= 6) {
                    // The byte after the sync byte plus 4: a frame starting 55 0A is 14 bytes, and
                    // its byte at offset 13 must be 0xF0.
                    int fakeMsgLength = ((buffer.byteAt(buffer.getReadIndex() + 1) & 0xff) + 4);
                    if (fakeMsgLength < 6 || fakeMsgLength > buffer.getCapacity()) {
                        // 长度无效，跳过一个字节重新搜索
                        buffer.byteAt(buffer.getReadIndex() + 0);
                        buffer.byteAt(buffer.getReadIndex() + 1);
                        buffer.byteAt(buffer.getReadIndex() + 2);
                        buffer.byteAt(buffer.getReadIndex() + 3);
                        buffer.byteAt(buffer.getReadIndex() + 4);
                        buffer.byteAt(buffer.getReadIndex() + 5);
                        // Drops the sync byte so the search moves past it.
                        buffer.read(1);
                        continue;
                    }

                    // Incomplete frame: stop and keep the bytes for the next packet.
                    if (buffer.available() < fakeMsgLength) // 长度不够，等再次收到数据
                        return;

                    if (buffer.byteAt(buffer.getReadIndex() + fakeMsgLength - 1) != (byte) 0xf0) {
                        // No 0xF0 end marker: drop the sync byte and search again.
                        buffer.read(1);
                        continue;
                    }

                    // The delivered frame includes the sync byte and end marker.
                    byte[] usbTransportdata = buffer.read(fakeMsgLength);
                    if (dataListener != null) {
                        dataListener.onChunk(usbTransportdata, fakeMsgLength);
                    }
                }
                break;
            case 130:
                // Needs nine payload bytes; the first three are stored signed, the rest as 0 to
                // 255.
                GlobalVariable.arlink_dataValid = packet.payload[0];
                GlobalVariable.arlink_linkStatus = packet.payload[1];
                GlobalVariable.arlink_imgStatus = packet.payload[2];
                GlobalVariable.arlink_grdSignalQuality = packet.payload[3] & 0xff;
                GlobalVariable.arlink_skySignalQuality = packet.payload[4] & 0xff;
                GlobalVariable.arlink_grdAEnergy = packet.payload[5] & 0xff;
                GlobalVariable.arlink_grdBEnergy = packet.payload[6] & 0xff;
                GlobalVariable.arlink_skyAEnergy = packet.payload[7] & 0xff;
                GlobalVariable.arlink_skyBEnergy = packet.payload[8] & 0xff;
                break;
            case 0:
                // Decoded with the platform default charset.
                String versionString = new String(packet.payload, 0, packet.msgLength);
                if (versionListener != null) {
                    versionListener.onGetCOMII_Version(versionString);
                }
                break;
            case 25:
                if (skyStatusListener != null) {
                    // A first payload byte of 0 reports on; the whole payload then goes out as
                    // match IDs.
                    skyStatusListener.onGetSkyModelStatus(packet.payload[0] == 0);

                    skyStatusListener.onGgetSkyMatchIds(packet.payload);
                }
                break;
        }
    }

    /**
     * Any other match type yields null.
     */
    public SagaPacket parsePacket(RingBuffer buffer, byte macthType) {
        Objects.requireNonNull(buffer);
        if (macthType == buffer.matchTail) {
            return parseLongPacket(buffer);
        } else if (macthType == buffer.matchHead) {
            return parseShortPacket(buffer);
        }
        return null;
    }
}
