/*
 * Stand-in remote controller: not the real controller, a small program that plays the controller's
 * end of the USB accessory link so the SDK's USB code runs on this machine. The link is a TCP
 * connection to 127.0.0.1:port, which the run's USB host hands to the SDK as the accessory's two
 * streams (AbstractUsbConnection.accessoryStreams); one session at a time, a new one after the
 * last ends. It prints one line for each frame it reads.
 *
 * Controller frames, both ways (the SDK's SagaCommandFramer): FF 5A, command (2), 01, 00,
 * length (2), sum of the payload bytes (2), payload, zero padding to a multiple of 4; multi-byte
 * fields low byte first. For each frame the SDK sends:
 *   - a command listed in the reply table is answered with a frame of that command and content
 *     (ground-module version: command 0, sky-module status: 25, link status: 130, ...);
 *   - a firmware frame (command 1) is acknowledged with a command-1 frame carrying its 6-byte
 *     frame header, except once the frame whose header the reply table gives under command 1;
 *   - the payload of a command-132 frame (app traffic for the drone) goes as one datagram to the
 *     stand-in drone, and every datagram the drone sends back reaches the SDK as the payload of a
 *     command-133 frame.
 *
 * With "relay tcpPort" the link carries the older transport's 1032-byte relay frames instead
 * ([0] 0 TCP / 1 UDP, [1] action 0 connect / 2 close / 3 data, [2-3] source port, [4-5]
 * destination port, [6-7] length, then 1024 data bytes; low byte first): a TCP session the app
 * opens towards the drone's port 80 is carried to 127.0.0.1:tcpPort, and what that server sends
 * back returns in frames whose port fields are swapped.
 *
 * Run:  java stubs/rc/StandInController.java port dronePort replyTable [relay tcpPort]
 *   replyTable  lines "command hexContent" (command decimal or 0x..); # starts a comment
 */

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class StandInController {

    private final Map<Integer, byte[]> replies = new HashMap<>();
    private final Map<Integer, Socket> sessions = new HashMap<>();
    private final DatagramSocket droneSocket;
    private final InetSocketAddress drone;
    private final int relayPort;
    private volatile OutputStream link;

    public static void main(String[] args) throws Exception {
        int relayPort = args.length > 4 && args[3].equals("relay") ? Integer.parseInt(args[4]) : 0;
        new StandInController(Integer.parseInt(args[1]), args[2], relayPort).run(Integer.parseInt(args[0]));
    }

    StandInController(int dronePort, String replyTable, int relayPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        droneSocket = new DatagramSocket(0, loopback);
        drone = new InetSocketAddress(loopback, dronePort);
        this.relayPort = relayPort;
        for (String line : Files.readAllLines(Paths.get(replyTable))) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) continue;
            replies.put(Integer.decode(f[0]), f.length > 1 ? hex(f[1]) : new byte[0]);
        }
    }

    void run(int port) throws IOException {
        try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
            System.out.println("stand-in controller listening on 127.0.0.1:" + port + ", " + replies.size()
                    + " replies" + (relayPort > 0 ? ", relay to 127.0.0.1:" + relayPort : ""));
            daemon(this::droneLoop);
            while (true) {
                try (Socket s = server.accept()) {
                    System.out.println("accessory opened");
                    link = s.getOutputStream();
                    DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
                    if (relayPort > 0) relayFrames(in);
                    else controllerFrames(in);
                } catch (IOException e) {
                    System.out.println("accessory error: " + e);
                }
                link = null;
                System.out.println("accessory closed");
            }
        }
    }

    private void controllerFrames(DataInputStream in) throws IOException {
        int prev = 0;
        for (int b; (b = in.read()) >= 0; ) {
            // Anything before FF 5A (the SDK's one-byte probe, padding) is skipped.
            if (prev != 0xFF || b != 0x5A) {
                prev = b;
                continue;
            }
            prev = 0;
            byte[] head = new byte[8];
            in.readFully(head);
            int command = u16(head, 0), length = u16(head, 4);
            byte[] payload = new byte[length];
            in.readFully(payload);
            boolean sumOk = sum(payload) == u16(head, 6);
            System.out.printf("cmd=%d len=%d payload=%s%s%n", command, length, hex(payload, 0, length),
                    sumOk ? "" : " SUM-ERROR");
            System.out.flush();
            if (!sumOk) continue;
            if (command == 132) {
                droneSocket.send(new DatagramPacket(payload, length, drone));
            } else if (command == 1) {
                byte[] header = Arrays.copyOf(payload, 6);
                if (Arrays.equals(header, replies.get(1))) replies.remove(1);
                else send(frame(1, header));
            } else if (replies.containsKey(command)) {
                send(frame(command, replies.get(command)));
            }
        }
    }

    /** Datagrams from the stand-in drone, each as the payload of a command-133 frame. */
    private void droneLoop() {
        byte[] buf = new byte[65536];
        while (true) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                droneSocket.receive(packet);
                send(frame(133, Arrays.copyOf(buf, packet.getLength())));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void relayFrames(DataInputStream in) throws IOException {
        byte[] f = new byte[1032];
        while (true) {
            try {
                in.readFully(f);
            } catch (EOFException e) {
                return;
            }
            int action = f[1], src = u16(f, 2), dst = u16(f, 4), length = Math.min(u16(f, 6), 1024);
            System.out.printf("relay type=%d action=%d src=%d dst=%d len=%d data=%s%n", f[0], action, src, dst,
                    length, hex(f, 8, 8 + length));
            System.out.flush();
            if (f[0] != 0 || dst != 80) continue;
            Socket session = sessions.get(src);
            if (action == 2) {
                if (session != null) session.close();
                sessions.remove(src);
            } else {
                if (session == null) session = openSession(src);
                if (action == 3) session.getOutputStream().write(f, 8, length);
            }
        }
    }

    /** A TCP session to 127.0.0.1:relayPort for the app's client on port src. */
    private Socket openSession(int src) throws IOException {
        Socket session = new Socket("127.0.0.1", relayPort);
        sessions.put(src, session);
        daemon(() -> {
            byte[] data = new byte[1024];
            try {
                InputStream in = session.getInputStream();
                for (int n; (n = in.read(data)) > 0; ) send(relayFrame(3, src, data, n));
            } catch (IOException e) {
                // the session ended
            }
            try {
                send(relayFrame(2, src, data, 0));
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return session;
    }

    private static byte[] relayFrame(int action, int clientPort, byte[] data, int length) {
        byte[] f = new byte[1032];
        f[1] = (byte) action;
        put16(f, 2, 80);
        put16(f, 4, clientPort);
        put16(f, 6, length);
        System.arraycopy(data, 0, f, 8, length);
        return f;
    }

    private static byte[] frame(int command, byte[] payload) {
        byte[] f = new byte[10 + payload.length + (4 - (10 + payload.length) % 4)];
        f[0] = (byte) 0xFF;
        f[1] = 0x5A;
        put16(f, 2, command);
        f[4] = 1;
        put16(f, 6, payload.length);
        put16(f, 8, sum(payload));
        System.arraycopy(payload, 0, f, 10, payload.length);
        return f;
    }

    /** The frame's check value: the sum of the payload bytes, kept to 16 bits. */
    private static int sum(byte[] payload) {
        int sum = 0;
        for (byte p : payload) sum += p & 0xFF;
        return sum & 0xFFFF;
    }

    private void send(byte[] bytes) throws IOException {
        OutputStream out = link;
        if (out == null) return;
        synchronized (this) {
            out.write(bytes);
            out.flush();
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static void put16(byte[] b, int i, int v) {
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static String hex(byte[] b, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) sb.append(String.format("%02x", b[i]));
        return sb.toString();
    }
}
