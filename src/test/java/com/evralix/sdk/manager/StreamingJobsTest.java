package com.evralix.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Looper;

import com.evralix.StandInDroneProcess;
import com.evralix.api.GduPlayView;
import com.evralix.api.listener.OnGetH264CallBack;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.sip.GduSIPManager;
import com.evralix.sip.OnSipListener;
import com.evralix.sip.TransmissionMode;
import com.lib.model.LiveType;
import com.lib.rtmp.CustomRTMPSender;
import com.lib.rtmp.IRTMPSender;
import com.lib.rtmp.RTMPSenderManager;
import com.lib.rtmp.RtmpPack;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * RTMP and GB/T 28181 pushes from the SDK's start against the stand-in drone streaming a clip: the
 * app hands each frame the preview gives it to both managers. The RTMP server is ffmpeg, the GB
 * platform stubs/sip/SipPlatform.java; ffprobe reads what they received.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamingJobsTest {

    /** Plan type S200 (1/4 msg 4), whose decoder takes its size from the stream, with a 4K camera (2/15). */
    private static final String PUSH = "4 1/4 4/1 09" + "00".repeat(23) + "\n3 2/15 4/1 0200\n";
    private static final String DEVICE = "34020000001320000001", PLATFORM = "34020000002000000001", REALM = "3402000000";
    private static final byte[] SPS = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x0D, (byte) 0xDA}, PPS = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x3C},
            IDR = {0, 0, 0, 1, 0x65, (byte) 0x88, (byte) 0x84}, P = {0, 0, 0, 1, 0x41, (byte) 0x9A, 0x02};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInDroneProcess drone;
    private final List<Process> processes = new ArrayList<>();
    private final List<String> printed = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        processes.forEach(Process::destroy);
        if (drone != null) drone.endSdk();
    }

    /** The SDK's start with the stand-in drone streaming the clip, the preview shown and its frames pushed. */
    private void startWithPicture() throws Exception {
        LiveStreamManager.getInstance();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> { }));
        GlobalVariable.UDPSocketIMGPort = StandInDroneProcess.freePort();
        GlobalVariable.sVideoPSList = null;
        String clip = new File(getClass().getResource("/video/clip320x240.h264").toURI()).getPath();
        drone = StandInDroneProcess.connectSdk("", PUSH, clip, String.valueOf(GlobalVariable.UDPSocketIMGPort));
        GduPlayView view = new GduPlayView(RuntimeEnvironment.getApplication());
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 1280, 720);
        view.init(null);
        view.setOnGetH264Cb(new OnGetH264CallBack() {
            public void onGetSpsPps(byte[] sps, byte[] pps) { }
            public void onGetH264(byte[] data, int size) {
                LiveStreamManager.getInstance().pushLiveVideoData(data, size);
                GBLiveStreamManager.getInstance().pushLiveVideoData(data, size);
            }
        });
        view.startPreview();
        assertTrue(until(() -> GlobalVariable.sVideoPSList != null && GlobalVariable.gimbalType == GimbalType.ByrdT_4kc, 10));
    }

    private Process run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        processes.add(p);
        new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines().forEach(printed::add)).start();
        return p;
    }

    private Process platform(int port, File psFile) throws Exception {
        File passwords = dir.newFile();
        Files.write(passwords.toPath(), (DEVICE + " s3cret\n").getBytes());
        Process p = run(System.getProperty("java.home") + "/bin/java", "stubs/sip/SipPlatform.java", String.valueOf(port), PLATFORM,
                REALM, passwords.getPath(), psFile.getPath());
        assertTrue(printed("sip platform listening"));
        return p;
    }

    private static void command(Process platform, String command) throws Exception {
        platform.getOutputStream().write((command + "\n").getBytes());
        platform.getOutputStream().flush();
    }

    /** Runs the main looper, clock included, until the condition holds or the time is up. */
    private static boolean until(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private boolean printed(String part) throws InterruptedException {
        return until(() -> printed.stream().anyMatch(line -> line.contains(part)), 15);
    }

    /** A device SIP manager on a free local port whose callbacks go to events ("onSetParam true", ...). */
    private static GduSIPManager manager(int port, String password, TransmissionMode media, List<String> events) throws Exception {
        GduSIPManager sip = new GduSIPManager((OnSipListener) Proxy.newProxyInstance(OnSipListener.class.getClassLoader(),
                new Class<?>[]{OnSipListener.class}, (proxy, method, args) -> events.add(method.getName() + " " + args[0])));
        sip.setLiveCMSParam(PLATFORM, REALM, DEVICE, "127.0.0.1", String.valueOf(port), password);
        sip.setDeviceParam("127.0.0.1", DEVICE, "vendor", String.valueOf(StandInDroneProcess.freePort()), "model");
        sip.initSIP(TransmissionMode.UDP, media);
        return sip;
    }

    private static String hex(byte[]... parts) {
        StringBuilder b = new StringBuilder();
        for (byte[] part : parts) for (byte x : part) b.append(String.format("%02x", x));
        return b.toString();
    }

    private static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes()));
    }

    /** ffprobe reads the file as the given container holding H.264 at the clip's size, 30 frames at least. */
    private static void assertClipIn(File file, String format) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "format=format_name:stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", file.getPath())
                .redirectErrorStream(true).start();
        String[] out = new String(p.getInputStream().readAllBytes()).trim().split("\n");
        assertEquals(Arrays.toString(out), format, out[out.length - 1]);
        assertTrue(out[0], out[0].startsWith("h264,320,240,") && Integer.parseInt(out[0].substring(13)) >= 30);
    }

    private static int freeTcpPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void rtmpPushesThePictureToTheServerAndReportsAFailedConnect() throws Exception {
        startWithPicture();
        LiveStreamManager live = LiveStreamManager.getInstance();
        List<String> errors = new CopyOnWriteArrayList<>();
        live.addLiveErrorStatusListener((code, message) -> errors.add(code + " " + message));
        String nowhere = "rtmp://127.0.0.1:" + freeTcpPort() + "/live/none";
        live.setLiveUrl(nowhere);
        assertEquals(0, live.startStream());
        assertTrue(until(() -> !errors.isEmpty(), 10));
        assertEquals("18 connect failed: " + nowhere, errors.get(0));
        live.stopStream();

        // A second push right after stopStream starts as the first did; the first's close does not end it.
        List<Process> servers = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        for (String name : new String[]{"out.flv", "again.flv"}) {
            int port = freeTcpPort();
            urls.add("rtmp://127.0.0.1:" + port + "/live/x");
            servers.add(run("ffmpeg", "-loglevel", "error", "-listen", "1", "-i", urls.get(urls.size() - 1), "-c", "copy", new File(dir.getRoot(), name).getPath()));
            String listen = String.format(":%04X 00000000:0000 0A", port);
            assertTrue(until(() -> { try { return Files.readString(Paths.get("/proc/net/tcp")).contains(listen); } catch (Exception e) { return false; } }, 10));
        }
        for (String url : urls) {
            live.setLiveUrl(url);
            assertEquals(0, live.startStream());
            assertTrue(until(live::isStreaming, 10));
            until(() -> false, 4);
            assertTrue(live.getLiveVideoFps() > 10 && live.isStreaming());
            live.stopStream();
        }
        // The sender closes each connection 1.5 s after its stop; the server then writes out what it got.
        for (int i = 0; i < 2; i++) {
            Process server = servers.get(i);
            assertTrue(until(() -> !server.isAlive(), 10));
            assertClipIn(new File(dir.getRoot(), i == 0 ? "out.flv" : "again.flv"), "flv");
        }
        assertEquals("[]", errors.subList(1, errors.size()).toString());
    }

    @Test
    public void gb28181RegistersAnswersTheInviteAndSendsThePictureAsPs() throws Exception {
        startWithPicture();
        int port = StandInDroneProcess.freePort();
        File ps = new File(dir.getRoot(), "out.ps");
        Process platform = platform(port, ps);
        GBLiveStreamManager gb = GBLiveStreamManager.getInstance();
        gb.initSIP(PLATFORM, REALM, "127.0.0.1", String.valueOf(port), "wrong", "127.0.0.1", DEVICE, 0);
        gb.startLive();
        assertTrue(printed("sent SIP/2.0 403 Forbidden [2 REGISTER]"));
        assertFalse(gb.getIsRegister());

        gb.initSIP(PLATFORM, REALM, "127.0.0.1", String.valueOf(port), "s3cret", "127.0.0.1", DEVICE, 0);
        gb.startLive();
        assertTrue(until(gb::getIsRegister, 10));
        assertTrue(printed("MESSAGE] Keepalive"));
        command(platform, "invite");
        assertTrue(printed("rtp first packet over udp"));
        command(platform, "control A50F0108");
        assertTrue(until(() -> ShadowLog.getLogsForTag("GBLiveStreamManager").stream().anyMatch(l -> l.msg.contains("DeviceControl")), 10));
        until(() -> false, 3);
        command(platform, "bye");
        assertTrue(printed("recv SIP/2.0 200 OK [2 BYE]"));
        gb.stopLive();
        assertTrue(printed("REGISTER] expires 0"));
        assertClipIn(ps, "mpeg");
    }

    @Test
    public void flvTagsCarryTheParameterSetsThenEachUnitBehindItsLength() {
        RtmpPack pack = new RtmpPack();
        pack.setLiveType(LiveType.WEIBO_LIVE);
        // AVC sequence header: profile, compatibility and level from the SPS, then SPS and PPS behind 2-byte lengths
        assertEquals("1700000000" + "0142c00dffe1" + "0005" + hex(SPS).substring(8) + "01" + "0003" + hex(PPS).substring(8),
                hex(pack.getVideoHeader(Arrays.asList(SPS, PPS), 1)));
        // an IDR unit is a key frame (1), others inter (2); codec 7, AVC NALU, composition time 0, 4-byte length
        assertEquals("17" + "01000000" + "00000003" + hex(IDR).substring(8), hex(pack.getVideoBody(IDR, 1)));
        assertEquals("27" + "01000000" + "00000003" + hex(P).substring(8), hex(pack.getVideoBody(P, 1)));
        // a whole frame as the preview hands it on is a key frame when it holds an IDR unit
        assertEquals("17", hex(pack.getVideoBody(ByteBuffer.allocate(SPS.length + PPS.length + IDR.length).put(SPS).put(PPS).put(IDR).array(), 1)).substring(0, 2));
        // H.265: profile, tier and level are the 12 SPS bytes after its NAL header and VPS id byte; the record
        // reaches lengthSizeMinusOne at its byte 21, then the arrays VPS, SPS, PPS; a frame with an IDR is key
        byte[] vps = {0, 0, 0, 1, 0x40, 0x01, 0x0C}, pps = {0, 0, 0, 1, 0x44, 0x01, (byte) 0xC1},
                sps = {0, 0, 0, 1, 0x42, 0x01, 0x01, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 0x5D}, idr = {0, 0, 0, 1, 0x26, 0x01, (byte) 0xAF};
        String h265 = hex(pack.getVideoHeader(Arrays.asList(sps, pps, vps), 2));
        assertEquals("1c00000000" + "01" + "0102030405060708090a0b0c" + "00".repeat(8) + "83" + "03" + "20" + "0001" + "0003" + "40010c", h265.substring(0, 72));
        assertEquals("1c", hex(pack.getVideoBody(ByteBuffer.allocate(41).put(vps).put(sps).put(pps).put(idr).array(), 2)).substring(0, 2));
        // the sender for DOUYU_LIVE passes the data through
        pack.setLiveType(LiveType.DOUYU_LIVE);
        assertArrayEquals(P, pack.getVideoBody(P, 1));
        IRTMPSender sender = new RTMPSenderManager().getRTMPSender(LiveType.DOUYU_LIVE);
        assertTrue(sender instanceof CustomRTMPSender);
        sender.onDestroy();
    }

    @Test
    public void psPacksEachFrameAfterAPackHeaderAndAKeyFrameWithTheStreamMapAndItsParameterSets() throws Exception {
        int port = StandInDroneProcess.freePort();
        File ps = new File(dir.getRoot(), "out.ps");
        Process platform = platform(port, ps);
        List<String> events = new CopyOnWriteArrayList<>();
        GduSIPManager sip = manager(port, "s3cret", TransmissionMode.TCP, events);
        sip.registerAccount();
        assertTrue(until(() -> events.contains("onRegisterCallbackState true"), 10));
        sip.setFrameRate(25);
        sip.setSPSPPS(ByteBuffer.allocate(SPS.length + PPS.length).put(SPS).put(PPS).array(), (byte) 1);
        command(platform, "invite");
        assertTrue(until(() -> events.contains("onIncomingCallAckState true"), 10));
        sip.muxH264WithPS(IDR, IDR.length);
        sip.muxH264WithPS(P, P.length);
        command(platform, "bye");
        assertTrue(until(() -> events.contains("onIncomingCallClosedState true"), 10));
        assertTrue(printed("rtp first packet over tcp"));
        String h = hex(Files.readAllBytes(ps.toPath()));
        // key frame: pack header (SCR 0), system header, stream map (H.264, type 0x1B, on E0), PES with PTS 0
        assertEquals(242, h.length());
        assertEquals("000001ba440004000401", h.substring(0, 20));
        assertEquals("000001bb0009", h.substring(28, 40));
        assertEquals("000001bc000ee0ff000000041be00000", h.substring(58, 90));
        assertEquals("000001e0001f" + "808005" + "2100010001" + hex(SPS, PPS, IDR), h.substring(98, 172));
        // inter frame 1/25 s later: pack header and PES at 3600 (90 kHz), the frame alone
        assertEquals("000001ba440004708401", h.substring(172, 192));
        assertEquals("000001e0000f" + "808005" + "2100011c21" + hex(P), h.substring(200));
    }

    @Test
    public void theDigestAnswerIsMd5OfHa1TheNonceAndHa2() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            GduSIPManager sip = manager(server.getLocalPort(), "pw", TransmissionMode.UDP, new CopyOnWriteArrayList<>());
            sip.registerAccount();
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            server.receive(packet);
            String register = new String(packet.getData(), 0, packet.getLength());
            byte[] challenge = ("SIP/2.0 401 Unauthorized\r\n" + register.lines().filter(l -> l.matches("(Via|From|To|Call-ID|CSeq):.*"))
                    .collect(Collectors.joining("\r\n")) + "\r\nWWW-Authenticate: Digest realm=\"" + REALM
                    + "\", nonce=\"n0nce\", algorithm=MD5\r\nContent-Length: 0\r\n\r\n").getBytes();
            server.send(new DatagramPacket(challenge, challenge.length, packet.getSocketAddress()));
            server.receive(packet);
            String answer = new String(packet.getData(), 0, packet.getLength());
            String uri = "sip:" + PLATFORM + "@127.0.0.1:" + server.getLocalPort();
            assertTrue(answer, answer.contains("username=\"" + DEVICE + "\"") && answer.contains("uri=\"" + uri + "\""));
            String response = md5(md5(DEVICE + ":" + REALM + ":pw") + ":n0nce:" + md5("REGISTER:" + uri));
            assertTrue(answer, answer.contains("response=\"" + response + "\""));
        }
    }
}
