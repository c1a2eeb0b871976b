package com.evralix.gdusocket.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evralix.socketmodel.GduFrame3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GduFrameUtil3Test {

    /** A drone notification: type 1, flag 2, 1/1 to 4/1, msg 0x0123 (LE), serial 7, content 01 02 03, CRC-16/X-25 LE. */
    private static final String WIRE = "fe5501020101040123010703010203318e";

    private static GduFrame3 droneFrame() {
        GduFrame3 frame = new GduFrame3();
        frame.frameType = 1;
        frame.frameFlag = 2;
        frame.frameSrcSysID = 1;
        frame.frameSrcComID = 1;
        frame.frameDesSysID = 4;
        frame.frameDesComID = 1;
        frame.frameMsgID = 0x0123;
        frame.frameSerial = 7;
        frame.frameContent = new byte[]{1, 2, 3};
        return frame;
    }

    @Test
    public void encodesTheWireFormatAndDecodesItBack() {
        byte[] bytes = GduFrameUtil3.gduFrame3ToByteArray(droneFrame());
        assertEquals(WIRE, hex(bytes));

        GduFrame3 decoded = GduFrameUtil3.byteArrayToGduFrame3(bytes, 0, bytes.length);
        assertEquals(2, decoded.frameFlag);
        assertEquals(0x0123, decoded.frameMsgID);
        assertEquals(7, decoded.frameSerial);
        assertEquals(0x01010123, decoded.frameCMD);
        assertArrayEquals(new byte[]{1, 2, 3}, decoded.frameContent);

        // Content over 255 bytes: bit 0x10 of the flag byte, then a two-byte length
        GduFrame3 longFrame = droneFrame();
        longFrame.frameContent = new byte[300];
        longFrame.frameContent[299] = 9;
        bytes = GduFrameUtil3.gduFrame3ToByteArray(longFrame);
        assertEquals("12" + "01010401230107" + "2c01", hex(bytes).substring(6, 26));
        decoded = GduFrameUtil3.byteArrayToGduFrame3(bytes, 0, bytes.length);
        assertEquals(2, decoded.frameFlag);
        assertArrayEquals(longFrame.frameContent, decoded.frameContent);
    }

    @Test
    public void refusesACorruptedFrame() {
        byte[] bytes = GduFrameUtil3.gduFrame3ToByteArray(droneFrame());
        bytes[12] ^= 0x40;
        assertNull(GduFrameUtil3.byteArrayToGduFrame3(bytes, 0, bytes.length));
        assertEquals(false, new GduFrameUtil3().checkCode(bytes, 0, bytes.length));
    }

    @Test
    public void appFramesCarryTheAppAsSource() {
        GduFrame3 request = new GduFrame3();
        request.frameDesSysID = 1;
        request.frameMsgID = 10;
        byte[] bytes = GduFrameUtil3.gduFrame3ToByteArray(request);
        assertEquals(4, bytes[4]);
        assertEquals(1, bytes[5]);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
