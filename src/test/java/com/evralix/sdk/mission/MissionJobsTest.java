package com.evralix.sdk.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static com.evralix.StandInDroneProcess.await;

import android.graphics.PointF;
import android.os.Looper;

import com.evralix.StandInDroneProcess;
import com.evralix.api.GduDroneApi;
import com.evralix.api.GduMapManager;
import com.evralix.api.RoutePlanning.CreatPaseXmlTool;
import com.evralix.api.RoutePlanning.EnumRoutePlanningOrder;
import com.evralix.api.RoutePlanning.KmlParseTool;
import com.evralix.api.RoutePlanning.OnRoutePlanListener;
import com.evralix.api.RoutePlanning.RoutePlanBean;
import com.evralix.api.RoutePlanning.RoutePlanManager;
import com.evralix.api.RoutePlanning.RoutePlanPoint;
import com.evralix.api.Util.GPSTranslateGuide;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.common.error.GDUMissionError;
import com.evralix.common.mission.followme.FollowMeHeading;
import com.evralix.common.mission.followme.FollowMeMission;
import com.evralix.common.mission.hotpoint.HotpointHeading;
import com.evralix.common.mission.hotpoint.HotpointMission;
import com.evralix.common.mission.hotpoint.HotpointStartPoint;
import com.evralix.common.mission.tapfly.TapFlyMission;
import com.evralix.common.mission.tapfly.TapFlyMode;
import com.evralix.drone.LocationCoordinate2D;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.util.GduFrameUtil3;
import com.evralix.map.LatLng;
import com.evralix.sdk.custommsg.GDUCustomMsg;
import com.evralix.sdk.flightcontroller.GDUFlightController;
import com.evralix.sdk.mission.followme.FollowMeMissionOperator;
import com.evralix.sdk.mission.followme.FollowMeMissionOperatorListener;
import com.evralix.sdk.mission.hotpoint.HotpointMissionOperator;
import com.evralix.sdk.mission.hotpoint.HotpointMissionOperatorListener;
import com.evralix.sdk.mission.tapfly.TapFlyMissionController;
import com.evralix.sdk.psdk.GDUPsdkCustomView;
import com.evralix.sdk.psdk.Megaphone;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.CRCX25;
import com.evralix.util.parser.KmlWriter;
import com.evralix.util.parser.Placemark;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Route planning, missions and payloads from the SDK's start (init, connectWifi) against the
 * stand-in drone, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionJobsTest {

    private static final String KML = MissionJobsTest.class.getResource("/mission/route.kml").getPath();
    private StandInDroneProcess drone;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        if (drone != null) drone.endSdk();
    }

    @Test
    public void aGcj02RouteReachesTheDroneAsScaledWgs84AndAFenceUploadsAndCloses() throws Exception {
        drone = StandInDroneProcess.connectSdk("", "0x52 1/1 4/1 01\n0x53 1/1 4/1 00\n");
        GduMapManager map = new GduMapManager();
        map.setOnRoutePlanListener(recorder(GduMapManager.OnRoutePlanListener.class, ""));
        map.setOnElectronicFenceListener(recorder(GduMapManager.OnElectronicFenceListener.class, ""));
        List<LatLng> gcj = Arrays.asList(new LatLng(39.9093, 116.3974), new LatLng(39.9100, 116.3990), new LatLng(39.9110, 116.4000));
        map.uploadRoutePlanPoints(gcj);
        waitFor("onRoutePlanUploadSucceed");
        // Point 1 of 3: WGS-84 longitude and latitude times 10^7 (116.3911563, 39.9078964), height 20 m in decimetres.
        assertNotNull(drone.line("msg=1457 (0x05B1) dest=1/1", "content=01" + "455fe18b" + "17c97634" + "00c8" + "0003"));
        assertNotNull(drone.line("msg=1457 (0x05B1) dest=1/1", "content=03" + "45604716" + "17c9b897" + "00c8" + "0003"));
        map.startRoutePlan();
        waitFor("onRoutePlanStartSucceed");
        assertTrue(drone.line("msg=1460 (0x05B4) dest=1/1").endsWith("content=01"));
        assertTrue(events.indexOf("onRoutePlanUploadSucceed") < events.indexOf("onRoutePlanStartSucceed"));
        waitFor("onRoutePlanning");

        map.uploadElectronicFencePoint(gcj);
        waitFor("onElectronicFenceUploadSucceed");
        assertNotNull(drone.line("msg=1458 (0x05B2) dest=1/1", "content=0003" + "455fe18b" + "17c97634"));
        waitFor("onInFence");
        map.closeElectronicFence();
        waitFor("onExitFence");
        assertNotNull(drone.line("msg=1459 (0x05B3) dest=1/1"));
    }

    @Test
    public void aKmlRouteIsReadAndWrittenBack() throws Exception {
        RoutePlanBean route = new KmlParseTool().parseKMLWithPull(KML);
        assertEquals("Run route 2", route.getProject().getProjectName() + " " + route.getProject().getReturnHome());
        assertEquals(Arrays.asList("116.3911564,39.9078965,50 hover 3 takePhoto -1", "116.3927560,39.9085962,55 takePhoto -1",
                "116.3937558,39.9095960,60 rotation 90"), points(route));
        File dir = Files.createTempDirectory("route").toFile();
        RoutePlanBean.ProjectBean project = route.getProject();
        project.setAltitudeMode(2);
        project.setTimerAction(1);
        project.setTimerValue(5);
        project.setReturnHeight(80);
        project.setTurnType(1);
        project.setReturnSpeed(12);
        assertTrue(new CreatPaseXmlTool().creatXmlWithPull(dir + "/route.xml", route));
        RoutePlanBean saved = new CreatPaseXmlTool().parseXMLWithPull(dir + "/route.xml");
        assertEquals(points(route), points(saved));
        project = saved.getProject();
        assertEquals("2 1 5 80 1 12", project.getAltitudeMode() + " " + project.getTimerAction() + " " + project.getTimerValue()
                + " " + project.getReturnHeight() + " " + project.getTurnType() + " " + project.getReturnSpeed());
        // A write that fails partway, here for want of way points, says so and keeps the saved file.
        RoutePlanBean broken = new RoutePlanBean();
        broken.setProject(project);
        broken.setWayPoint(null);
        assertFalse(new CreatPaseXmlTool().creatXmlWithPull(dir + "/route.xml", broken));
        assertEquals(points(route), points(new CreatPaseXmlTool().parseXMLWithPull(dir + "/route.xml")));

        List<Placemark> placemarks = new ArrayList<>();
        for (RoutePlanBean.PlacemarkBean point : route.getWayPoint().getWaypointsBean().getPlacemark()) {
            String[] xyz = point.getCoordinates().split(",");
            placemarks.add(new Placemark("WP" + placemarks.size(), "Waypoint",
                    new Placemark.Point(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]))));
        }
        KmlWriter.write(placemarks, dir + "/back.kml");
        String kml = new String(Files.readAllBytes(new File(dir, "back.kml").toPath()));
        assertTrue(kml, kml.contains("<name>WP2</name><styleUrl>#customstyle</styleUrl><Point><coordinates>116.3937558,39.909596,60.0</coordinates>"));
    }

    @Test
    public void theRoutePlanManagerSendsARouteWithProgressAndAnOrder() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x05B4 00\n", "0x57 1/1 4/1 00020001\n");
        RoutePlanManager manager = GduDroneApi.getInstance().getRoutePlanManager();
        manager.setOnRoutePlanListener(recorder(OnRoutePlanListener.class, ""));
        manager.sendRoutePlan2Drone(new KmlParseTool().parseKMLWithPull(KML));
        waitFor("sendRoutePlane2DroneSuccess[true]");
        assertEquals(Arrays.asList("beginCreateRoutePlan", "createRoutePlanSuccess[true, 3 waypoints]", "beginSendRoutePlan2Drone",
                "progressOfSendRoutePlanning2Drone[33.333332]", "progressOfSendRoutePlanning2Drone[66.666664]",
                "progressOfSendRoutePlanning2Drone[100.0]", "sendRoutePlane2DroneSuccess[true]"),
                events.stream().filter(e -> !e.startsWith("onRoutePlanningRunningStatus")).limit(7).collect(Collectors.toList()));
        assertNotNull(drone.line("msg=1457 (0x05B1)", "content=02" + "45602008" + "17c9918a" + "0226" + "0003"));
        CompletableFuture<Object> order = new CompletableFuture<>();
        manager.sendRoutePlanOrder(EnumRoutePlanningOrder.TASK_BEGIN, (ok, code) -> order.complete(ok));
        assertEquals(true, await(order));
        waitFor("onRoutePlanningRunningStatus[RUNNING, 2, TASK_NONE]");

        CompletableFuture<List<RoutePlanPoint>> surround = new CompletableFuture<>();
        manager.createSurroundTask(new double[]{0, 39.9, 116.4, 30.5, 90}, 5, -45, surround::complete);
        RoutePlanPoint point = await(surround).get(0);
        assertEquals("39.9 116.4 30 4", point.latitude + " " + point.longitude + " " + (int) point.height + " " + point.actions.size());
    }

    @Test
    public void anOrbitAFollowMeAndATapFlyStartReportAPushedStateAndStop() throws Exception {
        drone = StandInDroneProcess.connectSdk("", "0x40 1/0x1D 4/1 01\n0x0D 1/0x1D 4/1 01\n0x50 1/1 4/1 01\n");
        GduCommunication3 communication = GduSocketManager.getInstance().getCommunication();
        HotpointMissionOperator orbit = new HotpointMissionOperator();
        orbit.initCommunication(communication);
        orbit.addListener(recorder(HotpointMissionOperatorListener.class, "orbit "));
        ok(cb -> orbit.startMission(new HotpointMission(new LocationCoordinate2D(39.9, 116.4), 30, 20, 0.5f, false,
                HotpointStartPoint.NEAREST, HotpointHeading.TOWARDS_HOT_POINT, 0), cb));
        waitFor("orbit onExecutionStart");
        // Counterclockwise 0.5 and radius 20 m go out as -50 (0xCE) and 2000 cm; each change keeps the last of the other.
        assertNotNull(drone.line("msg=1361 (0x0551) dest=1/29", "content=0101" + "3333333333f34340" + "9a99999999195d40" + "ce" + "d007" + "b80b" + "0000"));
        ok(cb -> orbit.setRadius(25, cb));
        assertNotNull(drone.line("msg=1364 (0x0554) dest=1/29", "content=" + "c409" + "ce"));
        ok(cb -> orbit.setAngularVelocity(0.3f, cb));
        assertNotNull(drone.line("msg=1364 (0x0554) dest=1/29", "content=" + "c409" + "e2"));
        ok(cb -> orbit.setRadius(32.4f, cb));
        assertNotNull(drone.line("msg=1364 (0x0554) dest=1/29", "content=" + "a80c" + "e2"));
        ok(orbit::stop);
        assertNotNull(drone.line("msg=1361 (0x0551) dest=1/29", "content=02" + "00".repeat(24)));

        FollowMeMissionOperator followMe = new FollowMeMissionOperator();
        followMe.initCommunication(communication);
        followMe.addListener(recorder(FollowMeMissionOperatorListener.class, "followMe "));
        ok(cb -> followMe.startMission(new FollowMeMission(FollowMeHeading.TOWARD_FOLLOW_POSITION, 39.9, 116.4, 30), cb));
        waitFor("followMe onExecutionStart");
        ok(followMe::stopMission);
        // Off, at the target kept from the start (39.9, 116.4 as doubles), altitude 0.
        assertNotNull(drone.line("msg=1366 (0x0556) dest=1/29", "content=00" + "3333333333f34340" + "9a99999999195d40" + "00".repeat(6)));

        TapFlyMissionController tapFly = new TapFlyMissionController(new GDUFlightController());
        tapFly.setStateListener(info -> events.add("tapFly " + info.getLastMissionState() + " -> " + info.getMissionState()));
        ok(cb -> tapFly.beginMission(tapFlyMission(5), cb));
        waitFor("tapFly READY_TO_EXECUTE -> EXECUTING");
        ok(tapFly::stopMission);
        waitFor("tapFly EXECUTING -> READY_TO_EXECUTE");
        assertNotNull(drone.line("msg=1385 (0x0569) dest=1/1"));
        assertNotNull(drone.line("msg=1291 (0x050B) dest=1/1"));
    }

    @Test
    public void customMessagesTheMegaphoneAndAPsdkViewGoBetweenAppAndPayload() throws Exception {
        byte[] config = "{\"widgets\":[\"zoom\"]}".getBytes();
        int crc = CRCX25.crc_calculate(config, 0, config.length);
        GduFrame3 message = new GduFrame3();
        message.frameSrcSysID = 5;
        message.frameDesSysID = 4;
        message.frameDesComID = 1;
        message.frameMsgID = 16;
        message.frameContent = new byte[]{(byte) 0xC0, (byte) 0xFF, (byte) 0xEE};
        drone = StandInDroneProcess.connectSdk(String.format("0x0530 0000%s%s%s\n", le(1, 4), le(config.length, 4), le(crc, 2)),
                new BigInteger(1, GduFrameUtil3.gduFrame3ToByteArray(message)).toString(16) + "\n"
                        + "106 5/0 4/1 01" + le(config.length, 2) + "0000" + new BigInteger(1, config).toString(16) + "\n");
        GDUCustomMsg customMsg = new GDUCustomMsg();
        CompletableFuture<byte[]> received = new CompletableFuture<>();
        customMsg.setCustomMsgReceiveListener(received::complete);
        ok(cb -> customMsg.sendCustomMsg(new byte[]{1, 2, 3}, cb));
        assertNotNull(drone.line("msg=1332 (0x0534) dest=5/", "content=010203"));
        assertEquals("c0ffee", new BigInteger(1, await(received)).toString(16));

        Megaphone megaphone = new Megaphone();
        megaphone.playText("hello");
        megaphone.playText("hello");
        waitForLines("msg=1333 (0x0535)", "content=00000000" + "68656c6c6f" + "00", 2);
        File voice = File.createTempFile("voice", ".aac");
        Files.write(voice.toPath(), new byte[300]);
        Thread speaker = new Thread(() -> {
            megaphone.playVoice(voice.getPath());
            megaphone.playVoice(voice.getPath());
        });
        speaker.start();
        // Each call sends the 220-byte package 0, then the 80-byte last package 1 whose end flag is 01.
        waitForLines("msg=1333 (0x0535)", "01", 2);
        speaker.join(10000);

        GDUPsdkCustomView view = new GDUPsdkCustomView();
        view.getCustomView(recorder(GDUPsdkCustomView.OnPsdkCustomViewListener.class, "psdk "));
        waitFor("psdk onDownloadFinished[" + new String(config));
    }

    @Test
    public void customMessagesGoToThePayloadWhileAGimbalPushesToo() throws Exception {
        // Payload 5/7 and gimbal 2/15 both push every second, the payload first.
        GlobalVariable.mGimbalCompId = 0;
        drone = StandInDroneProcess.connectSdk("", "0x7F 5/7 4/1 00\n0x7F 2/15 4/1 00\n");
        waitUntil("gimbal 15", () -> GlobalVariable.mGimbalCompId == 15);
        Thread.sleep(1500);
        ok(cb -> new GDUCustomMsg().sendCustomMsg(new byte[]{1}, cb));
        assertNotNull(drone.lines.toString(), drone.line("msg=1332 (0x0534) dest=5/7"));
    }

    @Test
    public void rulesCoordinateConversionScalingMissionChecksAndCrc() throws Exception {
        LatLng wgs = GPSTranslateGuide.gcj2wgs(116.3974, 39.9093);
        assertEquals(39.9078965, wgs.latitude, 1e-7);
        assertEquals(116.3911564, wgs.longitude, 1e-7);
        LatLng paris = GPSTranslateGuide.gcj2wgs(2.3522, 48.8566);
        assertEquals("48.8566 2.3522", paris.latitude + " " + paris.longitude);
        assertEquals(1163911563, (int) (wgs.longitude * 10000000));

        assertNull(orbitMission(20).checkParameters());
        assertEquals(GDUMissionError.MISSION_RADIUS_INVALID, orbitMission(0).checkParameters());
        GlobalVariable.connStateEnum = ConnStateEnum.Conn_None;
        TapFlyMissionController tapFly = new TapFlyMissionController(new GDUFlightController());
        assertEquals(GDUMissionError.MISSION_SPEED_TOO_HIGH, result(cb -> tapFly.beginMission(tapFlyMission(20), cb)));
        assertEquals(GDUError.COMMON_DISCONNECTED, result(cb -> tapFly.beginMission(tapFlyMission(5), cb)));

        // CRC-16/X-25 check value, as the PSDK view download checks its files.
        assertEquals(0x906E, CRCX25.crc_calculate("123456789".getBytes(), 0, 9));
    }

    private static HotpointMission orbitMission(double radius) {
        return new HotpointMission(new LocationCoordinate2D(39.9, 116.4), 30, radius, 0.5f, true,
                HotpointStartPoint.NEAREST, HotpointHeading.TOWARDS_HOT_POINT, 0);
    }

    private static TapFlyMission tapFlyMission(float speed) {
        TapFlyMission mission = new TapFlyMission();
        mission.tapFlyMode = TapFlyMode.FORWARD;
        mission.speed = speed;
        mission.target = new PointF(116.41f, 39.91f);
        return mission;
    }

    /** Each waypoint as "longitude,latitude,height" then " action parameter" for each of its actions in order. */
    private static List<String> points(RoutePlanBean route) {
        List<String> list = new ArrayList<>();
        for (RoutePlanBean.PlacemarkBean point : route.getWayPoint().getWaypointsBean().getPlacemark()) {
            String text = point.getCoordinates();
            for (RoutePlanBean.subActionBean action : point.getActionsbean().getSubAction()) text += " " + action.getName() + " " + action.getPram();
            list.add(text);
        }
        return list;
    }

    /** Little-endian hex of the low bytes of value. */
    private static String le(int value, int bytes) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < bytes; i++) hex.append(String.format("%02x", value >> 8 * i & 0xFF));
        return hex.toString();
    }

    /** A listener of the given type that records each call as tag + method name + arguments. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type, String tag) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
            events.add(tag + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    /** Waits up to 15 s, running the main looper, for a recorded call starting with prefix. */
    private void waitFor(String prefix) throws Exception {
        waitUntil(prefix, () -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /** Waits for count lines of the drone starting with prefix and ending with end. */
    private void waitForLines(String prefix, String end, int count) throws Exception {
        waitUntil(count + " x " + prefix + " .. " + end, () -> drone.lines.stream().filter(l -> l.startsWith(prefix) && l.endsWith(end)).count() >= count);
    }

    private void waitUntil(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        if (!done.getAsBoolean()) fail(what + " not in " + events + "\n" + (drone == null ? "" : drone.lines));
    }

    /** Runs call with a completion callback and returns its error, or "ok". */
    private static Object result(Consumer<CommonCallbacks.CompletionCallback> call) throws Exception {
        CompletableFuture<Object> result = new CompletableFuture<>();
        call.accept(error -> result.complete(error == null ? "ok" : error));
        return await(result);
    }

    private static void ok(Consumer<CommonCallbacks.CompletionCallback> call) throws Exception {
        assertEquals("ok", result(call));
    }
}
