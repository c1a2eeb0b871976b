package com.evralix.sdk.lte;

import static com.evralix.StandInDroneProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evralix.StandInDroneProcess;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.AirlinkType;
import com.evralix.gdusocket.GduSocketManager;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.function.BooleanSupplier;

/**
 * The 4G backup link from the SDK's start: the stand-in drone is also on Debian's mosquitto (the
 * project's config on a free port), and paho's MqttService is bound by the Robolectric host.
 */
@RunWith(RobolectricTestRunner.class)
public class LteLinkTest {

    private static final String SN = "EVX1234567890ABCD";
    private StandInDroneProcess drone;
    private Process broker;

    @After
    public void stop() {
        LTEConnectManager.getInstance().disconnect();
        GlobalVariable.isUseBackupsAirlink = false;
        if (drone != null) drone.endSdk();
        if (broker != null) broker.destroy();
    }

    private static boolean within(BooleanSupplier condition, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private static int synTime() throws Exception {
        CompletableFuture<Integer> code = new CompletableFuture<>();
        GduSocketManager.getInstance().getCommunication().synTime((c, frame) -> code.complete((int) c));
        return await(code);
    }

    @Test
    public void commandsAndTelemetryGoOverTheBrokerWhileTheBackupLinkIsOn() throws Exception {
        int port = StandInDroneProcess.freePort();
        String config = new String(Files.readAllBytes(new File("stubs/mqtt/mosquitto.conf").toPath()))
                .replace("listener 7883", "listener " + port);
        File conf = File.createTempFile("mosquitto", ".conf");
        Files.write(conf.toPath(), config.getBytes());

        // The SN answer, and the 4G status: aircraft on the broker (byte 3 = 1).
        drone = StandInDroneProcess.connectSdk("0x0500 0000" + hex(SN) + "00\n", "6 3/1 4/1 0100000100\n");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent()));
        LTEConnectManager link = LTEConnectManager.getInstance();
        link.setBroker("tcp://127.0.0.1:" + port, "app", "");
        GDULTE lte = new GDULTE(app);

        // No broker yet: the link tries and stays down.
        assertFalse(within(link::isConnected, 8));
        broker = new ProcessBuilder("mosquitto", "-c", conf.getPath()).redirectErrorStream(true).start();
        StandInDroneProcess airborne = new StandInDroneProcess(StandInDroneProcess.freePort(), "", "4 1/4 4/1 0b" + "00".repeat(22) + "\n",
                "--mqtt", "127.0.0.1:" + port, SN);
        try {
            assertTrue("no broker connection", within(link::isConnected, 20));
            assertNotNull(airborne.line("mqtt connected"));
            within(() -> false, 2); // the app subscribes once its connect callback has run

            lte.setType(AirlinkType.LTE);
            assertTrue("no switch to 4G", within(() -> GlobalVariable.isUseBackupsAirlink, 10));
            assertEquals(0, synTime());
            assertNotNull(airborne.line("msg=1281 (0x0501)"));
            GlobalVariable.planType = null;
            assertTrue("no telemetry over the broker", within(() -> GlobalVariable.planType != null, 5));

            lte.setType(AirlinkType.AIR_LINK);
            assertFalse(GlobalVariable.isUseBackupsAirlink);
            // The drone's answer to the connect request comes back to its callback, which tells the drone the image link.
            assertNotNull(drone.line("msg=1341 (0x053D) dest=3/1", "content=00"));
            assertEquals(0, synTime());
            assertEquals(2, drone.lines.stream().filter(l -> l.startsWith("msg=1281 (0x0501)")).count());

            // Off: the link leaves the broker, and paho's connectionLost(null) that follows is taken;
            // the poll leaves the broker alone until the link is on again.
            brokerLog();
            lte.setEnable(false);
            assertFalse(link.isConnected());
            lte.setEnable(false);
            assertTrue(within(() -> ShadowLog.getLogsForTag("connectMqtt").stream().anyMatch(l -> l.msg.equals("connectionLost = null")), 10));
            assertFalse("reconnected while off", within(link::isConnected, 10) || brokerLog().contains(" as " + SN + " "));
            lte.setEnable(true);
            assertTrue("no reconnect", within(link::isConnected, 10));
        } finally {
            airborne.close();
        }
    }

    private String brokerLog() throws IOException {
        byte[] log = new byte[broker.getInputStream().available()];
        return new String(log, 0, Math.max(0, broker.getInputStream().read(log)));
    }

    private static String hex(String text) {
        StringBuilder s = new StringBuilder();
        for (byte b : text.getBytes()) s.append(String.format("%02x", b));
        return s.toString();
    }
}
