package com.evralix.sdk.camera;

import static com.evralix.StandInDroneProcess.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.evralix.StandInDroneProcess;
import com.evralix.api.GduMultimediaManager;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.drone.PlanType;
import com.evralix.media.MediaFile;
import com.evralix.multimedia.MultiMediaItemBean;
import com.evralix.multimedia.MultimediaType;
import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.sdk.manager.FileDownloadManager;
import com.evralix.sdk.media.FileDownloadFileType;
import com.evralix.sdk.util.FileDownCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

/**
 * Media on the drone from the SDK's start: the stand-in drone serves a folder of the run's own
 * files over the download protocol and its HTTP media pages.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private StandInDroneProcess drone;

    @After
    public void stop() {
        if (drone != null) drone.endSdk();
    }

    private File folder(byte[] photo) throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        Files.write(new File(dir, "GDU_20261216_120000000.jpg").toPath(), photo);
        Files.write(new File(dir, "GDU_20261216_120001000.jpg").toPath(), new byte[]{1, 2, 3});
        Files.write(new File(dir, "GDU_20261216_120002000.mp4").toPath(), new byte[]{4, 5});
        return dir;
    }

    private static FileDownCallback.OnMediaFileCallBack file(CompletableFuture<Object> f) {
        return new FileDownCallback.OnMediaFileCallBack() {
            public void onStart() { }
            public void onRealtimeDataUpdate(byte[] data, long l, boolean z) { }
            public void onProgress(long total, long current) { }
            public void onSuccess(Bitmap bitmap, String path) { f.complete(path); }
            public void onFail(GDUError error) { f.complete(error); }
        };
    }

    @Test
    public void listDownloadAndPlaybackThroughTheCamera() throws Exception {
        byte[] photo = new byte[90_000];   // 45 packages: two request batches
        new Random(7).nextBytes(photo);
        File dir = folder(photo);
        int http = StandInDroneProcess.freePort();
        drone = StandInDroneProcess.connectSdk("", "", "--media", dir.getPath(), String.valueOf(http));
        GDUMediaManager media = new CameraVariantB().getMediaManager();

        CompletableFuture<GDUError> enabled = new CompletableFuture<>();
        media.enable(e -> enabled.complete((GDUError) e));
        assertNull(await(enabled));
        CompletableFuture<List<MediaFile>> list = new CompletableFuture<>();
        media.getMediaFileList(new FileDownCallback.OnMediaListCallBack() {
            public void onStart() { }
            public void onGetMediaList(List<MediaFile> files) { list.complete(files); }
            public void onFail(GDUError error) { list.complete(null); }
        });
        List<MediaFile> files = await(list);
        assertEquals(3, files.size());
        assertEquals("GDU_20261216_120000000.jpg", files.get(0).getPath());

        File local = Files.createTempDirectory("local").toFile();
        CompletableFuture<Object> thumb = new CompletableFuture<>();
        media.getThumbnail(files.get(0).getPath(), local.getPath(), file(thumb));
        assertArrayEquals(photo, Files.readAllBytes(new File((String) await(thumb)).toPath()));
        CompletableFuture<Object> raw = new CompletableFuture<>();
        media.getRawImage(files.get(1).getPath(), local.getPath(), file(raw));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File((String) await(raw)).toPath()));
        CompletableFuture<Object> missing = new CompletableFuture<>();
        media.getPreview("GDU_missing.jpg", local.getPath(), file(missing));
        assertEquals(GDUError.TIMEOUT, await(missing));

        CompletableFuture<GDUError> play = new CompletableFuture<>();
        media.playVideo(files.get(2).getPath(), (byte) 0, e -> play.complete((GDUError) e));
        assertNull(await(play));
        CompletableFuture<GDUError> stopped = new CompletableFuture<>();
        media.stopVideo(files.get(2).getPath(), (byte) 0, e -> stopped.complete((GDUError) e));
        assertNull(await(stopped));
        assertNotNull(drone.line("msg=803 (0x0323)"));
    }

    @Test
    public void httpMediaPagesListAndDelete() throws Exception {
        File dir = folder(new byte[]{9});
        int http = StandInDroneProcess.freePort();
        drone = StandInDroneProcess.connectSdk("", "", "--media", dir.getPath(), String.valueOf(http));
        String base = "http://127.0.0.1:" + http + "/uav.cgi?op=";
        GDUComment.urlPicPage = base + "select&type=pic&startPos=";
        GDUComment.picDelete = base + "delete&type=pic&name=";
        GduMultimediaManager manager = new GduMultimediaManager();

        List<?> pictures = (List<?>) page(manager);
        assertEquals(2, pictures.size());
        assertEquals("GDU_20261216_120001000.jpg", ((MultiMediaItemBean) pictures.get(1)).name);

        assertEquals("deleted", delete(manager, "GDU_20261216_120000000.jpg"));
        assertEquals("failed", delete(manager, "GDU_unknown.jpg"));

        // With no server, both fail.
        base = "http://127.0.0.1:" + StandInDroneProcess.freePort() + "/uav.cgi?op=";
        GDUComment.urlPicPage = base + "select&type=pic&startPos=";
        GDUComment.picDelete = base + "delete&type=pic&name=";
        assertEquals("failed", page(manager));
        assertEquals("failed", delete(manager, "GDU_20261216_120001000.jpg"));
    }

    private static Object page(GduMultimediaManager manager) throws Exception {
        CompletableFuture<Object> page = new CompletableFuture<>();
        manager.queryMultiMediaByType(MultimediaType.PICTURE, 1, new GduMultimediaManager.OnMultiMediaQueryListener() {
            public void onQuerySucceed(List<MultiMediaItemBean> list, int totalPage, int currentPage) { page.complete(list); }
            public void onQueryFailed(int errorCode) { page.complete("failed"); }
        });
        return await(page);
    }

    private static String delete(GduMultimediaManager manager, String name) throws Exception {
        CompletableFuture<String> result = new CompletableFuture<>();
        manager.deleteMultimediaByType(MultimediaType.PICTURE, name, new GduMultimediaManager.OnMultiMediaDeleteListener() {
            public void onDeleteSucceed() { result.complete("deleted"); }
            public void onDeleteFailed(int errorCode) { result.complete("failed"); }
        });
        return await(result);
    }

    @Test
    public void aShortFileEndsWithAnErrorAndSilenceTimesOut() throws Exception {
        // The drone announces 3000 bytes and sends 2000 + 500; the second run answers nothing.
        // Pushed frames carry no request serial, so a drone type that doesn't match by it.
        GlobalVariable.planType = PlanType.Z4C;
        byte[] p0 = new byte[2005];
        p0[0] = 2;
        drone = StandInDroneProcess.connectSdk("", "0x0329 2/15 4/1 01b80b0000\n0x0329 2/15 4/1 " + hex(p0)
                + "\n0x0329 2/15 4/1 0201000000" + hex(new byte[500]) + "\n");
        assertEquals(2, (int) download());
        drone.endSdk();
        drone = StandInDroneProcess.connectSdk("", "");
        assertEquals(1, (int) download());
    }

    private static Integer download() throws Exception {
        CompletableFuture<Integer> error = new CompletableFuture<>();
        FileDownloadManager.getInstance().startDownload(GDUMediaManager.mediaCommandId, (byte) 2, (byte) 15, 0x02000329,
                FileDownloadFileType.RAW_IMAGE, "a.jpg", new FileDownloadManager.DownloadListener2() {
                    public void onDataReceived(boolean isStart, boolean isEnd, byte[] d, int c, int r, int t, int s) {
                        if (isEnd) error.complete(0);
                    }
                    public void onError(int errorCode) { error.complete(errorCode); }
                });
        return await(error);
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
