package com.evralix.sdk.flightcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evralix.StandInDroneProcess.await;
import static com.evralix.StandInDroneProcess.control;
import static com.evralix.StandInDroneProcess.setting;

import com.evralix.StandInDroneProcess;
import com.evralix.api.CalibrationGeomagneticManager;
import com.evralix.api.GduControlManager;
import com.evralix.api.GduDroneApi;
import com.evralix.api.GduInfoManager;
import com.evralix.api.GduSettingManager;
import com.evralix.api.listener.OnGduInfoListener;
import com.evralix.api.listener.OnLowBatteryReturnListener;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.CalibrationState;
import com.evralix.drone.DroneException;
import com.evralix.drone.DroneInfo;
import com.evralix.drone.LocationCoordinate3D;
import com.evralix.flightcontroller.CompassCalibrationState;
import com.evralix.flightcontroller.FlightControlData;
import com.evralix.rtk.PositioningSolution;
import com.evralix.sdk.battery.GDUBattery;
import com.evralix.sdk.simulator.InitializationData;
import com.evralix.sdk.simulator.Simulator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The flight jobs from the SDK's start (init, connectWifi) against the stand-in drone, each
 * with the reply table and push file of its run.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightJobsTest {

    private StandInDroneProcess drone;

    private void start(String replies, String push) throws Exception {
        drone = StandInDroneProcess.connectSdk(replies, push);
    }

    @After
    public void stop() {
        if (drone != null) drone.endSdk();
    }


    @Test
    public void flightCommandsReachTheDroneAndBringItsAnswerBack() throws Exception {
        start("0x052C 00\n0x05A1 05\n0x052B 00\n0x0529 03\n0x052E -\n",
                "0x56 1/1 4/1 0201\n");
        GDUFlightController fc = new GDUFlightController();
        CompletableFuture<GDUError> takeoff = new CompletableFuture<>();
        fc.startTakeoff(e -> takeoff.complete((GDUError) e));
        assertNull(await(takeoff));
        CompletableFuture<GDUError> landing = new CompletableFuture<>();
        fc.startLanding(e -> landing.complete((GDUError) e));
        assertEquals(GDUError.COMMON_TIMEOUT, await(landing));

        GduControlManager controls = new GduControlManager();
        CompletableFuture<Object> home = new CompletableFuture<>();
        controls.oneKeyBack(control(home));
        assertEquals(true, await(home));
        CompletableFuture<Object> lowPower = new CompletableFuture<>();
        controls.immediatelyLowPowerBack(control(lowPower));
        assertEquals("failed 3", await(lowPower));
        controls.oneKeyLock();
        assertTrue(drone.line("msg=1321 (0x0529)").endsWith("content=01"));
        // The unanswered lock goes out again with the same serial before its 5 s timeout.
        String lock = drone.line("msg=1326 (0x052E) dest=1/1");
        for (int i = 0; i < 40 && drone.lines.stream().filter(lock::equals).count() < 2; i++) Thread.sleep(100);
        assertTrue(drone.lines.toString(), drone.lines.stream().filter(lock::equals).count() > 1);

        // The drone's low-battery return request reaches the app's listener while it flies, with
        // a tap-fly state callback set as well.
        fc.setTapFlyStateCallback(state -> { });
        GlobalVariable.droneFlyState = 0;
        CompletableFuture<Integer> smartBack = new CompletableFuture<>();
        GduInfoManager.getInstance(GduDroneApi.getInstance()).setOnLowBatteryReturnListener(new OnLowBatteryReturnListener() {
            public void onReciprocal(int mode) { smartBack.complete(-mode); }
            public void onSmartBack(int mode) { smartBack.complete(mode); }
        });
        assertEquals(2, (int) await(smartBack));
    }

    @Test
    public void settingsGoOutInMetresAndComeBackAsTheDroneReports() throws Exception {
        // Limit reply: height 120 m and distance 5000 m in centimetres; smart return on.
        start("0x054A 00\n0x0549 00\n0x0514 00e02e000020a10700\n0x0526 0001\n0x0516 0000017800\n0x0513 00c0c2e343403a690d\n0x0522 00000100\n"
                + "0x0521 005802b00401c80090010164002c01\n", "");
        GduSettingManager settings = new GduSettingManager();
        CompletableFuture<Object> set = new CompletableFuture<>();
        settings.setLimitHeightAndDistance(120, 5000, setting(set));
        assertEquals(drone.lines.toString(), 0, await(set));
        assertTrue(drone.line("msg=1354 (0x054A)").endsWith("content=017800"));
        assertTrue(drone.line("msg=1353 (0x0549)").endsWith("content=018813"));

        CompletableFuture<Object> limits = new CompletableFuture<>();
        settings.getLimitHeightAndDistance(setting(limits));
        assertArrayEquals(new int[]{120, 5000}, (int[]) await(limits));
        CompletableFuture<Object> home = new CompletableFuture<>();
        settings.getDroneHome(setting(home));
        com.evralix.map.LatLng point = (com.evralix.map.LatLng) await(home);
        assertEquals("22.5 113.9", point.latitude + " " + point.longitude);

        // A 45 m go-home height goes out in tenths from both setters.
        GDUFlightController fc = new GDUFlightController();
        CompletableFuture<Object> goHome = new CompletableFuture<>();
        fc.setGoHomeHeightInMeters((short) 45, e -> goHome.complete(e));
        assertNull(await(goHome));
        CompletableFuture<Object> returnHeight = new CompletableFuture<>();
        settings.setReturnHeight(45, setting(returnHeight));
        assertEquals(0, await(returnHeight));
        assertEquals(2, drone.lines.stream().filter(l -> l.startsWith("msg=1352 (0x0548)") && l.endsWith("content=c201")).count());
        CompletableFuture<Object> smart = new CompletableFuture<>();
        fc.getSmartReturnToHomeEnabled(with(smart));
        assertEquals(true, await(smart));
        CompletableFuture<Object> height = new CompletableFuture<>();
        fc.getMaxFlightHeight(with(height));
        assertEquals(120, await(height));
        // A setter called as soon as the assistant is made waits for the drone's obstacle
        // settings, so only the upward switch changes.
        CompletableFuture<Object> upward = new CompletableFuture<>();
        fc.getFlightAssistant().setUpwardVisionObstacleAvoidanceEnabled(true, e -> upward.complete(e));
        assertNull(await(upward));
        assertTrue(drone.line("msg=1378 (0x0562)").endsWith("content=005802b00400c80090010164002c01"));
        // The obstacle switch reply: 0 enables, vision sensing is off and the strategy on.
        CompletableFuture<Object> vision = new CompletableFuture<>();
        fc.getFlightAssistant().getVisionSensingEnabled(with(vision));
        assertEquals(false, await(vision));
    }

    @Test
    public void theChosenLimitsHoldAtTheDroneAndInTheState() throws Exception {
        byte[] main = new byte[100];
        main[41] = 120;                                  // height limit 120 m
        putInt(main, 71, 130);                           // flying at 130 m
        StringBuilder push = new StringBuilder();
        for (int i = 0; i < 9; i++) push.append("1 1/1 4/1 ").append(hex(main)).append('\n');
        start("0x0549 00\n", push.toString());
        GDUFlightController fc = new GDUFlightController();
        CompletableFuture<FlightControllerState> state = new CompletableFuture<>();
        fc.setStateCallback(state::complete);
        assertTrue(await(state).isHasReachedMaxFlightHeight());

        // A radius of 3000 m stays 3000 m when the limit is switched on again.
        CompletableFuture<Object> radius = new CompletableFuture<>();
        fc.setMaxFlightRadius(3000, e -> radius.complete(e));
        assertNull(await(radius));
        CompletableFuture<Object> enabled = new CompletableFuture<>();
        fc.setMaxFlightRadiusLimitationEnabled(true, e -> enabled.complete(e));
        assertNull(await(enabled));
        assertEquals(2, drone.lines.stream().filter(l -> l.startsWith("msg=1353 (0x0549)") && l.endsWith("content=01b80b")).count());
    }

    @Test
    public void speedsSticksAndSimulatorGoToTheDrone() throws Exception {
        start("0x0565 00\n", "");
        GDUFlightController fc = new GDUFlightController();
        fc.setVerticalSpeed((short) 150);
        assertTrue(drone.line("msg=1400 (0x0578)").endsWith("content=01"));
        assertTrue(drone.line("msg=1399 (0x0577)").endsWith("content=9600"));
        fc.stopVerticalSpeed();
        assertNotNull(drone.line("msg=1400 (0x0578) dest=1/1 serial=") );

        GlobalVariable.flyMode = 1;
        GlobalVariable.isFollowMeDoing = false;
        GlobalVariable.isHotpointDoing = false;
        fc.setVirtualStickModeEnabled(true, null);
        CompletableFuture<GDUError> stick = new CompletableFuture<>();
        fc.sendVirtualStickFlightControlData(new FlightControlData(1f, 2f, 0f, 1f), e -> stick.complete((GDUError) e));
        assertNull(await(stick));
        // roll 1600, pitch 1550, throttle 1600, yaw 1500 around the 1500 centre.
        assertTrue(drone.line("msg=1392 (0x0570)").endsWith("content=4006" + "0e06" + "4006" + "dc05"));

        CompletableFuture<GDUError> sim = new CompletableFuture<>();
        Simulator.getInstance().start(new InitializationData(new LocationCoordinate3D(22.5, 113.9, 10),
                (short) 90, PositioningSolution.FIXED_POINT, (byte) 12), e -> sim.complete((GDUError) e));
        assertNull(await(sim));
        assertTrue(drone.line("msg=1381 (0x0565)").contains("content=015a00"));
    }

    @Test
    public void pushedTelemetryReachesStateBatteryAndInfoListeners() throws Exception {
        byte[] main = new byte[100];
        main[19] = (byte) (10 | 4 << 5);                 // 10 satellites, signal level 4
        putInt(main, 59, 1139000000);                    // longitude 113.9
        putInt(main, 63, 225000000);                     // latitude 22.5
        StringBuilder push = new StringBuilder();
        for (int i = 0; i < 9; i++) push.append("1 1/1 4/1 ").append(hex(main)).append('\n');
        byte[] battery = new byte[40];
        battery[10] = 87;                                // percent
        push.append("4 1/8 4/1 ").append(hex(battery)).append('\n');
        push.append("3 3/1 4/1 010000" + "1e000000" + "3c0000000000\n"); // ground 30, sky 60 of 120
        push.append("0x37 1/2 4/1 0000000000000000" + "00fa00\n");        // obstacle 2.50 m
        byte[] radar = new byte[170];
        for (int i = 0; i < 34; i++) putInt(radar, i * 5, 20000 | 20000 << 16);   // out of range
        // One point (index, x, y) in each direction: four around (front at 8.00 m), up and down.
        int[][] points = {{0, 0, 800}, {21, -500, 0}, {24, 0, -600}, {27, 400, 0}, {30, 0, 300}, {33, 0, 120}};
        for (int[] p : points) putInt(radar, p[0] * 5, (p[1] & 0xffff) | p[2] << 16);
        push.append("0x13 1/2 4/1 ").append(hex(radar)).append('\n');
        start("0x050E 00010203\n0x051E 00030207\n", push.toString());

        GDUFlightController fc = new GDUFlightController();
        CompletableFuture<FlightControllerState> state = new CompletableFuture<>();
        fc.setStateCallback(state::complete);
        GDUBattery gduBattery = new GDUBattery();
        CompletableFuture<Integer> percent = new CompletableFuture<>();
        gduBattery.setStateCallback(s -> percent.complete(s.getChargeRemainingInPercent()));
        CompletableFuture<DroneInfo> info = new CompletableFuture<>();
        CompletableFuture<int[]> link = new CompletableFuture<>();
        new com.evralix.sdk.airlink.GDUAirLink().setUplinkSignalQualityCallback((down, up) -> link.complete(new int[]{down, up}));
        CompletableFuture<Object> obstacle = new CompletableFuture<>();
        com.evralix.api.ObstacleManager obstacles = new com.evralix.api.ObstacleManager();
        obstacles.setListener(new com.evralix.api.ObstacleManager.ObstacleListener() {
            public void onDistanceChanged(float distance) { obstacle.complete(distance); }
            public void onWarning() { }
            public void onObstacleEnabled(boolean state) { }
            public void onObstacleDisabled(boolean state) { }
        });
        CompletableFuture<Object> radarInfo = new CompletableFuture<>();
        fc.getFlightAssistant().setVisualPerceptionInformationCallback(with(radarInfo));
        // The app's own radar, made after the visual-perception callback and not kept, gets the
        // frames too, also after a garbage collection.
        java.util.concurrent.BlockingQueue<com.evralix.radar.PerceptionInformation> appRadarInfo = new java.util.concurrent.LinkedBlockingQueue<>();
        new com.evralix.sdk.radar.GDURadar().setRadarPerceptionInformationCallback(new com.evralix.sdk.util.CommonCallbacks.CompletionCallbackWith<com.evralix.radar.PerceptionInformation>() {
            public void onSuccess(com.evralix.radar.PerceptionInformation p) { appRadarInfo.add(p); }
            public void onFailure(GDUError error) { }
        });
        GduInfoManager.getInstance(GduDroneApi.getInstance()).setGduInfoListener(new OnGduInfoListener() {
            public void onInfoUpdate(DroneInfo droneInfo) { info.complete(droneInfo); }
            public void onExceptionUpdate(DroneException e) { }
        });

        FlightControllerState s = await(state);
        assertEquals(10, s.getSatelliteCount());
        assertEquals(GPSSignalLevel.LEVEL_4, s.getGpsSignalLevel());
        assertEquals(22.5, s.getAircraftLocation().getLatitude(), 1e-6);
        assertEquals(87, (int) await(percent));
        CompletableFuture<Object> batteryVersion = new CompletableFuture<>();
        gduBattery.getFirmwareVersion(with(batteryVersion));
        assertEquals("1.2.3", await(batteryVersion));
        assertEquals(113.9, await(info).longitude, 1e-6);
        assertArrayEquals(new int[]{75, 50}, await(link));
        assertEquals(2.5f, await(obstacle));
        com.evralix.radar.PerceptionInformation perception = (com.evralix.radar.PerceptionInformation) await(radarInfo);
        assertEquals(120, perception.getDownwardObstacleDistance());
        assertEquals(300, perception.getUpwardObstacleDistance());
        assertEquals(java.util.Map.of(0, 800f, 90, 400f, 180, 600f, 270, 500f), perception.getEveryAngleDistance());
        System.gc();
        appRadarInfo.clear();
        assertEquals(perception.getEveryAngleDistance(), appRadarInfo.poll(5, TimeUnit.SECONDS).getEveryAngleDistance());
        CompletableFuture<Object> linkVersion = new CompletableFuture<>();
        new com.evralix.sdk.airlink.GDUAirLink().getFirmwareVersion(with(linkVersion));
        assertEquals("3.2.7", await(linkVersion));
    }

    @Test
    public void compassCalibrationStartsFollowsTheDroneAndStops() throws Exception {
        start("0x0533 0000\n", "0xC0 1/1 4/1 01\n0xC0 1/1 4/1 02\n0xC0 1/1 4/1 00\n");
        List<CalibrationState> states = new CopyOnWriteArrayList<>();
        CompletableFuture<Void> calibrated = new CompletableFuture<>();
        CalibrationGeomagneticManager manager = new CalibrationGeomagneticManager();
        manager.setOnCalibrateGeomagneticListener(state -> {
            states.add(state);
            if (state == CalibrationState.Z_CALIBRATED) calibrated.complete(null);
        });
        manager.startCalibrate();
        await(calibrated);
        assertEquals(CalibrationState.XY_CALIBRATE_START, states.get(0));
        assertTrue(states.toString(), states.indexOf(CalibrationState.XY_CALIBRATE_END) + 1 == states.indexOf(CalibrationState.Z_CALIBRATE_START));

        Compass compass = new GDUFlightController().getCompass();
        CompletableFuture<CompassCalibrationState> vertical = new CompletableFuture<>();
        compass.setCalibrationStateCallback(s -> { if (s == CompassCalibrationState.VERTICAL) vertical.complete(s); });
        CompletableFuture<GDUError> started = new CompletableFuture<>();
        compass.startCalibration(e -> started.complete((GDUError) e));
        assertNull(await(started));
        await(vertical);
        CompletableFuture<GDUError> stopped = new CompletableFuture<>();
        compass.stopCalibration(e -> stopped.complete((GDUError) e));
        assertNull(await(stopped));
    }


    private static <T> com.evralix.sdk.util.CommonCallbacks.CompletionCallbackWith<T> with(CompletableFuture<Object> f) {
        return new com.evralix.sdk.util.CommonCallbacks.CompletionCallbackWith<T>() {
            public void onSuccess(T t) { f.complete(t); }
            public void onFailure(GDUError error) { f.complete(error); }
        };
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
