package com.evralix.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UdpSocketTest {

    private static class Recorder implements CBUdpSocket {
        final BlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
        final BlockingQueue<Integer> lost = new LinkedBlockingQueue<>();

        @Override
        public void dataCB(byte[] buf, int writeLength) {
            frames.add(Arrays.copyOf(buf, writeLength));
        }

        @Override
        public void lostPck(int lostCount) {
            lost.add(lostCount);
        }

        @Override
        public void stateChange(byte state) {
        }
    }

    private static byte[] hex(String s) {
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** RTP v2, payload type 96, SSRC 0, then the payload. */
    private static byte[] rtp(int seq, int ts, boolean marker, String payload) {
        return hex(String.format("80%02x%04x%08x00000000%s", (marker ? 0x80 : 0) | 96, seq, ts, payload));
    }

    @Test
    public void h264SingleNalAndFuAArriveWithStartCodesAndGapsAreReported() throws Exception {
        int port;
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        new UdpSocket().start2CB(a, b, port);
        byte[][] packets = {
                rtp(1, 1000, true, "6742001f"),// single NAL (SPS)
                rtp(2, 2000, false, "7c85aabb"),// FU-A start: NRI 3, type 5 (IDR)
                rtp(3, 2000, false, "7c05cc"),// FU-A middle
                rtp(4, 2000, true, "7c45ddee"),// FU-A end
                rtp(7, 3000, true, "419a"),// seq 5 and 6 lost
        };
        try (DatagramSocket sender = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            for (byte[] p : packets) {
                sender.send(new DatagramPacket(p, p.length, InetAddress.getLoopbackAddress(), port));
            }
        }
        assertArrayEquals(hex("000000016742001f"), a.frames.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(hex("0000000165aabbccddee"), a.frames.poll(2, TimeUnit.SECONDS));
        assertEquals(Integer.valueOf(2), a.lost.poll(2, TimeUnit.SECONDS));
        assertArrayEquals(hex("00000001419a"), a.frames.poll(2, TimeUnit.SECONDS));
        assertTrue(b.frames.isEmpty());
    }
}
