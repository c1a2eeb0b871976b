/*
 * Stand-in drone: not the real aircraft, a small UDP peer that lets the SDK's link code run on this
 * machine. It decodes protocol-3 frames (FE 55 ...) with its own decoder, prints one line for each,
 * answers every request (flag 0 or 3, the connect request included) with an ACK whose content comes
 * from a reply table, and every second pushes the frames of a push file to the app.
 *
 * Run:  java stubs/drone/StandInDrone.java [port] [replyTable] [pushFile]
 *   port        UDP port on 127.0.0.1, default 7088
 *   replyTable  lines "msgId hexContent" (msgId decimal or 0x..); a request with no line gets 00
 *   pushFile    lines "fe55..." (a whole frame in hex) or "msgId srcSys/srcCom desSys/desCom hexContent"
 * Lines starting with # are comments.
 */

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInDrone {

    private final DatagramSocket socket;
    private final Map<Integer, byte[]> replies = new HashMap<>();
    private final List<byte[]> pushFrames = new ArrayList<>();
    private volatile SocketAddress app;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7088;
        StandInDrone drone = new StandInDrone(port, args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
        drone.run();
    }

    StandInDrone(int port, String replyTable, String pushFile) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        if (replyTable != null) {
            for (String line : lines(replyTable)) {
                String[] f = line.split("\\s+");
                replies.put(parseNumber(f[0]), f.length > 1 ? hex(f[1]) : new byte[0]);
            }
        }
        if (pushFile != null) {
            for (String line : lines(pushFile)) {
                String[] f = line.split("\\s+");
                if (f.length == 1) {
                    pushFrames.add(hex(f[0]));
                } else {
                    String[] src = f[1].split("/");
                    String[] des = f[2].split("/");
                    pushFrames.add(encode(0, 2, parseNumber(src[0]), parseNumber(src[1]), parseNumber(des[0]),
                            parseNumber(des[1]), parseNumber(f[0]), 0, f.length > 3 ? hex(f[3]) : new byte[0]));
                }
            }
        }
        System.out.println("stand-in drone listening on 127.0.0.1:" + port + ", " + replies.size()
                + " replies, " + pushFrames.size() + " push frames");
    }

    void run() throws IOException {
        Thread pusher = new Thread(this::pushLoop);
        pusher.setDaemon(true);
        pusher.start();
        byte[] buf = new byte[65536];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            app = packet.getSocketAddress();
            byte[] frame = new byte[packet.getLength()];
            System.arraycopy(buf, 0, frame, 0, frame.length);
            handle(frame, packet.getSocketAddress());
        }
    }

    private void handle(byte[] b, SocketAddress from) throws IOException {
        if (b.length < 14 || (b[0] & 0xFF) != 0xFE || b[1] != 0x55) {
            System.out.println("not a frame: " + toHex(b, 0, b.length));
            return;
        }
        int flagByte = b[3] & 0xFF;
        boolean longLength = (flagByte & 0x10) != 0 || flagByte == 4;
        int length = longLength ? (b[11] & 0xFF) | (b[12] & 0xFF) << 8 : b[11] & 0xFF;
        int start = 12 + (longLength ? 1 : 0) + ((flagByte & 0x08) != 0 && flagByte != 4 ? 1 : 0);
        int end = start + length;
        int msgId = (b[8] & 0xFF) | (b[9] & 0xFF) << 8;
        int desSys = b[6] & 0xFF, desCom = b[7] & 0xFF, serial = b[10] & 0xFF, flag = flagByte & 0x07;
        if (end + 2 > b.length) {
            System.out.println("short frame: " + toHex(b, 0, b.length));
            return;
        }
        int crc = crc(b, 2, end);
        boolean crcOk = (b[end] & 0xFF) == (crc & 0xFF) && (b[end + 1] & 0xFF) == (crc >> 8 & 0xFF);
        System.out.printf("msg=%d (0x%04X) dest=%d/%d serial=%d flag=%d content=%s%s%n", msgId, msgId, desSys, desCom,
                serial, flag, toHex(b, start, end), crcOk ? "" : " CRC-ERROR");
        System.out.flush();
        if (!crcOk || (flag != 0 && flag != 3)) {
            return;
        }
        byte[] content = replies.containsKey(msgId) ? replies.get(msgId) : new byte[]{0};
        byte[] ack = encode(1, 1, desSys, desCom, 4, 1, msgId, serial, content);
        socket.send(new DatagramPacket(ack, ack.length, from));
    }

    private void pushLoop() {
        while (true) {
            try {
                Thread.sleep(1000);
                SocketAddress to = app;
                if (to == null) continue;
                for (byte[] frame : pushFrames) {
                    socket.send(new DatagramPacket(frame, frame.length, to));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static byte[] encode(int type, int flag, int srcSys, int srcCom, int desSys, int desCom, int msgId, int serial,
                         byte[] content) {
        boolean longLength = content.length > 255;
        byte[] b = new byte[14 + content.length + (longLength ? 1 : 0)];
        int i = 0;
        b[i++] = (byte) 0xFE;
        b[i++] = 0x55;
        b[i++] = (byte) type;
        b[i++] = (byte) (flag | (longLength ? 0x10 : 0));
        b[i++] = (byte) srcSys;
        b[i++] = (byte) srcCom;
        b[i++] = (byte) desSys;
        b[i++] = (byte) desCom;
        b[i++] = (byte) msgId;
        b[i++] = (byte) (msgId >> 8);
        b[i++] = (byte) serial;
        b[i++] = (byte) content.length;
        if (longLength) b[i++] = (byte) (content.length >> 8);
        System.arraycopy(content, 0, b, i, content.length);
        i += content.length;
        int crc = crc(b, 2, i);
        b[i++] = (byte) crc;
        b[i] = (byte) (crc >> 8);
        return b;
    }

    /** CRC-16/X-25 over b[start, end): reflected polynomial 0x8408, init 0xFFFF, final XOR 0xFFFF. */
    static int crc(byte[] b, int start, int end) {
        int crc = 0xFFFF;
        for (int i = start; i < end; i++) {
            crc ^= b[i] & 0xFF;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8408 : crc >>> 1;
            }
        }
        return crc ^ 0xFFFF;
    }

    private static List<String> lines(String file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(file))) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) out.add(line);
        }
        return out;
    }

    private static int parseNumber(String s) {
        return s.startsWith("0x") || s.startsWith("0X") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String toHex(byte[] b, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) sb.append(String.format("%02x", b[i]));
        return sb.toString();
    }
}
