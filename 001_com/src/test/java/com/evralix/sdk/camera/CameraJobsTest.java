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
import com.evralix.api.listener.OnRecordListener;
import com.evralix.api.listener.OnTakePictureListener;
import com.evralix.camera.SettingsDefinitions;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.PreviewResolution;
import com.evralix.drone.VideoSize;
import com.evralix.gimbal.GimbalState;
import com.evralix.gimbal.Rotation;
import com.evralix.gimbal.RotationMode;
import com.evralix.sdk.gimbal.GimbalVariantB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CompletableFuture;

/**
 * Camera and gimbal jobs from the SDK's start against the stand-in drone. The pushed camera
 * state comes from component 15, which makes the pod a ByrdT_4kc as a real drone would.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private static final String CAMERA_STATE = "3 2/15 4/1 0200\n";
    private StandInDroneProcess drone;

    @Before
    public void card() {
        GlobalVariable.insertSD = true;
        GlobalVariable.SdCardSum = 1000f;
    }

    @After
    public void stop() {
        if (drone != null) drone.endSdk();
    }



    @Test
    public void photoTimedPhotoAndRecordingWithTheirNames() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x0504 00\n0x059A 00\n0x0531 00\n", CAMERA_STATE
                + "0x24 2/15 4/1 00000000000001\n0x26 2/15 4/1 03050000000002\n");
        CompletableFuture<String> name = new CompletableFuture<>();
        CompletableFuture<String> recordName = new CompletableFuture<>();
        GduControlManager controls = new GduControlManager();
        controls.setOnTakePictureListener(new OnTakePictureListener() {
            public void onTakePictureSucceed(String s) { name.complete(s); }
            public void onTakePictureFailed(int i) { name.complete("failed " + i); }
            public String getPictureName() { return null; }
        });
        controls.setOnRecordListener(new OnRecordListener() {
            public void onRecordStart(String fileName) { recordName.complete(fileName); }
            public void onRecording(short time) { }
            public void onRecordEnd(String fileName) { }
            public void onRecordError(int i) { }
        });
        CompletableFuture<Object> photo = new CompletableFuture<>();
        controls.takePicture(control(photo));
        assertEquals(0, await(photo));
        assertTrue(await(name), await(name).startsWith("GDU_"));

        RecordPhotoManager.getInstance().startTimedPhoto(3, 2);
        assertNotNull(drone.line("msg=1434 (0x059A)", "content=0103"));
        RecordPhotoManager.getInstance().stopTimedPhoto();
        assertNotNull(drone.line("msg=1434 (0x059A)", "content=ff00"));

        CompletableFuture<Object> video = new CompletableFuture<>();
        controls.takeVideo(control(video));
        assertEquals(0, await(video));
        assertNotNull(drone.line("msg=1329 (0x0531)", "content=0000"));
        assertTrue(await(recordName).startsWith("GDU_"));
        controls.stopVideo();
        assertNotNull(drone.line("msg=1329 (0x0531)", "content=0100"));
    }

    @Test
    public void aRefusedPhotoReportsFailureAndTheNextStillGoesOut() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x0504 00\n0x059A 05\n", "");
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
    public void cameraComponentShootsRecordsAndReportsPushedState() throws Exception {
        drone = StandInDroneProcess.connectSdk("0x059A 00\n0x0531 00\n0x0543 00\n0x0511 0000010207\n", CAMERA_STATE);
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
        camera.getFirmwareVersion(new com.evralix.sdk.util.CommonCallbacks.CompletionCallbackWith<String>() {
            public void onSuccess(String s) { version.complete(s); }
            public void onFailure(GDUError error) { version.complete(error); }
        });
        assertEquals("1.2.7", await(version));
        CompletableFuture<GDUError> stopped = new CompletableFuture<>();
        camera.stopRecordVideo(e -> stopped.complete((GDUError) e));
        assertNull(await(stopped));
        // Every caller stops a recording with type 1.
        assertNotNull(drone.line("msg=1329 (0x0531)", "content=0100"));
    }

    @Test
    public void settingsAndBothGimbalApisReachTheDrone() throws Exception {
        // Camera args: byte 5 is the preview resolution.
        drone = StandInDroneProcess.connectSdk("0x050F 000000000003000000000000\n0x0571 00\n0x0559 00\n0x0543 00\n",
                CAMERA_STATE + "2 2/15 4/1 e803" + "0000" + "3cf6\n");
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
        assertEquals(-2500, await(gimbalState).getAttitudeInDegrees().getPitch(), 0);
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
    }
}
