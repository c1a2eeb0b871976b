/*
 * USB connection for the sky link that unwraps incoming frames and routes their payloads by source
 * id, and frames outgoing commands with CommandBuilder. Frames from sourceId go to sagaTransport
 * as image data; others go to the receiver set on the ListenerForwarder, which the constructor
 * installs as the base class's dataStream. The remaining overrides do nothing or return false.
 */
package com.evralix.remotecontrol.usb.sky;

import android.content.Context;

import com.evralix.remotecontrol.usb.AbstractUsbConnection;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.remotecontrol.usb.saga.OnGetCOMII_VersionListener;
import com.evralix.remotecontrol.usb.saga.OnGetSkyModelStatus;
import com.evralix.util.ByteUtilsLowBefore;

public class SkyTransport extends AbstractUsbConnection {
    private ListenerForwarder forwarder;
    private CommandBuilder commandBuilder;
    /**
     * Defaults replaced by the constructor arguments.
     */
    private short sourceId = 0x1BA6;
    private short targetId = 0x1BB0;

    public SkyTransport(Context context, short srcId, short baseId) {
        super(context);
        sourceId = srcId;
        targetId = baseId;
        forwarder = new ListenerForwarder();
        dataStream = forwarder;
        // 7088 is 0x1BB0, the default targetId; decodePacket thus frames with baseId as
        // destination and 7088 as packet id.
        commandBuilder = new CommandBuilder((short) 7088, baseId);
        packetCodec = commandBuilder;
    }

    @Override
    protected void onPacket(byte[] buffer, int bufferLength) {
        // Frames whose first byte is 0 are ignored; a frame needs the 8-byte header and a size at
        // offset 6 that fits in what follows, so negative or oversized sizes are dropped.
        if (buffer[0] != 0) {
            int frameLength = Math.min(bufferLength, buffer.length);
            if (frameLength < 8) {
                return;
            }
            short srcDeviceId = ByteUtilsLowBefore.byte2short(buffer, 4);
            short targetDeviceId = ByteUtilsLowBefore.byte2short(buffer, 2);
            int dataSize = ByteUtilsLowBefore.byte2short(buffer, 6);
            if (dataSize < 0 || dataSize > frameLength - 8) {
                return;
            }
            byte[] data = new byte[dataSize];
            System.arraycopy(buffer, 8, data, 0, dataSize);
            // Only the source id at offset 4 decides the route.
            if (srcDeviceId == sourceId) {
                //发送到app
                sagaTransport.send(data, dataSize, true);
            } else {
                forwarder.forward(data, dataSize);  //发送到遥控
            }
        }
    }

    @Override
    public boolean sendCommand(byte[] cmd, int length) {
        return false;
    }

    @Override
    public boolean sendCommandChecked(byte[] cmd, int length) {
        // Uses 7088 for both ids; buildPacket gives a 1032-byte frame, or null for lengths over
        // 1024.
        byte[] packet = commandBuilder.buildPacket(cmd, 7088, 7088, length);
        return queueWrite(packet);
    }

    @Override
    public void upgradeFirmware(String binPath, FwUpgradeProgressListener listener) {

    }

    @Override
    public boolean sendFirmwareChunk(byte[] packet, int packetLength) {
        return false;
    }

    @Override
    protected void onConnected() {

    }

    @Override
    public void setCom2VersionListener(OnGetCOMII_VersionListener listener) {

    }

    @Override
    public void setSkyModelListener(OnGetSkyModelStatus status) {

    }

    @Override
    public void sendData(byte[] data) {

    }

    @Override
    public void setStreaming(boolean enable) {

    }
}
