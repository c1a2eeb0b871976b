/*
 * Stand-in GB/T 28181 platform (SIP server and media receiver) for runs and tests; not a real
 * platform. SIP as plain text over UDP on 127.0.0.1:<port>:
 *   REGISTER without Authorization: 401 with a digest challenge (the given realm, a fresh nonce,
 *            qop="auth"); with one: 200 when its answer fits the password file's entry for the
 *            user, else 403.
 *   MESSAGE  (the device's Keepalive): 200.
 * Commands on stdin, to the last registered device:
 *   invite           INVITE whose SDP names this platform's RTP port on 127.0.0.1 (the same port
 *                    number on UDP and TCP); the 200 is ACKed
 *   control <value>  MESSAGE DeviceControl with <PTZCmd>value</PTZCmd>
 *   bye              BYE in the call
 * Every RTP payload received (UDP, or TCP with a 2-byte length before each packet) is appended to
 * the PS file. Prints one line for each SIP message it gets or sends.
 *
 * Run:  java stubs/sip/SipPlatform.java <port> <platformId> <realm> <passwordFile> <psFile>
 *   passwordFile  lines "deviceId password"
 */

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipPlatform {

    private final Random random = new Random();
    private final Map<String, String> passwords = new HashMap<>();
    private final String id;
    private final String realm;
    private final DatagramSocket sip;
    private final DatagramSocket rtp;
    private final OutputStream psFile;
    private String nonce = "";
    private SocketAddress device;
    private String deviceId;
    private String callId;
    private String callTag = Long.toHexString(random.nextLong());
    private String callTo;
    private long rtpPackets;
    private long rtpBytes;

    public static void main(String[] args) throws Exception {
        SipPlatform platform = new SipPlatform(args);
        new Thread(platform::commands).start();
        new Thread(platform::udpMedia).start();
        new Thread(platform::tcpMedia).start();
        platform.run();
    }

    SipPlatform(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        sip = new DatagramSocket(Integer.parseInt(args[0]), loopback);
        id = args[1];
        realm = args[2];
        for (String line : Files.readAllLines(Paths.get(args[3]))) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2) passwords.put(f[0], f[1]);
        }
        psFile = new FileOutputStream(args[4]);
        rtp = new DatagramSocket(0, loopback);
        System.out.println("sip platform listening on 127.0.0.1:" + sip.getLocalPort() + ", rtp " + rtp.getLocalPort());
    }

    private void run() throws Exception {
        byte[] buf = new byte[65535];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            sip.receive(packet);
            handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet.getSocketAddress());
        }
    }

    private synchronized void handle(String text, SocketAddress from) throws Exception {
        String head = text.split("\r\n\r\n", 2)[0];
        String first = head.split("\r\n", 2)[0];
        String expires = header(head, "Expires");
        System.out.println("recv " + first + " [" + header(head, "CSeq") + "]" + (expires != null ? " expires " + expires : "")
                + (first.startsWith("MESSAGE") ? " " + text.replaceAll("(?s).*<CmdType>(\\w+)</CmdType>.*", "$1") : ""));
        if (first.startsWith("SIP/2.0 200") && header(head, "CSeq").endsWith("INVITE")) {
            callTo = header(head, "To");
            request("ACK", 1, "", "");
        } else if (first.startsWith("REGISTER")) {
            device = from;
            deviceId = header(head, "From").replaceAll(".*sip:([^@]+)@.*", "$1");
            String auth = header(head, "Authorization");
            if (auth == null) {
                nonce = Long.toHexString(random.nextLong());
                reply(head, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"" + realm + "\", nonce=\"" + nonce
                        + "\", qop=\"auth\", algorithm=MD5\r\n", from);
            } else {
                reply(head, digestFits(auth) ? "200 OK" : "403 Forbidden", "", from);
            }
        } else if (!first.startsWith("SIP/2.0") && !first.startsWith("ACK")) {
            reply(head, "200 OK", "", from);
        }
    }

    /** RFC 2617 with qop=auth: MD5(MD5(user:realm:pw):nonce:nc:cnonce:qop:MD5(REGISTER:uri)). */
    private boolean digestFits(String auth) throws Exception {
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]+))").matcher(auth);
        while (m.find()) p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String password = passwords.get(p.get("username"));
        String expected = md5(md5(p.get("username") + ":" + realm + ":" + password) + ":" + nonce + ":" + p.get("nc") + ":"
                + p.get("cnonce") + ":" + p.get("qop") + ":" + md5("REGISTER:" + p.get("uri")));
        return password != null && nonce.equals(p.get("nonce")) && expected.equals(p.get("response"));
    }

    private void reply(String head, String status, String extra, SocketAddress to) throws Exception {
        StringBuilder b = new StringBuilder("SIP/2.0 " + status + "\r\n");
        for (String line : head.split("\r\n")) {
            if (line.regionMatches(true, 0, "Via:", 0, 4)) b.append(line).append("\r\n");
        }
        String toHeader = header(head, "To");
        b.append("From: ").append(header(head, "From")).append("\r\nTo: ").append(toHeader)
                .append(toHeader.contains("tag=") ? "" : ";tag=" + Long.toHexString(random.nextLong()))
                .append("\r\nCall-ID: ").append(header(head, "Call-ID")).append("\r\nCSeq: ").append(header(head, "CSeq"))
                .append("\r\n").append(extra).append("Content-Length: 0\r\n\r\n");
        send(b.toString(), to);
    }

    private void commands() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("invite")) {
                    callId = Long.toHexString(random.nextLong()) + "@127.0.0.1";
                    callTag = Long.toHexString(random.nextLong());
                    callTo = null;
                    String sdp = "v=0\r\no=" + id + " 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=video "
                            + rtp.getLocalPort() + " RTP/AVP 96\r\na=recvonly\r\na=rtpmap:96 PS/90000\r\ny=0"
                            + (100000000 + random.nextInt(800000000)) + "\r\n";
                    request("INVITE", 1, "Subject: " + deviceId + ":0," + id + ":0\r\nContent-Type: APPLICATION/SDP\r\n", sdp);
                } else if (line.equals("bye")) {
                    request("BYE", 2, "", "");
                    System.out.println("rtp " + rtpPackets + " packets, " + rtpBytes + " payload bytes");
                } else if (line.startsWith("control ")) {
                    String body = "<?xml version=\"1.0\"?>\r\n<Control>\r\n<CmdType>DeviceControl</CmdType>\r\n<SN>1</SN>\r\n<DeviceID>"
                            + deviceId + "</DeviceID>\r\n<PTZCmd>" + line.substring(8) + "</PTZCmd>\r\n</Control>\r\n";
                    String saved = callId;
                    callId = Long.toHexString(random.nextLong()) + "@127.0.0.1";
                    request("MESSAGE", 1, "Content-Type: Application/MANSCDP+xml\r\n", body);
                    callId = saved;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A request to the device: in the call (ACK, BYE) it carries the To of the INVITE's 200. */
    private synchronized void request(String method, int cseq, String extra, String body) throws Exception {
        InetSocketAddress at = (InetSocketAddress) device;
        String to = method.equals("ACK") || method.equals("BYE") ? callTo : "<sip:" + deviceId + "@" + realm + ">";
        send(method + " sip:" + deviceId + "@" + at.getHostString() + ":" + at.getPort() + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP 127.0.0.1:" + sip.getLocalPort() + ";branch=z9hG4bK" + Long.toHexString(random.nextLong()) + "\r\n"
                + "From: <sip:" + id + "@" + realm + ">;tag=" + callTag + "\r\nTo: " + to + "\r\nCall-ID: " + callId
                + "\r\nCSeq: " + cseq + " " + method + "\r\nContact: <sip:" + id + "@127.0.0.1:" + sip.getLocalPort() + ">\r\n"
                + "Max-Forwards: 70\r\n" + extra + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body, device);
    }

    private void send(String text, SocketAddress to) throws Exception {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        sip.send(new DatagramPacket(b, b.length, to));
        String head = text.split("\r\n\r\n", 2)[0];
        System.out.println("sent " + head.split("\r\n", 2)[0] + " [" + header(head, "CSeq") + "]");
    }

    private static String header(String head, String name) {
        for (String line : head.split("\r\n")) {
            if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return line.substring(name.length() + 1).trim();
        }
        return null;
    }

    private void udpMedia() {
        byte[] buf = new byte[65535];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                rtp.receive(packet);
                payload(buf, packet.getLength(), "udp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tcpMedia() {
        try (ServerSocket server = new ServerSocket(rtp.getLocalPort(), 5, InetAddress.getByName("127.0.0.1"))) {
            while (true) {
                try (Socket socket = server.accept(); DataInputStream in = new DataInputStream(socket.getInputStream())) {
                    while (true) {
                        byte[] packet = new byte[in.readUnsignedShort()];
                        in.readFully(packet);
                        payload(packet, packet.length, "tcp");
                    }
                } catch (Exception closed) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The RTP payload: after the 12-byte header, its CSRCs and any header extension. */
    private synchronized void payload(byte[] p, int len, String transport) throws Exception {
        int at = 12 + 4 * (p[0] & 0x0F);
        if ((p[0] & 0x10) != 0) at += 4 + 4 * ((p[at + 2] & 0xFF) << 8 | p[at + 3] & 0xFF);
        if (rtpPackets++ == 0) System.out.println("rtp first packet over " + transport);
        rtpBytes += len - at;
        psFile.write(p, at, len - at);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
