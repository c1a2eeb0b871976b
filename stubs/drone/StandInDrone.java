/*
 * Stand-in drone: not the real aircraft, a small UDP peer that lets the SDK's link code run on this
 * machine. It decodes protocol-3 frames (FE 55 ...) with its own decoder, prints one line for each,
 * answers every request (flag 0 or 3, the connect request included) with an ACK whose content comes
 * from a reply table, and every second pushes the frames of a push file to the app.
 *
 * Run:  java stubs/drone/StandInDrone.java [port] [replyTable] [pushFile] [clip [imagePort]]
 *   port        UDP port on 127.0.0.1, default 7088
 *   replyTable  lines "msgId hexContent" (msgId decimal or 0x..); a request with no line gets 00, one
 *               whose content is "-" gets no answer
 *   pushFile    lines "fe55..." (a whole frame in hex) or "msgId srcSys/srcCom desSys/desCom hexContent"
 *   clip        a raw H.264 Annex-B file: once the app asks for the preview (msg 0x0504, content 00)
 *               it goes, looping, 30 frames a second, as RTP (RFC 6184: single NAL units and FU-A,
 *               payload type 96, 90 kHz) to the app's image port, default 7078; content 01 stops it.
 *               Several files, comma-separated, take turns: each new preview sends the next one.
 *   --media dir [httpPort]  the drone's media files, taken from dir: the media-list request (msg 0x0329,
 *               type 1) gets a list of the folder's files, each download request the asked packages
 *               of the named file (header, then 2000-byte packages from 2/<camera> msg 0x0329); and
 *               an HTTP media server on 127.0.0.1:httpPort (default 7068) answers
 *               /uav.cgi?op=select&type=pic|video&startPos=N (10 a page) and op=delete&name=X
 *   --upload dir  accepts file uploads (to 1/17: msg 0 connect, 7 file info, 8 data packets, 1 MD5 check,
 *               9 disconnect, answered with the JSON the uploader reads) into dir, printing the MD5
 *               check; a battery upgrade command (msg 0x059B to 1/19) is followed by its progress
 *               (msg 13 from 1/19: 01 50, then 00 64)
 *   --usb-upgrade dir  takes the older flow's upload through the controller: the 'U' frames ('U', size LE16
 *               = length - 4, target 0x20 or 0x1E, sequence, a 288-byte packet, XOR, F0) arriving as raw
 *               datagrams; packet FF, type (0 init with JSON name/MD5/length/path, 1 data, 2 end), id LE16,
 *               packet number LE32, length LE16, data. The file is written into dir under the JSON's name
 *               and each packet answered with a push msg 0x54 from 1/1 (06, 09 or 07, 00 00, packet number
 *               LE32); after the end, msg 0x55 content 07 (upgrade started). One line per frame, one with the
 *               init's name and path, then the file's MD5 against the JSON's
 *   --mqtt host:port SN  also on an MQTT broker (3.1.1, QoS 0, its own small client): frames published on
 *               gduraw/app2server/datalinkcmd/SN are handled as UDP ones, and the answers and push
 *               frames are published on gduraw/aircraft2server/datalinkcmd/SN
 * Lines starting with # are comments.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInDrone {

    private final DatagramSocket socket;
    private final Map<Integer, byte[]> replies = new HashMap<>();
    private final List<byte[]> pushFrames = new ArrayList<>();
    private volatile SocketAddress app;
    private final List<List<List<byte[]>>> clips = new ArrayList<>();
    private int nextClip;
    private int imagePort = 7078;
    private volatile Thread streamer;
    private File mediaDir;
    private File uploadDir;
    private File uploading;
    private int nextPacket;
    private int fileId;
    private File usbUpgradeDir;
    private String usbUpgradeMd5;
    private OutputStream mqtt;
    private String aircraftTopic;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7088;
        StandInDrone drone = new StandInDrone(port, args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
        List<String> extra = new ArrayList<>(Arrays.asList(args).subList(Math.min(3, args.length), args.length));
        int media = extra.indexOf("--media");
        if (media >= 0) {
            drone.mediaDir = new File(extra.get(media + 1));
            boolean port2 = extra.size() > media + 2 && !extra.get(media + 2).startsWith("--");
            drone.serveMedia(port2 ? Integer.parseInt(extra.get(media + 2)) : 7068);
            extra.subList(media, media + (port2 ? 3 : 2)).clear();
        }
        int upload = extra.indexOf("--upload");
        if (upload >= 0) {
            drone.uploadDir = new File(extra.get(upload + 1));
            extra.subList(upload, upload + 2).clear();
        }
        int usbUpgrade = extra.indexOf("--usb-upgrade");
        if (usbUpgrade >= 0) {
            drone.usbUpgradeDir = new File(extra.get(usbUpgrade + 1));
            extra.subList(usbUpgrade, usbUpgrade + 2).clear();
        }
        int broker = extra.indexOf("--mqtt");
        if (broker >= 0) {
            drone.mqtt(extra.get(broker + 1), extra.get(broker + 2));
            extra.subList(broker, broker + 3).clear();
        }
        args = extra.toArray(new String[0]);
        for (String clip : args.length > 0 ? args[0].split(",") : new String[0]) {
            drone.clips.add(accessUnits(Files.readAllBytes(Paths.get(clip))));
            System.out.println("image stream: " + clip + ", " + drone.clips.get(drone.clips.size() - 1).size() + " frames");
        }
        drone.imagePort = args.length > 1 ? Integer.parseInt(args[1]) : drone.imagePort;
        drone.run();
    }

    StandInDrone(int port, String replyTable, String pushFile) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        if (replyTable != null) {
            for (String line : lines(replyTable)) {
                String[] f = line.split("\\s+");
                replies.put(parseNumber(f[0]), f.length > 1 ? (f[1].equals("-") ? null : hex(f[1])) : new byte[0]);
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
        if (usbUpgradeDir != null && b.length >= 17 && b[0] == 'U' && (b[b.length - 1] & 0xFF) == 0xF0) {
            usbUpgrade(b, from);
            return;
        }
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
        if (msgId == 0x0504 && !clips.isEmpty() && end > start && from != null) {
            preview(b[start] == 0, ((InetSocketAddress) from).getAddress());
        }
        byte[] content = replies.containsKey(msgId) ? replies.get(msgId) : new byte[]{0};
        if (uploadDir != null && desSys == 1 && desCom == 17) {
            content = upload(msgId, Arrays.copyOfRange(b, start, end));
        }
        if (content == null) {
            return;
        }
        byte[] ack = encode(1, 1, desSys, desCom, 4, 1, msgId, serial, content);
        send(ack, from);
        if (msgId == 0x059B && uploadDir != null && desSys == 1 && desCom == 19) {
            for (String progress : new String[]{"0150", "0064"}) {
                send(encode(0, 2, 1, 19, 4, 1, 13, 0, hex(progress)), from);
            }
        }
        if (msgId == 0x0329 && mediaDir != null && end - start >= 8) {
            download(Arrays.copyOfRange(b, start, end), desCom, serial, from);
        }
    }

    /**
     * A download request: type, package size (LE short), first package (LE int), path length, path.
     * Type 1 is the media list; other types are the named file. A missing file gets no answer.
     */
    private void download(byte[] request, int camera, int serial, SocketAddress to) throws IOException {
        int type = request[0];
        int size = (request[1] & 0xFF) | (request[2] & 0xFF) << 8;
        int first = (request[3] & 0xFF) | (request[4] & 0xFF) << 8 | (request[5] & 0xFF) << 16 | (request[6] & 0xFF) << 24;
        String path = new String(request, 8, request.length - 8, StandardCharsets.UTF_8).replace("\0", "").trim();
        byte[] data;
        if (type == 1) {
            StringBuilder list = new StringBuilder("[");
            for (File f : mediaFiles()) {
                list.append(list.length() > 1 ? "," : "").append("{\"path\":\"").append(f.getName())
                        .append("\",\"type\":").append(isVideo(f) ? 2 : 1).append('}');
            }
            data = list.append(']').toString().getBytes(StandardCharsets.UTF_8);
        } else {
            File file = new File(mediaDir, new File(path).getName());
            if (path.isEmpty() || !file.isFile()) {
                System.out.println("download type " + type + " " + path + ": no such file");
                return;
            }
            data = Files.readAllBytes(file.toPath());
        }
        int count = (data.length + size - 1) / size;
        System.out.println("download type " + type + " " + path + ": " + data.length + " bytes, packages from " + first);
        if (first == 0) {
            byte[] header = {1, (byte) data.length, (byte) (data.length >> 8), (byte) (data.length >> 16), (byte) (data.length >> 24)};
            sendMedia(camera, serial, header, to);
        }
        for (int i = first; i < Math.min(first + 40, count); i++) {
            int len = Math.min(size, data.length - i * size);
            byte[] pack = new byte[5 + len];
            pack[0] = 2;
            for (int k = 0; k < 4; k++) pack[1 + k] = (byte) (i >> (8 * k));
            System.arraycopy(data, i * size, pack, 5, len);
            sendMedia(camera, serial, pack, to);
        }
    }

    /** To the app over UDP, or over the broker when the request came from there (to == null). */
    private void send(byte[] frame, SocketAddress to) throws IOException {
        if (to != null) {
            socket.send(new DatagramPacket(frame, frame.length, to));
        } else if (mqtt != null) {
            byte[] topic = aircraftTopic.getBytes(StandardCharsets.UTF_8);
            byte[] body = new byte[2 + topic.length + frame.length];
            body[0] = (byte) (topic.length >> 8);
            body[1] = (byte) topic.length;
            System.arraycopy(topic, 0, body, 2, topic.length);
            System.arraycopy(frame, 0, body, 2 + topic.length, frame.length);
            mqttPacket(0x30, body);
        }
    }

    /** Connects to the broker, subscribes to the app's topic and handles what arrives there. */
    private void mqtt(String hostPort, String sn) throws IOException {
        String[] hp = hostPort.split(":");
        Socket broker = new Socket(hp[0], Integer.parseInt(hp[1]));
        mqtt = broker.getOutputStream();
        aircraftTopic = "gduraw/aircraft2server/datalinkcmd/" + sn;
        byte[] id = ("stand-in-" + sn).getBytes(StandardCharsets.UTF_8);
        byte[] connect = new byte[12 + id.length];
        System.arraycopy(new byte[]{0, 4, 'M', 'Q', 'T', 'T', 4, 2, 0, 60, 0, (byte) id.length}, 0, connect, 0, 12);
        System.arraycopy(id, 0, connect, 12, id.length);
        mqttPacket(0x10, connect);
        byte[] topic = ("gduraw/app2server/datalinkcmd/" + sn).getBytes(StandardCharsets.UTF_8);
        byte[] subscribe = new byte[5 + topic.length];
        subscribe[1] = 1;
        subscribe[3] = (byte) topic.length;
        System.arraycopy(topic, 0, subscribe, 4, topic.length);
        mqttPacket(0x82, subscribe);
        Thread reader = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(broker.getInputStream())) {
                while (true) {
                    int type = in.readUnsignedByte();
                    int length = 0;
                    for (int shift = 0, b = 0x80; (b & 0x80) != 0; shift += 7) {
                        b = in.readUnsignedByte();
                        length |= (b & 0x7F) << shift;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if ((type & 0xF0) == 0x30) {
                        int topicLength = (body[0] & 0xFF) << 8 | body[1] & 0xFF;
                        System.out.println("mqtt frame on " + new String(body, 2, topicLength, StandardCharsets.UTF_8));
                        handle(Arrays.copyOfRange(body, 2 + topicLength, body.length), null);
                    } else if ((type & 0xF0) == 0x20) {
                        System.out.println("mqtt connected to " + hostPort);
                    }
                }
            } catch (IOException e) {
                System.out.println("mqtt closed: " + e.getMessage());
            }
        });
        reader.setDaemon(true);
        reader.start();
        Thread ping = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(30000);
                    mqttPacket(0xC0, new byte[0]);
                }
            } catch (Exception e) {
                System.out.println("mqtt ping stopped: " + e.getMessage());
            }
        });
        ping.setDaemon(true);
        ping.start();
    }

    private synchronized void mqttPacket(int type, byte[] body) throws IOException {
        java.io.ByteArrayOutputStream packet = new java.io.ByteArrayOutputStream();
        packet.write(type);
        int length = body.length;
        do {
            int b = length & 0x7F;
            length >>= 7;
            packet.write(length > 0 ? b | 0x80 : b);
        } while (length > 0);
        packet.write(body);
        mqtt.write(packet.toByteArray());
        mqtt.flush();
    }

    /** The uploader's answer to one request; files go into the upload folder under their base name. */
    private byte[] upload(int msgId, byte[] content) throws IOException {
        String text = new String(content, StandardCharsets.UTF_8);
        String answer;
        if (msgId == 0) {
            answer = "{\"ack\":0,\"id\":" + (++fileId % 255 + 1) + "}";
        } else if (msgId == 7) {
            String path = text.replaceAll(".*\"path\":\"([^\"]*)\".*", "$1");
            uploading = new File(uploadDir, new File(path).getName());
            Files.write(uploading.toPath(), new byte[0]);
            nextPacket = 0;
            answer = "{\"ack\":0,\"fid\":" + text.replaceAll(".*\"fid\":(\\d+).*", "$1") + "}";
        } else if (msgId == 8 && uploading != null && content.length >= 8) {
            int len = (content[2] & 0xFF) | (content[3] & 0xFF) << 8;
            int index = (content[4] & 0xFF) | (content[5] & 0xFF) << 8 | (content[6] & 0xFF) << 16 | (content[7] & 0xFF) << 24;
            if (index == nextPacket) {
                Files.write(uploading.toPath(), Arrays.copyOfRange(content, 8, 8 + len), java.nio.file.StandardOpenOption.APPEND);
                nextPacket++;
            }
            answer = "{\"num\":" + nextPacket + "}";
        } else if (msgId == 1 && uploading != null) {
            String md5 = md5(Files.readAllBytes(uploading.toPath()));
            boolean same = text.toLowerCase().contains("\"res\":\"" + md5 + "\"");
            System.out.println("upload " + uploading.getName() + " md5 " + md5 + (same ? " ok" : " differs"));
            answer = "{\"ack\":" + (same ? 0 : 1) + "}";
        } else {
            answer = "{\"ack\":0}";
        }
        return answer.getBytes(StandardCharsets.UTF_8);
    }

    /** One 'U' frame of the older flow's upload (see --usb-upgrade), answered with its 0x54 push. */
    private void usbUpgrade(byte[] u, SocketAddress from) throws IOException {
        int size = (u[1] & 0xFF) | (u[2] & 0xFF) << 8;
        int xor = 0;
        for (int i = 1; i < u.length - 2; i++) xor ^= u[i];
        int type = u[6] & 0x0F;
        int number = (u[9] & 0xFF) | (u[10] & 0xFF) << 8 | (u[11] & 0xFF) << 16 | (u[12] & 0xFF) << 24;
        int len = Math.min((u[13] & 0xFF) | (u[14] & 0xFF) << 8, u.length - 17);
        byte[] data = Arrays.copyOfRange(u, 15, 15 + len);
        boolean ok = size == u.length - 4 && (byte) xor == u[u.length - 2];
        System.out.printf("usb-upgrade target=0x%02X seq=%d type=%d packet=%d len=%d%s%n", u[3], u[4], type, number, len,
                ok ? "" : " BAD-FRAME");
        if (!ok) return;
        int status = type == 0 ? 6 : type == 1 ? 9 : 7;
        if (type == 0) {
            String json = new String(data, StandardCharsets.UTF_8);
            uploading = new File(usbUpgradeDir, new File(json.replaceAll(".*\"name\":\"([^\"]*)\".*", "$1")).getName());
            usbUpgradeMd5 = json.replaceAll(".*\"MD5\":\"([^\"]*)\".*", "$1");
            System.out.println("usb-upgrade " + uploading.getName() + " path " + json.replaceAll(".*\"path\":\"([^\"]*)\".*", "$1").replace("\\/", "/"));
            Files.write(uploading.toPath(), new byte[0]);
            nextPacket = 1;
        } else if (type == 1 && uploading != null && number == nextPacket) {
            Files.write(uploading.toPath(), data, java.nio.file.StandardOpenOption.APPEND);
            nextPacket++;
        } else if (type == 2 && uploading != null) {
            String md5 = md5(Files.readAllBytes(uploading.toPath()));
            System.out.println("usb-upgrade " + uploading.getName() + " md5 " + md5 + (md5.equalsIgnoreCase(usbUpgradeMd5) ? " ok" : " differs"));
        }
        byte[] content = {(byte) status, 0, 0, (byte) number, (byte) (number >> 8), (byte) (number >> 16), (byte) (number >> 24)};
        send(encode(0, 2, 1, 1, 4, 1, 0x54, 0, content), from);
        if (type == 2) send(encode(0, 2, 1, 1, 4, 1, 0x55, 0, new byte[]{7}), from);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Media frames carry the request's serial, as some drones' downloads are matched by it. */
    private void sendMedia(int camera, int serial, byte[] content, SocketAddress to) throws IOException {
        send(encode(0, 2, 2, camera, 4, 1, 0x0329, serial, content), to);
    }

    private List<File> mediaFiles() {
        File[] files = mediaDir.listFiles(File::isFile);
        List<File> list = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        list.sort((x, y) -> x.getName().compareTo(y.getName()));
        return list;
    }

    private static boolean isVideo(File f) {
        return f.getName().toLowerCase().endsWith(".mp4");
    }

    /** The HTTP media list and delete, from the same folder; one line per request. */
    private void serveMedia(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/uav.cgi", exchange -> {
            Map<String, String> q = new HashMap<>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            boolean video = "video".equals(q.get("type"));
            String body;
            if ("delete".equals(q.get("op"))) {
                File file = new File(mediaDir, new File(String.valueOf(q.get("name"))).getName());
                body = "{\"Result\":\"" + (file.isFile() && isVideo(file) == video && file.delete() ? "OK" : "FAIL") + "\"}";
            } else {
                List<File> files = new ArrayList<>();
                for (File f : mediaFiles()) if (isVideo(f) == video) files.add(f);
                int page = Math.max(1, Integer.parseInt(q.getOrDefault("startPos", "1")));
                StringBuilder items = new StringBuilder();
                for (int i = (page - 1) * 10; i < Math.min(page * 10, files.size()); i++) {
                    File f = files.get(i);
                    items.append(items.length() > 0 ? "," : "").append(String.format(
                            "{\"path\":\"/media/%s\",\"size\":\"%d\",\"thumb\":\"/media/%s\",\"title\":\"%s\",\"created\":\"%tF %<tT.000\"}",
                            f.getName(), f.length(), f.getName(), f.getName(), f.lastModified()));
                }
                body = "{\"data\":[" + items + "],\"totalPage\":" + Math.max(1, (files.size() + 9) / 10) + ",\"currentPage\":" + page + "}";
            }
            System.out.println("http " + exchange.getRequestURI() + " -> " + body);
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    private void pushLoop() {
        while (true) {
            try {
                Thread.sleep(1000);
                SocketAddress to = app;
                for (byte[] frame : pushFrames) {
                    if (to != null) socket.send(new DatagramPacket(frame, frame.length, to));
                    if (mqtt != null) send(frame, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void preview(boolean begin, InetAddress host) {
        if (begin && streamer == null) {
            List<List<byte[]>> clip = clips.get(nextClip++ % clips.size());
            streamer = new Thread(() -> stream(clip, host));
            streamer.setDaemon(true);
            streamer.start();
        } else if (!begin) {
            streamer = null;
        }
        System.out.println("image stream " + (begin ? "on to port " + imagePort : "off"));
    }

    /** Sends the clip's frames as RTP until the preview is paused; big NAL units go as FU-A. */
    private void stream(List<List<byte[]>> clip, InetAddress host) {
        int seq = 0;
        long ts = 0;
        try {
            while (true) {
                for (List<byte[]> unit : clip) {
                    if (streamer != Thread.currentThread()) return;
                    for (int n = 0; n < unit.size(); n++) {
                        byte[] nal = unit.get(n);
                        boolean last = n == unit.size() - 1;
                        if (nal.length <= 1400) {
                            sendRtp(host, seq++, ts, last, nal);
                            continue;
                        }
                        for (int off = 1; off < nal.length; off += 1400) {
                            int end = Math.min(off + 1400, nal.length);
                            byte[] fu = new byte[2 + end - off];
                            fu[0] = (byte) (nal[0] & 0xE0 | 28);
                            fu[1] = (byte) ((off == 1 ? 0x80 : 0) | (end == nal.length ? 0x40 : 0) | nal[0] & 0x1F);
                            System.arraycopy(nal, off, fu, 2, end - off);
                            sendRtp(host, seq++, ts, last && end == nal.length, fu);
                        }
                    }
                    ts += 3000;
                    Thread.sleep(1000 / 30);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRtp(InetAddress host, int seq, long ts, boolean marker, byte[] payload) throws IOException {
        byte[] p = new byte[12 + payload.length];
        p[0] = (byte) 0x80;
        p[1] = (byte) ((marker ? 0x80 : 0) | 96);
        p[2] = (byte) (seq >> 8);
        p[3] = (byte) seq;
        for (int i = 0; i < 4; i++) p[4 + i] = (byte) (ts >> (24 - 8 * i));
        System.arraycopy(payload, 0, p, 12, payload.length);
        socket.send(new DatagramPacket(p, p.length, host, imagePort));
    }

    /**
     * Splits Annex-B H.264 into access units, each a list of NAL units without start codes: a unit
     * ends before a non-VCL NAL unit, or a slice starting a picture, that follows a slice.
     */
    static List<List<byte[]>> accessUnits(byte[] b) {
        List<List<byte[]>> units = new ArrayList<>();
        List<byte[]> unit = new ArrayList<>();
        boolean afterSlice = false;
        for (int from = -1, i = 0; i <= b.length; i++) {
            boolean startCode = i + 2 < b.length && b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1;
            if (!startCode && i < b.length) continue;
            if (from >= 0 && from < i) {
                byte[] nal = Arrays.copyOfRange(b, from, startCode && b[i - 1] == 0 ? i - 1 : i);
                boolean slice = (nal[0] & 0x1F) >= 1 && (nal[0] & 0x1F) <= 5;
                if (afterSlice && (!slice || nal.length > 1 && (nal[1] & 0x80) != 0)) {
                    units.add(unit);
                    unit = new ArrayList<>();
                }
                unit.add(nal);
                afterSlice = slice;
            }
            from = i + 3;
            i += 2;
        }
        if (!unit.isEmpty()) units.add(unit);
        return units;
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
