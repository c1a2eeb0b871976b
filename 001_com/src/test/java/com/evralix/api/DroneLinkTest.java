package com.evralix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.api.listener.OnDroneConnectListener;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.PlanType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.remotecontrol.profile.LocalNetworkProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's start as an app uses it: init, loopback profile, connectWifi, against the stand-in
 * drone (stubs/drone) run as its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {

    private final List<String> droneLines = new CopyOnWriteArrayList<>();

    @Test
    public void connectsOnlyToALiveDroneThenCommandsTelemetryAndBreaks() throws Exception {
        int dronePort = freePort();
        GlobalVariable.UDP_SOCKET_PORT = freePort();
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch disconnected = new CountDownLatch(1);
        GduDroneApi api = GduDroneApi.getInstance();
        api.init(RuntimeEnvironment.getApplication());
        api.setOnDroneConnectListener(new OnDroneConnectListener() {
            public void onConnectSucc() { connected.countDown(); }
            public void onConnectFail() { }
            public void onDisConnect() { disconnected.countDown(); }
            public void onConnectMore() { }
        });
        new LocalNetworkProfile().applyAll();
        GDUComment.udpPort = dronePort;
        api.connectWifi();

        // No drone yet: two heartbeats pass without a connect.
        assertTrue("connected with no drone", !connected.await(6, TimeUnit.SECONDS));

        Process drone = startDrone(dronePort,
                "0x0500 0000455658313233343536373839304142434400\n",
                "4 1/4 4/1 0b0000000000000000000000000000000000000000000000\n0x26 2/1 4/1 01\n");
        try {
            assertTrue("no connect", connected.await(12, TimeUnit.SECONDS));

            GduCommunication3 communication = GduSocketManager.getInstance().getCommunication();
            AtomicInteger code = new AtomicInteger(-100);
            CountDownLatch acked = new CountDownLatch(1);
            communication.synTime((resultCode, frame) -> { code.set(resultCode); acked.countDown(); });
            assertTrue(acked.await(5, TimeUnit.SECONDS));
            assertEquals(0, code.get());
            assertTrue(droneLines.toString(), droneLines.stream().anyMatch(l -> l.startsWith("msg=1281 (0x0501) dest=1/1")));

            // Pushed telemetry lands in GlobalVariable; a legacy byte key fires on its message id.
            CountDownLatch byteKey = new CountDownLatch(1);
            communication.addCycleACKCB((byte) 0x26, (SocketCallBack3) (resultCode, frame) -> byteKey.countDown());
            assertTrue(byteKey.await(5, TimeUnit.SECONDS));
            assertEquals(PlanType.S280, GlobalVariable.planType);

            // The serial number is asked 5 s after connecting and comes from the reply table.
            for (int i = 0; i < 80 && GlobalVariable.SN == null; i++) Thread.sleep(100);
            assertEquals("EVX1234567890ABCD", api.getUniqueCode());

            // Releasing the USB marks the link broken: the next heartbeat disconnects.
            api.releaseResource();
            assertTrue("no disconnect", disconnected.await(7, TimeUnit.SECONDS));
        } finally {
            drone.destroy();
        }

        // No reply within 5 s: the callback gets code 1.
        AtomicInteger timeoutCode = new AtomicInteger(-100);
        CountDownLatch timedOut = new CountDownLatch(1);
        GduSocketManager.getInstance().getCommunication().synTime((resultCode, frame) -> {
            timeoutCode.set(resultCode);
            timedOut.countDown();
        });
        assertTrue(timedOut.await(9, TimeUnit.SECONDS));
        assertEquals(1, timeoutCode.get());
        api.onDestroy();
    }

    private Process startDrone(int port, String replies, String push) throws Exception {
        File dir = Files.createTempDirectory("drone").toFile();
        File replyFile = new File(dir, "replies.txt");
        File pushFile = new File(dir, "push.txt");
        Files.write(replyFile.toPath(), replies.getBytes());
        Files.write(pushFile.toPath(), push.getBytes());
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/drone/StandInDrone.java", String.valueOf(port), replyFile.getPath(), pushFile.getPath())
                .redirectErrorStream(true).start();
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    droneLines.add(line);
                    if (line.startsWith("stand-in drone listening")) listening.countDown();
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        assertTrue("stand-in did not start: " + droneLines, listening.await(30, TimeUnit.SECONDS));
        return process;
    }

    private static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
