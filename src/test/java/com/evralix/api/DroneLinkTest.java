package com.evralix.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evralix.StandInDroneProcess;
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

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's start as an app uses it: init, loopback profile, connectWifi, against the stand-in
 * drone (stubs/drone) run as its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class DroneLinkTest {

    @Test
    public void connectsOnlyToALiveDroneThenCommandsTelemetryAndBreaks() throws Exception {
        int dronePort = StandInDroneProcess.freePort();
        GlobalVariable.UDP_SOCKET_PORT = StandInDroneProcess.freePort();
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

        StandInDroneProcess drone = new StandInDroneProcess(dronePort,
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
            assertTrue(drone.lines.toString(), drone.line("msg=1281 (0x0501) dest=1/1") != null);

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
            drone.close();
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
}
