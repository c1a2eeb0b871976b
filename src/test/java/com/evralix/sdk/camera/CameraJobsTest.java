package com.evralix.sdk.camera;

import static com.evralix.StandInDroneProcess.await;
import static com.evralix.StandInDroneProcess.control;
import static com.evralix.StandInDroneProcess.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evralix.StandInDroneProcess;
import com.evralix.api.GduControlManager;
import com.evralix.api.GduSettingManager;
import com.evralix.api.RecordPhotoManager;
import com.evralix.api._enum.EvValue;
import com.evralix.api.gimbal.Gimbal;
import com.evralix.api.gimbal.GimbalZoom10x;
import com.evralix.api.listener.OnRecordListener;
import com.evralix.api.listener.OnTakePictureListener;
import com.evralix.camera.SettingsDefinitions;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.PreviewResolution;
import com.evralix.drone.VideoSize;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gimbal.GimbalState;
import com.evralix.gimbal.Rotation;
import com.evralix.gimbal.RotationMode;
import com.evralix.sdk.gimbal.GimbalVariantB;
import com.evralix.sdk.util.CommonCallbacks.CompletionCallbackWith;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Camera and gimbal jobs from the SDK's start against the stand-in drone. The pushed camera
 * state comes from component 15, which makes the pod a ByrdT_4kc as a real drone would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private static final String CAMERA_STATE = "3 2/15 4/1 0200\n";
    /** The visible camera's state: byte 9 is the card's, 3 for none. */
    private static final String CARD = "5 2/15 4/1 00000000000000000000\n";
    private static final String NO_CARD = "5 2/15 4/1 00000000000000000003\n";
    private StandInDroneProcess drone;

    @After
    public void stop() {
        if (drone != null) drone.endSdk();
    }

    /** Waits until the drone's pushed camera state has told the SDK whether a card is in. */
    private static void cardState(boolean inserted) throws InterruptedException {
        for (int i = 0; i < 50 && GlobalVariable.insertSD != inserted; i++) Thread.sleep(100);
    }

    private static <T> CompletionCallbackWith<T> with(CompletableFuture<Object> f) {
        return new CompletionCallbackWith<T>() {
            public void onSuccess(T t) { f.complete(t); }
            public void onFailure(GDUError error) { f.complete(error); }
        };
    }

    @Test
    public void photoTimedPhotoAndRecordingWithTheirNames() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x0504 00\n0x059A 00\n0x0531 00\n", CAMERA_STATE + CARD
                + "0x24 2/15 4/1 00000000000001\n0x26 2/15 4/1 0305006b8fad41\n");
        AtomicReference<CompletableFuture<String>> name = new AtomicReference<>(new CompletableFuture<>());
        CompletableFuture<String> recordName = new CompletableFuture<>();
        GduControlManager controls = new GduControlManager();
        controls.setOnTakePictureListener(new OnTakePictureListener() {
            public void onTakePictureSucceed(String s) { name.get().complete(s); }
            public void onTakePictureFailed(int i) { name.get().complete("failed " + i); }
            public String getPictureName() { return null; }
        });
        controls.setOnRecordListener(new OnRecordListener() {
            public void onRecordStart(String fileName) { recordName.complete(fileName); }
            public void onRecording(short time) { }
            public void onRecordEnd(String fileName) { }
            public void onRecordError(int i) { }
        });
        cardState(true);
        // Each photo is told its name by the drone's next photo result, which frees the manager.
        for (int shot = 0; shot < 2; shot++) {
            CompletableFuture<Object> photo = new CompletableFuture<>();
            controls.takePicture(control(photo));
            assertEquals(0, await(photo));
            name.set(new CompletableFuture<>());
            assertTrue(await(name.get()), await(name.get()).startsWith("GDU_"));
        }

        // Two shots of the timed photo keep it timed, so the stop goes out.
        RecordPhotoManager.getInstance().startTimedPhoto(3, 2);
        assertNotNull(drone.line("msg=1434 (0x059A)", "content=0103"));
        for (int shot = 0; shot < 2; shot++) {
            name.set(new CompletableFuture<>());
            assertTrue(await(name.get()).startsWith("GDU_"));
        }
        RecordPhotoManager.getInstance().stopTimedPhoto();
        assertNotNull(drone.line("msg=1434 (0x059A)", "content=ff00"));

        CompletableFuture<Object> video = new CompletableFuture<>();
        controls.takeVideo(control(video));
        assertEquals(0, await(video));
        assertNotNull(drone.line("msg=1329 (0x0531)", "content=0000"));
        // Started at 1804578113 s, 2027-03-09 07:41:53 UTC.
        assertEquals("GDU_" + java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss")
                .withZone(java.time.ZoneId.systemDefault()).format(java.time.Instant.ofEpochSecond(1804578113L)) + "000", await(recordName));
        controls.stopVideo();
        assertNotNull(drone.line("msg=1329 (0x0531)", "content=0100"));
    }

    @Test
    public void aRefusedPhotoReportsFailureAndTheNextStillGoesOut() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x0504 00\n0x059A 05\n", CARD);
        cardState(true);
        GduControlManager controls = new GduControlManager();
        CompletableFuture<Object> first = new CompletableFuture<>();
        controls.takePicture(control(first));
        assertEquals("failed 4096", await(first));
        CompletableFuture<Object> second = new CompletableFuture<>();
        controls.takePicture(control(second));
        assertEquals("failed 4096", await(second));
        assertEquals(2, drone.lines.stream().filter(l -> l.startsWith("msg=1434 (0x059A)")).count());
    }

    @Test
    public void aRefusedPreviewFailsThePhotoAndTheNextIsStillTried() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x0504 05\n", CARD);
        cardState(true);
        GlobalVariable.isOpenVideoStream = false;
        GduControlManager controls = new GduControlManager();
        for (int shot = 0; shot < 2; shot++) {
            CompletableFuture<Object> photo = new CompletableFuture<>();
            controls.takePicture(control(photo));
            assertEquals("failed 515", await(photo));
        }
        assertEquals(2, drone.lines.stream().filter(l -> l.startsWith("msg=1284 (0x0504)")).count());
    }

    @Test
    public void cameraComponentShootsRecordsAndReportsPushedState() throws Exception {
        // Camera args: white balance in byte 4 (3 cloudy), ISO in byte 8 (5 is 400), the card's
        // size at 17.
        drone = StandInDroneProcess.connectSdk("0x059A 00\n0x0531 00\n0x0543 00\n0x0511 0000010207\n"
                + "0x050F 0000000003000000050000000000000000e803" + "00".repeat(14) + "\n", CAMERA_STATE);
        GDUCamera camera = new CameraVariantB();
        CompletableFuture<SystemState> state = new CompletableFuture<>();
        camera.setSystemStateCallback(state::complete);
        assertNotNull(await(state));

        CompletableFuture<GDUError> shot = new CompletableFuture<>();
        camera.startShootPhoto(e -> shot.complete((GDUError) e));
        GDUError shotError = await(shot);
        assertNull(drone.lines + " " + (shotError == null ? "" : shotError.getDescription()), shotError);
        CompletableFuture<GDUError> ev = new CompletableFuture<>();
        camera.setExposureCompensation(SettingsDefinitions.ExposureCompensation.N_4_0, e -> ev.complete((GDUError) e));
        assertNull(await(ev));
        CompletableFuture<Object> version = new CompletableFuture<>();
        camera.getFirmwareVersion(with(version));
        assertEquals("1.2.7", await(version));
        CompletableFuture<GDUError> iso = new CompletableFuture<>();
        camera.setISO(SettingsDefinitions.ISO.ISO_400, e -> iso.complete((GDUError) e));
        assertNull(await(iso));
        assertNotNull(drone.line("msg=1448 (0x05A8)", "content=05"));
        CompletableFuture<GDUError> wb = new CompletableFuture<>();
        camera.setWhiteBalance(SettingsDefinitions.WhiteBalancePreset.CLOUDY, e -> wb.complete((GDUError) e));
        assertNull(await(wb));
        assertNotNull(drone.line("msg=1447 (0x05A7)", "content=03"));
        CompletableFuture<Object> isoBack = new CompletableFuture<>();
        camera.getISO(with(isoBack));
        assertEquals(SettingsDefinitions.ISO.ISO_400, await(isoBack));
        CompletableFuture<Object> wbBack = new CompletableFuture<>();
        camera.getWhiteBalance(with(wbBack));
        assertEquals(SettingsDefinitions.WhiteBalancePreset.CLOUDY, await(wbBack));
        CompletableFuture<GDUError> stopped = new CompletableFuture<>();
        camera.stopRecordVideo(e -> stopped.complete((GDUError) e));
        assertNull(await(stopped));
        // Every caller stops a recording with type 1.
        assertNotNull(drone.line("msg=1329 (0x0531)", "content=0100"));
        // A gimbal outside the four with their own list still gets every shutter choice.
        com.evralix.drone.GimbalType pushed = GlobalVariable.gimbalType;
        GlobalVariable.gimbalType = com.evralix.drone.GimbalType.ByrdT_30X_Zoom;
        GlobalVariable.isPhoto = false;
        SettingsDefinitions.ShutterSpeed[] speeds = camera.getCapabilities().shutterSpeedRange();
        GlobalVariable.gimbalType = pushed;
        assertEquals("18 SHUTTER_SPEED_2", speeds.length + " " + speeds[17]);
    }

    @Test
    public void settingsAndBothGimbalApisReachTheDrone() throws Exception {
        // Camera args: byte 5 is the preview resolution.
        drone = StandInDroneProcess.connectSdk("0x050F 000000000003000000000000\n0x0571 00\n0x0559 00\n0x0543 00\n",
                CAMERA_STATE + NO_CARD + "2 2/15 4/1 e803" + "0000" + "3aee\n");
        GduSettingManager settings = new GduSettingManager();
        CompletableFuture<Object> size = new CompletableFuture<>();
        settings.setVideoSize(VideoSize.P4K_30, setting(size));
        assertEquals(drone.lines.toString(), 0, await(size));
        assertNotNull(drone.line("msg=1393 (0x0571)", "content=07000000"));
        CompletableFuture<Object> resolution = new CompletableFuture<>();
        settings.getResolution(setting(resolution));
        assertEquals(PreviewResolution.FHD_MODE, await(resolution));

        CompletableFuture<GimbalState> gimbalState = new CompletableFuture<>();
        GimbalVariantB gimbal = new GimbalVariantB();
        gimbal.setStateCallback(gimbalState::complete);
        assertEquals(-45.5, await(gimbalState).getAttitudeInDegrees().getPitch(), 1e-9);
        CompletableFuture<GDUError> rotated = new CompletableFuture<>();
        gimbal.rotate(new Rotation(RotationMode.ABSOLUTE_ANGLE, -30, 10), e -> rotated.complete((GDUError) e));
        assertNull(await(rotated));
        assertNotNull(drone.line("msg=1369 (0x0559)", "content=e2ff0a00"));

        // The older API: the pushed pod type picks the gimbal class.
        Gimbal older = settings.getGimbal();
        CompletableFuture<Object> ev = new CompletableFuture<>();
        older.setEV(EvValue.Ev4, setting(ev));
        assertEquals(0, await(ev));
        assertNotNull(drone.line("msg=1347 (0x0543)", "content=04"));
        // Pitch only: 1000 leaves the yaw as it is.
        CompletableFuture<Object> pitch = new CompletableFuture<>();
        older.setGimbalPitchAngle((byte) -30, control(pitch));
        assertEquals(0, await(pitch));
        assertNotNull(drone.line("msg=1369 (0x0559)", "content=e2ffe803"));
        CompletableFuture<Object> zoomed = new CompletableFuture<>();
        new GimbalZoom10x(GduSocketManager.getInstance().getCommunication()).zoom(ZoomMotion.ADD_ZOOM, setting(zoomed));
        assertEquals(0, await(zoomed));

        // The control manager's gimbal calls: the stick at 128 +/- speed, its stop, pitch, centre
        // and calibration; and, as the drone's state says no card, a photo refused unsent.
        GduControlManager controls = new GduControlManager();
        controls.riseHolder((byte) 20);
        assertNotNull(drone.line("msg=1283 (0x0503)", "content=008094"));
        controls.downHolder((byte) 20);
        assertNotNull(drone.line("msg=1283 (0x0503)", "content=00806c"));
        controls.fixedHolder();
        assertNotNull(drone.line("msg=1418 (0x058A)"));
        CompletableFuture<Object> pitchTo = new CompletableFuture<>();
        controls.setGimbalPitchAngle(-45, control(pitchTo));
        assertEquals(true, await(pitchTo));
        assertNotNull(drone.line("msg=1360 (0x0550)", "content=d3"));
        CompletableFuture<Object> centre = new CompletableFuture<>();
        controls.backHolderToCenter(control(centre));
        assertEquals(true, await(centre));
        assertNotNull(drone.line("msg=1369 (0x0559)", "content=00000000"));
        CompletableFuture<Object> calibrated = new CompletableFuture<>();
        controls.calibrationRcHolderControler(control(calibrated));
        assertEquals(true, await(calibrated));
        assertNotNull(drone.line("msg=1488 (0x05D0)"));
        cardState(false);
        CompletableFuture<Object> noCard = new CompletableFuture<>();
        controls.takePicture(control(noCard));
        assertEquals("failed 519", await(noCard));
        assertTrue(drone.lines.stream().noneMatch(l -> l.startsWith("msg=1434 (0x059A)")));
    }
}
