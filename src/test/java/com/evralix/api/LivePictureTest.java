package com.evralix.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.evralix.StandInDroneProcess;
import com.evralix.api.listener.OnGetH264CallBack;
import com.evralix.api.listener.OnPreviewListener;
import com.evralix.api.listener.OnRecordListener;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.GimbalType;
import com.evralix.math.Rectangle;
import com.evralix.sdk.camera.GDUMediaManager;
import com.evralix.sdk.camera.VideoFeeder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The live picture from the SDK's start against the stand-in drone streaming clips. The host's
 * shadow codec stands for the one rendering on the view: it notes the size it is configured with
 * and each frame it gets, so the size the preview reports is the size its frames are decoded at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePictureTest {

    /** Plan type S200 (1/4 msg 4), whose decoder takes its size from the stream. */
    private static final String PLAN_S200 = "4 1/4 4/1 09" + "00".repeat(23) + "\n";
    private static final List<String> decoded = new CopyOnWriteArrayList<>();
    private static volatile String configured;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private StandInDroneProcess drone;
    private final List<String> previewEvents = new CopyOnWriteArrayList<>();
    private final H264 app = new H264();

    @Before
    public void codec() {
        decoded.clear();
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) { decoded.add(configured); }
                    public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                        configured = f.getInteger(MediaFormat.KEY_WIDTH) + "x" + f.getInteger(MediaFormat.KEY_HEIGHT);
                    }
                }));
    }

    @After
    public void stop() {
        if (drone != null) drone.endSdk();
    }

    /** Starts the SDK against a stand-in that streams the clips, in turn, to a free image port. */
    private void start(String... clips) throws Exception {
        GlobalVariable.UDPSocketIMGPort = StandInDroneProcess.freePort();
        String[] paths = new String[clips.length];
        for (int i = 0; i < clips.length; i++) paths[i] = resource(clips[i]).getPath();
        drone = clips.length == 0 ? StandInDroneProcess.connectSdk("", PLAN_S200) : StandInDroneProcess.connectSdk("",
                PLAN_S200, String.join(",", paths), String.valueOf(GlobalVariable.UDPSocketIMGPort));
    }

    private static File resource(String name) throws Exception {
        return new File(LivePictureTest.class.getResource("/video/" + name).toURI());
    }

    /** The view once the framework has given it its surface. */
    private static <T extends TextureView & TextureView.SurfaceTextureListener> T shown(T view) {
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        view.onSurfaceTextureAvailable(texture, 1280, 720);
        return view;
    }

    /** Runs the main looper, clock included, until the condition holds or the time is up. */
    private static boolean until(BooleanSupplier condition, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** The frames ffprobe reads in the file, which it reads as H.264 at the clip's size. */
    private static int framesIn(File file) throws Exception {
        String out = new String(new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-show_entries",
                "stream=codec_name,width,height,nb_read_frames", "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start()
                .getInputStream().readAllBytes()).trim();
        assertTrue(out, out.startsWith("h264,320,240,"));
        return Integer.parseInt(out.substring(13));
    }

    private static long framesAt(String size) {
        return decoded.stream().filter(size::equals).count();
    }

    private static String reportedSize() {
        return decoded.isEmpty() ? null : decoded.get(decoded.size() - 1);
    }

    private final OnPreviewListener preview = new OnPreviewListener() {
        public void onStartPreviewSucceed() { previewEvents.add("started"); }
        public void onStartPreviewFailed(int i) { previewEvents.add("failed " + i); }
        public void onStopPreviewSucceed() { previewEvents.add("stopped"); }
        public void onStopPreviewFailed(int i) { previewEvents.add("stop failed " + i); }
    };

    private static final class H264 implements OnGetH264CallBack {
        final List<byte[]> frames = new CopyOnWriteArrayList<>();
        volatile byte[] sps, pps;
        public void onGetSpsPps(byte[] sps, byte[] pps) { this.sps = sps; this.pps = pps; }
        public void onGetH264(byte[] data, int size) { frames.add(Arrays.copyOf(data, size)); }
    }

    @Test
    public void previewShowsTheStreamAtItsSizeGivesTheAppItsFramesAndFollowsTheNextClip() throws Exception {
        start("clip320x240.h264", "clip176x144.h264");
        GduPlayView view = shown(new GduPlayView(RuntimeEnvironment.getApplication()));
        view.init(preview);
        view.setOnGetH264Cb(app);
        view.startPreview();
        assertTrue(previewEvents.toString(), until(() -> previewEvents.contains("started"), 10));
        assertTrue(decoded.toString(), until(() -> framesAt("320x240") >= 30, 10));
        assertEquals("320x240", reportedSize());
        // The app gets the clip's own SPS and PPS, and each frame.
        ByteArrayOutputStream sets = new ByteArrayOutputStream();
        sets.write(app.sps);
        sets.write(app.pps);
        sets.write(new byte[]{0, 0, 1});
        byte[] clip = Files.readAllBytes(resource("clip320x240.h264").toPath());
        assertArrayEquals(Arrays.copyOf(clip, sets.size()), sets.toByteArray());
        assertTrue(app.frames.size() >= 30);
        assertEquals(0, view.getLostData());

        view.stopPreview();
        assertTrue(until(() -> previewEvents.contains("stopped"), 10));
        assertNotNull(drone.line("image stream off"));
        // The drone's next preview has another size: the decoder follows it.
        view.startPreview();
        assertTrue(decoded.toString(), until(() -> framesAt("176x144") >= 30, 10));
        assertEquals("176x144", reportedSize());
    }

    @Test
    public void previewTextureViewRecordsTheStreamAndSavesPictures() throws Exception {
        start("clip320x240.h264");
        PreviewTextureView view = shown(new PreviewTextureView(RuntimeEnvironment.getApplication()));
        view.initPreview(preview);
        view.setH264Callback(app);
        view.setRecordListener(new OnRecordListener() {
            public void onRecordStart(String name) { }
            public void onRecording(short time) { }
            public void onRecordEnd(String name) { }
            public void onRecordError(int error) { }
        });
        view.startPreview();
        assertTrue(until(() -> framesAt("320x240") >= 10, 10));
        // 120 frames at least from a key frame, or the recording is dropped as too short. The next
        // recording begins at once; both files stay and ffprobe reads each one's frames.
        for (String name : new String[]{"local.mp4", "next.mp4"}) {
            int from = app.frames.size();
            view.beginRecording(dir.getRoot().getPath(), name);
            assertTrue(until(() -> app.frames.size() >= from + 160, 10));
            view.endRecording();
        }
        File mp4 = new File(dir.getRoot(), "local.mp4");
        assertTrue(framesIn(mp4) >= 120);
        assertTrue(framesIn(new File(dir.getRoot(), "next.mp4")) >= 120);
        // The host's muxer writes the samples as they are: the received frames, from a key frame on.
        byte[] samples = Files.readAllBytes(mp4.toPath());
        int first = 0;
        while (first < app.frames.size() && !Arrays.equals(app.frames.get(first),
                Arrays.copyOf(samples, Math.min(samples.length, app.frames.get(first).length)))) first++;
        ByteArrayOutputStream run = new ByteArrayOutputStream();
        int count = 0;
        for (int i = first; i < app.frames.size() && run.size() < samples.length; i++, count++) run.write(app.frames.get(i));
        assertArrayEquals(run.toByteArray(), samples);
        assertEquals(0x67, samples[4]);
        assertTrue(count + " samples", count >= 120);

        File jpeg = new File(dir.getRoot(), "shot/picture.jpg");
        view.takePicture(jpeg.getPath());
        assertTrue(until(() -> jpeg.length() > 0, 5));
        assertEquals(1280, BitmapFactory.decodeFile(jpeg.getPath()).getWidth());
        // A rectangle in video coordinates (1920x1080) lands scaled on the 1280x720 picture.
        Rectangle rect = new Rectangle();
        rect.x = 480;
        rect.y = 270;
        rect.width = 960;
        rect.height = 540;
        File framed = new File(dir.getRoot(), "framed.jpg");
        view.takePictureWithRect(framed.getPath(), rect);
        assertTrue(until(() -> framed.length() > 0, 5));
        Bitmap picture = BitmapFactory.decodeFile(framed.getPath());
        assertTrue(Color.green(picture.getPixel(960, 360)) > 128);
        assertTrue(Color.green(picture.getPixel(810, 360)) < 64);
    }

    @Test
    public void withoutAStreamThePreviewReportsNoPicture() throws Exception {
        start();
        GduPlayView view = shown(new GduPlayView(RuntimeEnvironment.getApplication()));
        view.init(preview);
        view.startPreview();
        assertTrue(until(() -> previewEvents.contains("started"), 10));
        until(() -> false, 2);
        assertNull(reportedSize());
    }

    @Test
    public void videoFeedListenersGetTheStreamItsStateAndItsCodec() throws Exception {
        start("clip320x240.h264");
        List<byte[]> data = new CopyOnWriteArrayList<>();
        List<Boolean> active = new CopyOnWriteArrayList<>();
        VideoFeeder.getInstance().getPrimaryVideoFeed().addVideoActiveStatusListener(active::add);
        new GDUMediaManager().setVideoDataListener((buffer, size) -> data.add(Arrays.copyOf(buffer, size)));
        GduDroneApi.getInstance().setCurrentGimbal(GimbalType.ByrT_6k);
        GlobalVariable.sCodingFormat = 0;
        try {
            // A preview beside the feed: the one receiver on the image port serves both.
            GduPlayView view = shown(new GduPlayView(RuntimeEnvironment.getApplication()));
            view.init(preview);
            view.startPreview();
            assertTrue(until(() -> data.size() >= 30 && framesAt("320x240") >= 30 && GlobalVariable.sDecodeDroneType == 2, 10));
            assertEquals(Boolean.TRUE, active.get(0));
            assertArrayEquals(new byte[]{0, 0, 0, 1}, Arrays.copyOf(data.get(0), 4));
            // The drone reports H.265: the feed's socket switches to it within the second.
            GlobalVariable.sCodingFormat = 1;
            assertTrue(until(() -> GlobalVariable.sDecodeDroneType == 1, 3));
        } finally {
            GduDroneApi.getInstance().setCurrentGimbal(GimbalType.ByrdT_None_Zoom);
            GlobalVariable.sCodingFormat = -1;
        }
    }
}
