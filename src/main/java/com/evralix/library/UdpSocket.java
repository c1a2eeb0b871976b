package com.evralix.library;

import com.evralix.util.logs.RonLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Receives RTP on one UDP port, depacketizes H.264 (RFC 6184) or H.265 (RFC 7798) and hands each
 * access unit, every NAL behind a 00 00 00 01 start code, to the primary callback, and to that of a
 * UdpSocket of this app started later on the same port (one receiver serves both).
 */
public class UdpSocket {
    private static final String TAG = "UdpSocket";
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private static final int LINK_TIMEOUT_MS = 2000;
    // port -> primary callback of the UdpSocket that found the port taken
    private static final Map<Integer, CBUdpSocket> sharers = new ConcurrentHashMap<>();

    private volatile boolean showLog;
    private volatile boolean hevc;//true: H.265, false: H.264
    private DatagramSocket socket;
    private int port;
    private CBUdpSocket shared;

    // Depacketizer state, touched only by the receive thread.
    private final ByteArrayOutputStream accessUnit = new ByteArrayOutputStream();
    private long accessUnitTs = -1;
    private boolean inFragment;
    private int lastSeq = -1;
    private boolean active;

    public void showLog(byte show) {
        showLog = show != 0;
    }

    /**
     * Only the codec byte is used: 1 = H.265, 0 = H.264. The mode byte and the third byte have no
     * meaning visible to the callers.
     */
    public void droneType1(byte mode, byte codec, byte x) {
        hevc = codec == 1;
    }

    /**
     * Binds the port on the calling thread, so nothing sent after this returns is missed, then
     * receives on a daemon thread. A second call is ignored. If the port is taken, a is served by
     * the UdpSocket receiving there, until close().
     */
    public synchronized void start2CB(CBUdpSocket a, CBUdpSocket b, int port) {
        // b gets nothing: no caller shows how the secondary feed's packets differ from the primary's.
        if (socket != null) {
            return;
        }
        this.port = port;
        try {
            socket = new DatagramSocket(port);
            socket.setSoTimeout(LINK_TIMEOUT_MS);
        } catch (IOException e) {
            log("bind " + port + " failed: " + e);
            socket = null;
            sharers.put(port, shared = a);
            return;
        }
        DatagramSocket s = socket;
        Thread thread = new Thread(() -> receiveLoop(s, a), TAG + "-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Frees the port; the receive thread ends.
     */
    public synchronized void close() {
        if (socket != null) {
            socket.close();
        }
        sharers.remove(port, shared);
    }

    private void receiveLoop(DatagramSocket s, CBUdpSocket cb) {
        byte[] buf = new byte[65536];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        while (true) {
            try {
                packet.setLength(buf.length);
                s.receive(packet);
            } catch (SocketTimeoutException e) {
                // 2 s without any datagram: link down; the next packet starts a fresh sequence
                // and a fresh frame.
                if (active) {
                    active = false;
                    lastSeq = -1;
                    accessUnit.reset();
                    accessUnitTs = -1;
                    inFragment = false;
                    each(cb, c -> c.stateChange((byte) 0));
                }
                continue;
            } catch (IOException e) {
                log("receive stopped: " + e);
                return;
            }
            try {
                if (!active) {
                    active = true;
                    each(cb, c -> c.stateChange((byte) 1));
                }
                onRtp(cb, buf, packet.getLength());
            } catch (RuntimeException e) {
                // A throwing listener must not end the receive thread.
                log("callback failed: " + e);
            }
        }
    }

    private void onRtp(CBUdpSocket cb, byte[] p, int len) {
        if (len < 12 || (p[0] & 0xC0) != 0x80) {
            return;// not RTP version 2
        }
        int off = 12 + (p[0] & 0x0F) * 4;// CSRC list
        if ((p[0] & 0x10) != 0) {
            if (off + 4 > len) {
                return;
            }
            off += 4 + u16(p, off + 2) * 4;// header extension
        }
        if ((p[0] & 0x20) != 0) {
            len -= p[len - 1] & 0xFF;// padding
        }
        if (off >= len) {
            return;
        }
        int seq = u16(p, 2);
        if (lastSeq >= 0) {
            int step = (seq - lastSeq) & 0xFFFF;
            if (step == 0 || step >= 0xFF00) {
                return;// duplicate or late packet
            }
            if (step > 1 && step < 0x8000) {
                each(cb, c -> c.lostPck(step - 1));
                accessUnit.reset();// the frame being built is broken
                inFragment = false;
            }
        }
        lastSeq = seq;

        long ts = ((long) u16(p, 4) << 16) | u16(p, 6);
        if (ts != accessUnitTs) {
            flush(cb);// a new timestamp ends the previous frame even without a marker bit
            accessUnitTs = ts;
        }
        boolean h265 = hevc;
        int hdr = h265 ? 2 : 1;// NAL header size
        int type = h265 ? (p[off] >> 1) & 0x3F : p[off] & 0x1F;
        if (type == (h265 ? 48 : 24)) {
            // STAP-A / AP: 16-bit size before each NAL (no DONL)
            for (int i = off + hdr; i + 2 <= len; ) {
                int n = u16(p, i);
                i += 2;
                if (n == 0 || i + n > len) {
                    break;
                }
                addNal(p, i, n);
                i += n;
            }
        } else if (type == (h265 ? 49 : 28)) {
            // FU-A / FU: S and E bits in the FU header, then the fragment
            int fu = off + hdr;
            if (fu >= len) {
                return;
            }
            int fuHeader = p[fu] & 0xFF;
            if ((fuHeader & 0x80) != 0) {
                accessUnit.write(START_CODE, 0, 4);
                if (h265) {
                    accessUnit.write((p[off] & 0x81) | ((fuHeader & 0x3F) << 1));
                    accessUnit.write(p[off + 1]);
                } else {
                    accessUnit.write((p[off] & 0xE0) | (fuHeader & 0x1F));
                }
                inFragment = true;
            }
            if (!inFragment) {
                return;// start fragment was lost
            }
            accessUnit.write(p, fu + 1, len - fu - 1);
            if ((fuHeader & 0x40) != 0) {
                inFragment = false;
            }
        } else if (h265 ? type < 48 : type > 0 && type < 24) {
            addNal(p, off, len - off);// single NAL unit
        }
        if ((p[1] & 0x80) != 0 && !inFragment) {
            flush(cb);// marker bit: last packet of the frame
        }
    }

    private void addNal(byte[] p, int off, int n) {
        accessUnit.write(START_CODE, 0, 4);
        accessUnit.write(p, off, n);
    }

    private void flush(CBUdpSocket cb) {
        inFragment = false;
        if (accessUnit.size() == 0) {
            return;
        }
        byte[] out = accessUnit.toByteArray();
        accessUnit.reset();
        each(cb, c -> c.dataCB(out, out.length));
    }

    /**
     * Makes the call on cb, then on the callback served from this port, if any.
     */
    private void each(CBUdpSocket cb, Consumer<CBUdpSocket> call) {
        call.accept(cb);
        CBUdpSocket other = sharers.get(port);
        if (other != null) {
            call.accept(other);
        }
    }

    private static int u16(byte[] p, int i) {
        return (p[i] & 0xFF) << 8 | p[i + 1] & 0xFF;
    }

    private void log(String msg) {
        if (showLog) {
            RonLog.LogE(TAG, msg);
        }
    }
}
