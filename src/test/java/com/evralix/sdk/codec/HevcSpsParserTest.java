package com.evralix.sdk.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HevcSpsParserTest {

    /** SPS NAL of a 1920x1080 Main-profile stream made by x265, start code dropped as GduDecoder does. */
    private static final String SPS_1080P =
            "420101037000000300900000030000030078a003c08010e596566924cae01000003e8000061a8080";

    @Test
    public void readsPictureSizeOfRealSps() {
        byte[] sps = hex(SPS_1080P);
        HevcSpsParser.SpsInfo info = new HevcSpsParser().parse(sps, sps.length + 3);
        assertEquals(1920, info.width);
        assertEquals(1080, info.height);
    }

    @Test
    public void refusesTooShortSps() {
        assertNull(new HevcSpsParser().parse(new byte[16], 16));
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
