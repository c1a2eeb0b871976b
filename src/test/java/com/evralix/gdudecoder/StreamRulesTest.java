package com.evralix.gdudecoder;

import static org.junit.Assert.assertEquals;

import com.evralix.StandInDroneProcess;
import com.evralix.common.GlobalVariable;
import com.evralix.sdk.codec.ExpGolombDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.telemetry.config.ConfigFrame;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/**
 * The rules the live picture rests on: a frame is split at its start codes, its parameter sets
 * are kept in one order ([SPS, PPS] or [SPS, PPS, VPS]), and the picture size is read from the SPS.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamRulesTest {

    @Test
    public void sizeComesFromTheSpsOfEachClip() throws Exception {
        for (String size : new String[]{"320x240", "176x144"}) {
            byte[] clip = Files.readAllBytes(Paths.get(getClass().getResource("/video/clip" + size + ".h264").toURI()));
            int sps = 4;
            while ((clip[sps] & 0x1F) != 7 || clip[sps - 1] != 1) sps++;
            ConfigFrame frame = new ConfigFrame().parse(Arrays.copyOfRange(clip, sps, clip.length));
            // The cropped width and height from the SPS, read as GduDecoder reads them, give the clip's size.
            ExpGolombDecoder golomb = new ExpGolombDecoder();
            assertEquals(size, golomb.getCroppedWidth(frame) + "x" + golomb.getCroppedHeight(frame));
        }
    }

    @Test
    public void framesAreSplitIntoTheirParameterSets() throws Exception {
        assertEquals(List.of("000000016742", "0000000168ce"), receive(0, "6742", "68ce", "6588"));
        assertEquals(List.of("0000000142010c", "000000014401c1", "0000000140010c"), receive(1, "40010c", "42010c", "4401c1", "2601af"));
    }

    /**
     * Sends one frame, its NAL units as single-NAL RTP packets, to a decoder for H.264 (0) or
     * H.265 (1); returns GlobalVariable.sVideoPSList in hex.
     */
    private static List<String> receive(int codingFormat, String... nals) throws Exception {
        GlobalVariable.sCodingFormat = (byte) codingFormat;
        GlobalVariable.UDPSocketIMGPort = StandInDroneProcess.freePort();
        List<String> got = new CopyOnWriteArrayList<>();
        GduMultipleDecoder decoder = new GduMultipleDecoder(null);
        decoder.setOnDecoderListener(new OnDecoderListener() {
            public void onH264Got(byte[] data, int size) { got.add(hex(Arrays.copyOf(data, size))); }
            public void onSpsPpsGot(byte[] sps, byte[] pps) { got.add(hex(sps) + " " + hex(pps)); }
        });
        decoder.begin();
        try (DatagramSocket sender = new DatagramSocket()) {
            for (int i = 0; i < nals.length; i++) {
                byte[] nal = hex(nals[i]);
                byte[] rtp = new byte[12 + nal.length];
                rtp[0] = (byte) 0x80;
                rtp[1] = (byte) ((i == nals.length - 1 ? 0x80 : 0) | 96);
                rtp[3] = (byte) i;
                System.arraycopy(nal, 0, rtp, 12, nal.length);
                sender.send(new DatagramPacket(rtp, rtp.length, InetAddress.getLoopbackAddress(), GlobalVariable.UDPSocketIMGPort));
            }
        }
        for (int i = 0; i < 50 && got.size() < 2; i++) Thread.sleep(100);
        decoder.stop();
        GlobalVariable.sCodingFormat = -1;
        // The listener gets the sets (SPS, PPS), then the whole frame, every unit behind 00 00 00 01.
        List<String> sets = GlobalVariable.sVideoPSList.stream().map(StreamRulesTest::hex).collect(Collectors.toList());
        assertEquals(sets.get(0) + " " + sets.get(1), got.get(0));
        assertEquals("00000001" + String.join("00000001", nals), got.get(1));
        return sets;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
