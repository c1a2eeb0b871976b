package com.evralix.gdusocket;

import static org.junit.Assert.assertEquals;

import com.evralix.common.GlobalVariable;
import com.evralix.socketmodel.GduFrame3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelemetryFrameParserTest {

    private static GduFrame3 frame(String hexContent) {
        GduFrame3 frame = new GduFrame3();
        frame.frameContent = new byte[hexContent.length() / 2];
        for (int i = 0; i < frame.frameContent.length; i++) {
            frame.frameContent[i] = (byte) Integer.parseInt(hexContent.substring(2 * i, 2 * i + 2), 16);
        }
        return frame;
    }

    @Test
    public void rtkStationReadsLittleEndianCoordinates() {
        // type 2, status 5, lng 1134567890, lat 225432100, alt 5234 (LE ints), then satellite counts
        new TelemetryFrameParser().parseRtkStationInfo(frame("0205d221a04324d26f0d721400000c000806000f"));
        assertEquals(113.456789, GlobalVariable.sStationLng, 1e-9);
        assertEquals(22.54321, GlobalVariable.sStationLat, 1e-9);
        assertEquals(52.34, GlobalVariable.sStationAlt, 1e-9);
        assertEquals(12, GlobalVariable.sStationGPSNum);
        assertEquals(15, GlobalVariable.sStationBDNum);
    }

    @Test
    public void rtkStatusGivesTheTextsRtkComparesWith() {
        TelemetryFrameParser parser = new TelemetryFrameParser();
        parser.parseRtkStatus(frame("0000010c05"));
        assertEquals("Fixed", GlobalVariable.rtk2_status.getRtk2_status());
        parser.parseRtkStatus(frame("0000010c04"));
        assertEquals("Float", GlobalVariable.rtk2_status.getRtk2_status());
        parser.parseRtkStatus(frame("0000010c00"));
        assertEquals("None", GlobalVariable.rtk2_status.getRtk2_status());
    }
}
