package com.evralix.remotecontrol;

import static com.evralix.StandInDroneProcess.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.evralix.StandInControllerLink;
import com.evralix.StandInDroneProcess;
import com.evralix.api.GduDroneApi;
import com.evralix.api.listener.OnDroneConnectListener;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.remotecontrol.main.GduRCManager;
import com.evralix.remotecontrol.manager.GduUsbConnection;
import com.evralix.remotecontrol.profile.LocalNetworkProfile;
import com.evralix.remotecontrol.usb.AbstractUsbConnection;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.remotecontrol.usb.saga.OnGetSkyModelStatus;
import com.evralix.remotecontrol.usb.saga.RingBuffer;
import com.evralix.remotecontrol.usb.saga.SagaCommandFramer;
import com.evralix.remotecontrol.usb.saga.SagaFrameParser;
import com.evralix.remotecontrol.usb.saga.SagaPacket;
import com.evralix.remotecontroller.CalibrationState;
import com.evralix.sdk.customkey.CustomKey;
import com.evralix.sdk.customkey.CustomKeyMenu;
import com.evralix.sdk.customkey.DaoMaster;
import com.evralix.sdk.customkey.DaoSession;
import com.evralix.sdk.customkey.GDUCustomKey;
import com.evralix.sdk.customkey.RcCustomKeyBean;
import com.evralix.sdk.customkey.RcCustomKeyDaoHelper;
import com.evralix.sdk.customkey.RcCustomKeyManager;
import com.evralix.sdk.manager.GDUSDKManager;
import com.evralix.sdk.remotecontroller.GDURemoteController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The remote-controller jobs through the stand-in controller (stubs/rc), run as its own process:
 * Robolectric's USB host has its accessory "AR8020" attached and permitted, and hands the SDK a
 * link to the stand-in as the accessory's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControllerJobsTest {

    private static final String SN_REPLY = "0x0500 0000" + hex("EVXUSB0000000RC01") + "\n";
    private StandInDroneProcess drone;
    private Controller rc;
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private final AtomicInteger connects = new AtomicInteger();
    private final AtomicInteger disconnects = new AtomicInteger();

    @After
    public void stop() throws IOException {
        // Unplugged first: a close waits for the accessory read, which returns at the stream's end.
        for (Socket link : links) if (!link.isClosed() && !link.isInputShutdown()) link.shutdownInput();
        if (drone != null) drone.endSdk();
        if (rc != null) rc.close();
        AbstractUsbConnection.accessoryStreams = new AbstractUsbConnection.AccessoryStreams();
    }

    @Test
    public void usbLinkCarriesTheDroneAndADetachReleasesIt() throws Exception {
        GduDroneApi api = startUsb(SN_REPLY, "0x7F 1/1 4/1 00\n", "");
        Activity activity = Robolectric.setupActivity(Activity.class);
        api.registerSomething(activity);
        assertTrue(api.isUsbConnected());
        rc.line("cmd=132 len=28 payload=fe55");
        waitFor("SN", () -> GlobalVariable.SN != null);
        assertEquals("EVXUSB0000000RC01", api.getUniqueCode());
        CompletableFuture<Integer> time = new CompletableFuture<>();
        GduSocketManager.getInstance().getCommunication().synTime((code, frame) -> time.complete((int) code));
        assertEquals(0, (int) await(time));

        // A detach releases the controller (its read returns with the drone's next push) and
        // breaks the drone link.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_ACCESSORY_DETACHED));
        waitFor("release", () -> !api.isUsbConnected() && disconnects.get() == 1);
        rc.line("accessory closed");

        // USB power comes back (receivers registered anew): 2 s later the SDK reconnects.
        api.unregisterSomethiong(activity);
        api.registerSomething(activity);
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        waitFor("reconnect", () -> connects.get() == 2 && api.isUsbConnected());

        // The controller's stream ends (cable pulled): the link closes.
        links.get(1).shutdownInput();
        waitFor("close", () -> !api.isUsbConnected());
        api.unregisterSomethiong(activity);
    }

    @Test
    public void controllerAnswersItsOwnQueries() throws Exception {
        startUsb(SN_REPLY, "", "0 " + hex("AR8020 1.2.3") + "\n25 00\n");
        GduRCManager manager = GduRCManager.getGduRCManager();
        CompletableFuture<String> version = new CompletableFuture<>();
        manager.getCOMII_Version(version::complete);
        assertEquals("AR8020 1.2.3", await(version));
        CompletableFuture<Boolean> skyOn = new CompletableFuture<>();
        manager.querySkyModelCurrentStatus(new OnGetSkyModelStatus() {
            public void onGetSkyModelStatus(boolean isOn) { skyOn.complete(isOn); }
            public void onGgetSkyMatchIds(byte[] ids) { }
        });
        assertTrue(await(skyOn));
        manager.notifyRemoteReverse(true);
        manager.sendfrequencyID2Remote(new byte[]{1, 2, 3, 4, 5, 6, 7});
        rc.line("cmd=111 len=1 payload=00");
        rc.line("cmd=103 len=7 payload=01020304050607");
        assertTrue(manager.isHadConnRC());
    }

    @Test
    public void controllerFirmwareIsFlashedFrameByFrame() throws Exception {
        startUsb(SN_REPLY, "", "");
        File firmware = File.createTempFile("rc-firmware", ".bin");
        Files.write(firmware.toPath(), "firmware".repeat(150).getBytes());
        List<Integer> progress = new CopyOnWriteArrayList<>();
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        GduRCManager.getGduRCManager().startFwUpgrade(firmware.getPath(), new FwUpgradeProgressListener() {
            public void onFinish() { finished.complete(true); }
            public void onProgress(int percent) { progress.add(percent); }
        });
        assertTrue(await(finished));
        waitFor(progress, () -> progress.contains(100));
        assertTrue(progress.toString(), progress.containsAll(Arrays.asList(0, 33, 66)));
        // 496 data bytes a frame after a 6-byte header: partition 0, frame number, frame count.
        rc.line("cmd=1 len=502 payload=000000000300" + hex("firmware"));
        rc.line("cmd=1 len=214 payload=000002000300");
    }

    @Test
    public void controllerComponentCalibrationReachesTheDrone() throws Exception {
        startUsb(SN_REPLY + "0x056E 00\n0x0524 00010203\n", "0x11 3/3 4/1 02\n", "");
        GDURemoteController controller = new GDURemoteController();
        CompletableFuture<CalibrationState> state = new CompletableFuture<>();
        controller.setCalibrationStateCallback(state::complete);
        CompletableFuture<Object> started = new CompletableFuture<>();
        controller.startRCMedianCalibration(error -> started.complete(error == null ? "started" : error));
        assertEquals("started", await(started));
        assertNotNull(drone.line("msg=1390 (0x056E) dest=3/3", "content=01"));
        assertEquals(CalibrationState.MEDIAN_CALIBRATING_SUCCEED, await(state));
        CompletableFuture<Object> version = new CompletableFuture<>();
        controller.getFirmwareVersion(new com.evralix.sdk.util.CommonCallbacks.CompletionCallbackWith<String>() {
            public void onSuccess(String v) { version.complete(v); }
            public void onFailure(com.evralix.common.error.GDUError error) { version.complete(error); }
        });
        assertEquals("1.2.3", await(version));
        // Throttle 1600, yaw 1450, pitch 1550, roll 1400 reach the drone as roll, pitch, throttle, yaw.
        CompletableFuture<Object> rods = new CompletableFuture<>();
        controller.setRCControlRodValue((short) 1600, (short) 1450, (short) 1550, (short) 1400, e -> rods.complete(e == null ? "sent" : e));
        assertEquals("sent", await(rods));
        assertNotNull(drone.line("msg=1392 (0x0570) dest=3/3", "content=7805" + "0e06" + "4006" + "aa05"));
    }

    @Test
    public void customKeysAreStoredAndTheirKeyFramesSendTheBoundCommands() throws Exception {
        // Key frames (content bytes 12, 16, 18): key 3 (KEY_L1) alone; zoom status 1, which is
        // binding 7; keys 1 and 2 together, which is the stored pair of row 101.
        String frame = "4 3/3 4/1 ";
        startUsb(SN_REPLY, frame + "00".repeat(18) + "01\n" + frame + "00".repeat(12) + "10" + "00".repeat(6)
                + "\n" + frame + "00".repeat(16) + "030000\n", "");
        new GDUCustomKey().setCustomKey(CustomKey.KEY_L1, CustomKeyMenu.GIMBAL_CENTER);
        DaoSession fresh = new DaoMaster(GDUSDKManager.getDaoSession().getDatabase()).newSession();
        assertEquals(0x65, fresh.getRcCustomKeyBeanDao().load(CustomKey.KEY_L1.type).getMenuType());
        assertEquals(CustomKeyMenu.GIMBAL_CENTER, new GDUCustomKey().getCustomKeySetting(CustomKey.KEY_L1));
        RcCustomKeyDaoHelper.insertData(new RcCustomKeyBean(7L, CustomKeyMenu.GIMBAL_DOWN.menu, 0, 0));
        RcCustomKeyDaoHelper.insertData(new RcCustomKeyBean(101L, 105, 1, 2));
        new RcCustomKeyManager();
        assertNotNull(drone.line("msg=1319 (0x0527) dest=2/"));
        assertNotNull(drone.line("msg=1360 (0x0550) dest=2/", "content=a6"));
        assertNotNull(drone.line("msg=1359 (0x054F) dest=2/", "content=00"));
    }

    @Test
    public void controllerFramesRule() {
        // FF 5A, command, 01, 00, length, payload sum, payload, then 1 to 4 zero bytes to a multiple of 4.
        SagaCommandFramer framer = new SagaCommandFramer();
        assertArrayEquals(bytes("ff5a8400010003000600010203000000"),
                framer.encodePacket((short) 132, new byte[]{1, 2, 3}, 3));
        assertArrayEquals(bytes("ff5a00000100000000000000"), framer.buildVersionRequest());
        // A reply split across two reads is parsed once whole; a wrong sum is dropped.
        RingBuffer ring = new RingBuffer(1024);
        byte[] reply = framer.encodePacket((short) 25, new byte[]{0, 9}, 2);
        ring.write(reply, 7);
        SagaFrameParser parser = new SagaFrameParser();
        assertEquals(null, parser.parseFrame(ring, ring.findMatch(bytes("ff5a"), bytes("ffa55aff"))));
        ring.write(Arrays.copyOfRange(reply, 7, reply.length), reply.length - 7);
        SagaPacket packet = parser.parseFrame(ring, ring.findMatch(bytes("ff5a"), bytes("ffa55aff")));
        assertEquals(25, packet.command);
        assertArrayEquals(new byte[]{0, 9}, packet.payload);
        reply[8]++;
        ring.write(reply, reply.length);
        assertEquals(null, parser.parseFrame(ring, ring.findMatch(bytes("ff5a"), bytes("ffa55aff"))));
    }

    @Test
    public void olderTransportRelaysATcpExchange() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            rc = new Controller(StandInDroneProcess.freePort(), "", "relay", "" + server.getLocalPort());
            StandInControllerLink.attach(links, rc.port);
            GduUsbConnection usb = new GduUsbConnection(RuntimeEnvironment.getApplication(),
                    RuntimeEnvironment.getApplication().getSystemService(UsbManager.class));
            usb.onResume();
            rc.line("accessory opened");
            // The media port 7068 of LocalNetworkProfile goes to the drone's port 80 through the link.
            // The relay drops what the app sends until the SDK's USB side has linked to it (port
            // 7058), so the request goes again on a new connection while none reaches the server.
            server.setSoTimeout(3000);
            Socket client = null, session = null;
            for (int i = 0; session == null && i < 5; i++) {
                client = StandInControllerLink.connect(links, InetAddress.getLocalHost(), 7068);
                client.getOutputStream().write("GET /uav.cgi".getBytes());
                try {
                    session = server.accept();
                } catch (java.net.SocketTimeoutException linkNotUpYet) {
                    client.close();
                }
            }
            assertEquals("GET /uav.cgi", new String(session.getInputStream().readNBytes(12)));
            // The reply crosses the link as about a hundred frames, several to one accessory read.
            byte[] reply = new byte[100_000];
            for (int i = 0; i < reply.length; i++) reply[i] = (byte) (i % 251);
            session.getOutputStream().write(reply);
            client.setSoTimeout(10_000);
            assertArrayEquals(reply, client.getInputStream().readNBytes(reply.length));
            rc.line("relay type=0 action=3 src=" + client.getLocalPort() + " dst=80 len=12");
            usb.release();
            new LocalNetworkProfile().applyAll(); // release() applies the drone's Wi-Fi addresses
        }
    }

    /** The SDK's USB start (init, connectUSB2) through a new stand-in controller to a new stand-in drone. */
    private GduDroneApi startUsb(String replies, String push, String rcReplies) throws Exception {
        GlobalVariable.UDP_SOCKET_PORT = StandInDroneProcess.freePort();
        GlobalVariable.connType = ConnType.MGP03_NONE;
        GlobalVariable.SN = null;
        new LocalNetworkProfile().applyAll();
        drone = new StandInDroneProcess(StandInDroneProcess.freePort(), replies, push);
        rc = new Controller(drone.port, rcReplies);
        StandInControllerLink.attach(links, rc.port);
        GduDroneApi api = GduDroneApi.getInstance();
        api.init(RuntimeEnvironment.getApplication());
        api.setOnDroneConnectListener(new OnDroneConnectListener() {
            public void onConnectSucc() { connects.incrementAndGet(); }
            public void onConnectFail() { }
            public void onDisConnect() { disconnects.incrementAndGet(); }
            public void onConnectMore() { }
        });
        api.connectUSB2();
        waitFor("connect", () -> connects.get() == 1);
        return api;
    }

    /** Waits up to 15 s for condition, running the main looper meanwhile. */
    private static void waitFor(Object what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void aHeldKeyRunsItsBoundActionOncePerPress() throws Exception {
        // Key 3 (KEY_L1) stays held through the key frames pushed every second.
        startUsb(SN_REPLY, "4 3/3 4/1 " + "00".repeat(18) + "01\n", "");
        new GDUCustomKey().setCustomKey(CustomKey.KEY_L1, CustomKeyMenu.GIMBAL_CENTER);
        new RcCustomKeyManager();
        assertNotNull(drone.line("msg=1319 (0x0527) dest=2/"));
        Thread.sleep(2500);
        assertEquals(1, drone.lines.stream().filter(l -> l.startsWith("msg=1319 (0x0527)")).count());
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** stubs/rc/StandInController.java as its own process on a free loopback port. */
    static class Controller implements AutoCloseable {
        final int port;
        final List<String> lines = new CopyOnWriteArrayList<>();
        private final Process process;

        Controller(int dronePort, String replies, String... relay) throws Exception {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
            File table = File.createTempFile("rc-replies", ".txt");
            Files.write(table.toPath(), replies.getBytes());
            List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                    "stubs/rc/StandInController.java", "" + port, "" + dronePort, table.getPath()));
            command.addAll(Arrays.asList(relay));
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    for (String line; (line = in.readLine()) != null; ) lines.add(line);
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            line("stand-in controller listening");
        }

        /** Waits up to 15 s for a printed line that starts with prefix. */
        void line(String prefix) throws InterruptedException {
            waitFor(Arrays.asList(prefix, lines), () -> lines.stream().anyMatch(l -> l.startsWith(prefix)));
        }

        @Override
        public void close() {
            process.destroy();
        }
    }

    @Test
    public void wholeControllerImageIsFlashedPartitionByPartitionToTheEnd() throws Exception {
        startUsb(SN_REPLY, "", "1 050000000100\n"); // the last frame's first ACK is lost
        // Over 2 MB: upgrade, upgrade-backup, app (then its tail) and app-backup partitions at 32 KB,
        // 96 KB, 160 KB and 3 MB, each a bare 256-byte header (size at bytes 14-17).
        byte[] image = new byte[3 * 1024 * 1024 + 256];
        for (int at : new int[]{32 << 10, 96 << 10, 160 << 10, (160 << 10) + 256, 3 << 20}) image[at + 15] = 1;
        File firmware = File.createTempFile("rc-image", ".bin");
        Files.write(firmware.toPath(), image);
        CompletableFuture<Boolean> finished = new CompletableFuture<>();
        GduRCManager.getGduRCManager().startFwUpgrade(firmware.getPath(), new FwUpgradeProgressListener() {
            public void onFinish() { finished.complete(true); }
            public void onProgress(int percent) { }
        });
        assertTrue(await(finished));
        // The app-backup partition (type 5) is the last: one frame of 36 prefix and 256 header bytes.
        rc.line("cmd=1 len=298 payload=050000000100");
    }
}
