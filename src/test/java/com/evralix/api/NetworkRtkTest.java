package com.evralix.api;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evralix.StandInDroneProcess.await;
import static com.evralix.rtk.NetworkServiceChannelState.CONNECTING;
import static com.evralix.rtk.NetworkServiceChannelState.CONNECT_FAILED;
import static com.evralix.rtk.NetworkServiceChannelState.DISCONNECTED;
import static com.evralix.rtk.NetworkServiceChannelState.TRANSMITTING;

import android.os.Looper;

import com.evralix.StandInDroneProcess;
import com.evralix.api.ntrip.Crc24;
import com.evralix.api.ntrip.FrameAssembler;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.RTKNetConnectStatus;
import com.evralix.rtk.NetworkServiceChannelState;
import com.evralix.rtk.NetworkServiceSettings;
import com.evralix.rtk.PositioningSolution;
import com.evralix.rtk.RTKState;
import com.evralix.rtk.ReferenceStationSource;
import com.evralix.sdk.flightcontroller.GDUFlightController;
import com.evralix.sdk.flightcontroller.rtk.RTK;
import com.evralix.sdk.flightcontroller.rtk.RTKNetworkServiceProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HexFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Network RTK from the SDK's start against the stand-in drone and the stand-in NTRIP caster
 * (stubs/ntrip/NtripCaster.java, streaming the RTCM frames of ntrip/rtcm.hex), then the frame rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRtkTest {

    private static final String RTCM = "src/test/resources/ntrip/rtcm.hex", MOUNT = "RTCM32_GGB";
    private static final String GGA = nmea("GNGGA,023000.00,2230.00000,N,11354.00000,E,4,10,0.8,40.0,M,-3.2,M,1.0,0000");
    private static final HexFormat HEX = HexFormat.of();
    private StandInDroneProcess drone;
    private final List<Process> casters = new CopyOnWriteArrayList<>();
    private int port;
    private final List<String> casterLines = new CopyOnWriteArrayList<>(), events = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        casters.forEach(Process::destroy);
        if (drone == null) return;
        RtkNetManager.getInstance().release();
        drone.endSdk();
        GlobalVariable.droneFlyState = GlobalVariable.sRTKType = 0;   // as before the pushes, for later tests
    }

    @Test
    public void networkRtkLogsInSendsTheCastersFramesToTheDroneAndItsGgaToTheCaster() throws Exception {
        start(0);
        RtkNetManager rtk = RtkNetManager.getInstance();
        rtk.setListener(new RtkNetManager.RtkListener() {
            public void onConnected() { events.add("connected"); }
            public void onDisConnect() { events.add("disconnected"); }
            public void onReconnecting() { events.add("reconnecting"); }
            public void onReady() { events.add("ready"); }
            public void onStatusChanged(RTKNetConnectStatus status) { events.add(status.name()); }
        });
        rtk.setRtkConfig("127.0.0.1", "" + port, "alice", "secret", MOUNT);
        rtk.connect();
        // RTK type 0: the drone is told to take network RTK (1, 1), then RTK is switched on.
        assertNotNull(drone.line("msg=1395 (0x0573) dest=1/10", "content=0101000000000000"));
        assertNotNull(events.toString(), drone.line("msg=1431 (0x0597) dest=1/10", "content=01"));
        assertEquals("request GET /" + MOUNT + " HTTP/1.0 user=alice -> ICY 200 OK", casterLine("request"));
        for (String frame : frames()) assertNotNull(drone.line("msg=1336 (0x0538) dest=1/10", "content=" + frame));
        assertEquals("gga " + GGA.trim(), casterLine("gga"));
        assertEquals(RTKNetConnectStatus.CONNECTED, rtk.getStatus());
        Thread.sleep(1500);                                  // frames that came meanwhile wait in the main looper
        rtk.disconnect();
        assertNotNull(casterLine("closed user=alice"));
        assertNotNull(drone.line("msg=1431 (0x0597) dest=1/10", "content=00"));
        assertEquals(RTKNetConnectStatus.DISCONNECT, rtk.getStatus());

        rtk.setRtkConfig("127.0.0.1", "" + port, "alice", "guess", MOUNT);
        rtk.connect();
        assertTrue(events.toString(), until(() -> events.contains("SERVER_UNAUTHORIZED")));
        assertNotNull(casterLine("request GET /" + MOUNT + " HTTP/1.0 user=alice -> HTTP/1.0 401"));
        rtk.setRtkConfig("127.0.0.1", "" + port, "alice", "secret", "NEAREST");
        rtk.connect();                                       // the caster answers its source table
        assertNotNull(casterLine("request GET /NEAREST HTTP/1.0 user=alice -> SOURCETABLE 200 OK"));
        assertTrue(events.toString(), until(() -> events.contains("CONNECT_FAILED")));
        assertEquals(asList("connected", "ready", "disconnected", "SERVER_UNAUTHORIZED", "CONNECT_FAILED"), events);
        // Frame mode on mount RTCM32 of a caster sending the 1005 frame and the 264-byte one less its
        // last 3 bytes: the session ends inside the long frame. Plain mode on another mount starts afresh.
        Files.writeString(Paths.get("target/rtcm-cut.hex"), String.join("", frames()).substring(0, 2 * (25 + 261)));
        rtk.setRtkConfig("127.0.0.1", "" + startCaster("RTCM32", "target/rtcm-cut.hex"), "alice", "secret", "RTCM32");
        rtk.setGgaEnabled(true);
        rtk.connect();
        assertNotNull(casterLine("request GET /RTCM32 HTTP/1.0 user=alice -> ICY 200 OK"));
        Thread.sleep(1500);                                  // the caster has sent the cut stream once or more
        rtk.disconnect();
        // Plain mode: 256-byte pieces of the stream, each whole in a frame whose check holds
        rtk.setRtkConfig("127.0.0.1", "" + port, "alice", "secret", MOUNT);
        rtk.setGgaEnabled(false);
        rtk.connect();
        String[] piece = new String[1];
        until(() -> (piece[0] = drone.lines.stream().filter(l -> l.startsWith("msg=1336 (0x0538) dest=1/10"))
                .map(l -> l.substring(l.indexOf("content=") + 8)).filter(c -> c.length() == 512).findFirst().orElse(null)) != null);
        assertTrue(drone.lines.toString(), piece[0] != null && String.join("", frames()).repeat(3).contains(piece[0]));
        rtk.release();
        Timer heartbeat = (Timer) field("heartbeatTimer").get(rtk);
        assertThrows(IllegalStateException.class, () -> heartbeat.schedule(new TimerTask() { public void run() { } }, 1));
    }

    @Test
    public void aNewSdkStartEndsTheCasterSessionOfTheLastOne() throws Exception {
        start(0);
        RtkNetManager rtk = RtkNetManager.getInstance();
        rtk.setRtkConfig("127.0.0.1", "" + port, "alice", "secret", MOUNT);
        rtk.connect();
        assertEquals("request GET /" + MOUNT + " HTTP/1.0 user=alice -> ICY 200 OK", casterLine("request"));
        // The app ends the SDK and starts it again: the manager follows the new link and the old session goes.
        drone.endSdk();
        drone = StandInDroneProcess.connectSdk("", "");
        RtkNetManager.getInstance();
        assertNotNull(casterLine("closed user=alice"));
    }

    @Test
    public void serviceProviderStartsAndStopsTheNetworkService() throws Exception {
        start(1);
        RTKNetworkServiceProvider provider = RTKNetworkServiceProvider.getInstance();
        List<NetworkServiceChannelState> states = new CopyOnWriteArrayList<>();
        provider.addNetworkServiceStateCallback(s -> states.add(s.getChannelState()));
        provider.setCustomNetworkSettings(new NetworkServiceSettings("127.0.0.1", port, "alice", "secret", MOUNT));
        CompletableFuture<GDUError> started = new CompletableFuture<>();
        provider.startNetworkService(started::complete);
        assertNull(await(started));
        for (String frame : frames()) assertNotNull(drone.line("msg=1336 (0x0538) dest=1/10", "content=" + frame));
        assertEquals("gga " + GGA.trim(), casterLine("gga"));
        CompletableFuture<GDUError> stopped = new CompletableFuture<>();
        provider.stopNetworkService(stopped::complete);
        assertNull(await(stopped));
        assertEquals(asList(CONNECTING, TRANSMITTING, DISCONNECTED), states);
        assertNotNull(casterLine("closed user=alice"));

        provider.setCustomNetworkSettings(new NetworkServiceSettings("127.0.0.1", port, "alice", "guess", MOUNT));
        provider.startNetworkService(e -> { });
        assertTrue(states.toString(), until(() -> states.contains(CONNECT_FAILED)));
        assertNotNull(casterLine("request GET /" + MOUNT + " HTTP/1.0 user=alice -> HTTP/1.0 401"));
    }

    @Test
    public void rtkReportsThePushedStateAndSetsSourceAndDataType() throws Exception {
        start(3);
        RTK rtk = new GDUFlightController().getRTK();
        CompletableFuture<RTKState> state = new CompletableFuture<>();
        rtk.setStateCallback(state::complete);
        assertEquals(PositioningSolution.FIXED_POINT, await(state).getPositioningSolution());
        assertEquals(22.5, await(state).getBsLocation().getLatitude(), 1e-6);
        assertEquals(22.5, await(state).getMsFusionLocation().getLatitude(), 1e-6);
        assertEquals(113.9, await(state).getMsFusionLocation().getLongitude(), 1e-6);
        CompletableFuture<GDUError> source = new CompletableFuture<>(), dataType = new CompletableFuture<>();
        rtk.setReferenceStationSource(ReferenceStationSource.ONBOARD_RTK, source::complete);
        assertNull(await(source));
        assertNotNull(drone.line("msg=1395 (0x0573) dest=1/10", "content=0003000000000000"));
        // RTK type 3: the drone logs in to the caster itself, with the settings it is sent (port 2101),
        // each string after its length.
        RtkNetManager.getInstance().setRtkConfig("127.0.0.1", "2101", "alice", "secret", MOUNT);
        RtkNetManager.getInstance().connect();
        assertNotNull(drone.line("msg=1395 (0x0573) dest=1/10",
                "content=010309" + HEX.formatHex("127.0.0.1".getBytes()) + "35080a" + HEX.formatHex(MOUNT.getBytes())
                        + "05" + HEX.formatHex("alice".getBytes()) + "06" + HEX.formatHex("secret".getBytes())));
        rtk.setUseRTKDataType((byte) 2, dataType::complete);
        assertNull(await(dataType));
        assertNotNull(drone.line("msg=1412 (0x0584) dest=1/10", "content=02"));
    }

    @Test
    public void framesAreCutAtEachRtcmStartAndCheckedWithCrc24q() throws Exception {
        List<String> three = frames();
        for (String f : three) assertTrue(f, Crc24.verifyCrc24(HEX.parseHex(f), f.length() / 2 - 3));
        byte[] good = HEX.parseHex(String.join("", three)), bad = good.clone();
        bad[10] ^= 1;                                        // one bit off in a 1005 payload
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        for (int i = 0; i < 17; i++) stream.write(i == 15 ? bad : good);
        FrameAssembler assembler = new FrameAssembler();
        List<String> cut = new CopyOnWriteArrayList<>();
        assembler.setCallback(f -> cut.add(HEX.formatHex(f)));
        assembler.setGgbMode(true);
        assembler.addData(stream.toByteArray());
        until(() -> cut.size() >= 50);
        Thread.sleep(300);
        // Every frame in order, the 264-byte one whole, but the one failing CRC-24Q; each ends by its length.
        for (int i = 0; i < 50; i++) assertEquals("frame " + i, three.get(i < 45 ? i % 3 : (i + 1) % 3), cut.get(i));
        assertEquals(50, cut.size());
    }

    // The caster, and a drone on the ground with RTK fixed at 22.5 N 113.9 E reporting RTK type `type` and GGA
    private void start(int type) throws Exception {
        port = startCaster(MOUNT, RTCM);
        byte[] main = new byte[100], station = new byte[26];
        main[0] = 1;                                         // locked on the ground
        main[19] = 10;                                       // 10 satellites
        main[23] = 5;                                        // RTK status 5: Fixed
        put(main, 59, 1139000000);
        put(main, 63, 225000000);
        station[0] = (byte) type;
        put(station, 2, 1139000000);
        put(station, 6, 225000000);
        GlobalVariable.sRTKType = -1;
        GlobalVariable.droneFlyState = 0;
        drone = StandInDroneProcess.connectSdk("", "1 1/1 4/1 " + HEX.formatHex(main) + "\n1 1/10 4/1 "
                + HEX.formatHex(station) + "\n15 1/10 4/1 0000" + HEX.formatHex(GGA.getBytes()) + "\n");
        until(() -> GlobalVariable.sRTKType == type && GlobalVariable.droneFlyState == 1);
    }

    // Starts a caster for `mount` sending the hex file `rtcm`; returns its port
    private int startCaster(String mount, String rtcm) throws Exception {
        Process caster = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ntrip/NtripCaster.java",
                "0", mount, "alice", "secret", rtcm).redirectErrorStream(true).start();
        casters.add(caster);
        casterLines.clear();                                 // so the port read below is this caster's
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(caster.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) casterLines.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        return Integer.parseInt(casterLine("stand-in NTRIP caster").replaceAll(".*:(\\d+),.*", "$1"));
    }

    private String casterLine(String prefix) throws Exception {
        String[] found = new String[1];
        until(() -> (found[0] = casterLines.stream().filter(l -> l.startsWith(prefix)).findFirst().orElse(null)) != null);
        return found[0];
    }

    // Waits up to 20 s for c, running the main looper meanwhile
    private static boolean until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return c.getAsBoolean();
    }

    private static List<String> frames() throws Exception {
        return Files.readAllLines(Paths.get(RTCM)).stream().filter(l -> !l.startsWith("#")).collect(Collectors.toList());
    }

    private static String nmea(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) sum ^= c;
        return String.format("$%s*%02X\r\n", body, sum);
    }

    private static Field field(String name) throws Exception {
        Field f = RtkNetManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void put(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }
}
