package com.evralix.api;

import static com.evralix.StandInDroneProcess.connectSdk;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.common.net.download.DownloadCallback;
import app.common.net.download.FileDownloader;
import app.component.firmware.FirmwareComponent;

import com.evralix.StandInControllerLink;
import com.evralix.StandInDroneProcess;
import com.evralix.api.firmware.FirmwareUpdater2;
import com.evralix.api.listener.OnDroneConnectListener;
import com.evralix.api.firmware.UpgradeStateListener;
import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.config.WebUrlConfig;
import com.evralix.drone.FirmwareInfo;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.remotecontrol.profile.LocalNetworkProfile;
import com.evralix.sdk.retrofit.ApiException;
import com.evralix.sdk.retrofit.RetrofitClient;
import com.evralix.sdk.upgrade.GDUFirmwareInformation;
import com.evralix.sdk.upgrade.IDeviceFragmentView;
import com.evralix.sdk.upgrade.UpgradeFwService;
import com.evralix.sdk.upgrade.VersionDataBean;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.sdk.util.CommonUtils;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The firmware jobs from the SDK's start against the stand-in drone and the stand-in upgrade
 * server (stubs/upgrade), which serves the run's folder: the firmware file and upgrade.json.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareJobsTest {

    private static final byte[] FIRMWARE = "EVX battery firmware 1.0.1".getBytes();
    private static final byte[] RELAY = "EVX relay firmware 1.2.4".getBytes();
    private static final byte[] GIMBAL = "EVX 6K gimbal firmware 3.1.5".getBytes();
    /** Versions (status 0, then the version), mount 0x14's version, the file-transfer acks. */
    private static final String REPLIES = "0x05C0 0007000000000000000114\n0x051E 00010203\n0x050E 00640000000000000006\n"
            + "0x051F 000205\n0x0524 00010203\n0x051C 0000030104\n0 " + hex("{\"ack\":0,\"id\":3}") + "\n7 "
            + hex("{\"ack\":0,\"fid\":1}") + "\n8 " + hex("{\"num\":1}") + "\n1 " + hex("{\"ack\":0}") + "\n9 " + hex("{\"ack\":0}") + "\n";
    /** The battery's upgrade state (0 = done), pushed every second. */
    private static final String PUSH = "13 1/19 4/1 0064\n";
    private static Process server;
    private static final List<String> served = new CopyOnWriteArrayList<>();
    private static File folder;
    private static String url;
    private final Owner owner = new Owner();
    private final View view = new View();
    private StandInDroneProcess drone;
    private StandInControllerLink rc;
    private boolean sdk;

    @Before
    public void start() throws Exception {
        if (server == null) {
            folder = Files.createTempDirectory("upgrade").toFile();
            Files.write(new File(folder, "battery06.bin").toPath(), FIRMWARE);
            Files.write(new File(folder, "relay.tgz").toPath(), RELAY);
            Files.write(new File(folder, "gimbal6k.bin").toPath(), GIMBAL);
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/upgrade/UpgradeServer.java",
                    "0", folder.getPath()).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream()));
            url = "http://127.0.0.1:" + in.readLine().replaceAll(".*127.0.0.1:(\\d+).*", "$1") + "/";
            Thread reader = new Thread(() -> in.lines().forEach(served::add));
            reader.setDaemon(true);
            reader.start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        }
        served.clear();
        json("{}");
        WebUrlConfig.BASEURL = url;
        RetrofitClient.reset();
        GlobalVariable.droneFlyState = 1;
        GlobalVariable.isManualUpgrade = false;
        GlobalVariable.sCanUpgradeMount.clear();
    }

    @After
    public void stop() throws Exception {
        owner.destroy();
        if (rc != null) rc.unplug();
        if (drone != null) {
            drone.endSdk();
        } else if (sdk) {
            GduInfoManager.getInstance(null).onDestroy();
            GduDroneApi.getInstance().onDestroy();
        }
        GlobalVariable.RC_usb_hadConn = 0;
        if (rc != null) rc.close();
    }

    @Test
    public void versionsComeBackFromTheDrone() throws Exception {
        drone = connectSdk(REPLIES, PUSH);
        GduFirmwareManager manager = manager();
        CompletableFuture<FirmwareInfo> current = new CompletableFuture<>();
        CompletableFuture<FirmwareInfo> latest = new CompletableFuture<>();
        manager.getFirmwareInfo(listener(current, latest), GlobalVariable.planType);
        FirmwareInfo info = waitFor(current); // flight controller, system, relay, battery, controller
        assertEquals("1.2 7 2.5 100 1.2.3", info.getFcVersion() + " " + info.getOtaVersion() + " " + info.getAp12Version()
                + " " + info.getBatteryVersion() + " " + info.getRcaVersion());
        assertEquals(100, waitFor(latest).getBatteryVersion()); // on the drone's Wi-Fi no server is asked
        CompletableFuture<String> aircraft = new CompletableFuture<>();
        new FirmwareComponent().getFirmwareVersion(new CommonCallbacks.CompletionCallbackWith<String>() {
            public void onSuccess(String version) { aircraft.complete(version); }
            public void onFailure(GDUError error) { aircraft.complete("failed"); }
        });
        assertEquals("1.2", waitFor(aircraft));
        manager.getFirmwareVersion(); // the cloud flow's reading, saved where the upgrade list looks
        waitFor(() -> "1.2.3".equals(saved(FirmwareType.IMAGE_TRANSMISSION_FIRMWARE)));
        assertEquals("1.2 100", saved(FirmwareType.FLY_FIRMWARE) + " " + saved(FirmwareType.BATTER_FIRMWARE));
    }

    @Test
    public void cloudUpgradeListsDownloadsChecksUploadsAndCommandsOnePart() throws Exception {
        json("{\"listData\": {\"s400\": [{\"productNum\": \"Battery_06\", \"showVersionNum\": 1}]},"
                + " \"getDownloadUrl\": {\"Battery_06\": {\"newVersionName\": \"101\", \"versionDownloadUrl\": \"battery06.bin\"}}}");
        File received = Files.createTempDirectory("drone").toFile();
        // A first start, ended as an app ends it: the upgrade goes over the new start's link.
        GduDroneApi.getInstance().init(RuntimeEnvironment.getApplication());
        manager();
        GduInfoManager.getInstance(null).onDestroy();
        GduDroneApi.getInstance().onDestroy();
        drone = connectSdk(REPLIES, PUSH, "--upload", received.getPath());
        GduFirmwareManager manager = manager();
        manager.getFirmwareVersion();
        waitFor(() -> view.canUpgrade != null);
        assertEquals("Battery_06", view.canUpgrade.get(0).getType());
        assertTrue(served.stream().anyMatch(l -> l.startsWith("GET /upgrade/patch/getDownloadUrl {productNum=Battery_06, oldVersionName=100}")));
        idle(2500); // the state pushed before any upgrade goes to a view not shown
        view.resumed = true;
        manager.startUpgradeFirmwares();
        waitFor(() -> view.states.contains(7));
        // Upload: connect, the file's data (8-byte packet header, then the bytes), its MD5, disconnect.
        assertTrue(drone.line("msg=8 (0x0008) dest=1/17").endsWith("01" + "1a00" + "00000000" + hex(FIRMWARE)));
        assertTrue(drone.line("msg=1 (0x0001) dest=1/17").contains(hex(md5(FIRMWARE))));
        assertNotNull(drone.line("msg=9 (0x0009) dest=1/17"));
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(received, "battery06.bin").toPath()));
        assertNotNull(drone.line("upload battery06.bin md5 " + md5(FIRMWARE) + " ok"));
        // The battery's upgrade command names the uploaded file; the pushed state 0 ends it.
        assertTrue(drone.line("msg=1435 (0x059B) dest=1/19").endsWith(hex("/home/gdu_update/battery/SEFU06/battery06.bin")));
        String done = RuntimeEnvironment.getApplication().getString(R.string.install_success);
        assertTrue(view.messages.stream().anyMatch(m -> m.toString().endsWith(done)));
        // Progress per stage (1 download, 2 upload, 3 upgrade) never goes down and the first two reach 100.
        for (int stage = 1; stage <= 2; stage++) {
            int last = -1;
            for (int[] p : view.progress) if (p[0] == stage) assertTrue(p[3] >= last && (last = p[3]) >= 0);
            assertEquals(100, last);
        }
        assertTrue(view.progress.stream().anyMatch(p -> p[0] == 3));
    }

    @Test
    public void aListWithNoVersionToAskAboutEndsTheCheck() throws Exception {
        json("{\"listData\": {\"s400\": [{\"productNum\": \"ByrT_6k\", \"showVersionNum\": 1}]}}");
        drone = connectSdk(REPLIES, PUSH);
        manager().getFirmwareVersion();
        waitFor(() -> view.states.contains(5));
        assertTrue(served.stream().noneMatch(l -> l.startsWith("GET /upgrade/patch/getDownloadUrl")));
    }

    @Test
    public void aServedFileWithAnotherMd5IsRefusedBeforeUpload() throws Exception {
        drone = connectSdk(REPLIES, PUSH);
        GduFirmwareManager manager = manager();
        GDUFirmwareInformation info = new Gson().fromJson("{\"type\": \"Battery_06\", \"newVersionMd5\": \"" + md5("x".getBytes())
                + "\", \"versionDownloadUrl\": \"" + url + "files/battery06.bin\"}", GDUFirmwareInformation.class);
        manager.startUpgradeFirmwareByList(Collections.singletonList(info));
        waitFor(() -> view.messages.contains(R.string.string_firmware_upload_fail_md5_compare_fail));
        assertTrue(served.stream().anyMatch(l -> l.startsWith("GET /files/battery06.bin")));
        idle(2000);
        assertTrue(drone.lines.stream().noneMatch(l -> l.contains("dest=1/17")));
    }

    @Test
    public void olderFlowAsksTheServerDownloadsChecksAndUploadsThroughTheController() throws Exception {
        json("{\"file_update\": {\"2\": {\"version\": \"101\", \"download_file\": \"battery06.bin\", \"flag\": \"1\"},"
                + " \"5\": {\"version\": \"1.2.4\", \"download_file\": \"relay.tgz\", \"flag\": \"1\"}}}");
        File received = Files.createTempDirectory("drone").toFile();
        connectUsb(REPLIES, PUSH, "--usb-upgrade", received.getPath());
        GlobalVariable.power_rc = 90;
        FirmwareUpdater2.updateSucceeded = false;
        GduFirmwareManager manager = manager();
        CompletableFuture<FirmwareInfo> latest = new CompletableFuture<>();
        manager.getFirmwareInfo(listener(new CompletableFuture<>(), latest), GlobalVariable.planType);
        assertEquals(101, waitFor(latest).getBatteryVersion());
        assertTrue(served.stream().anyMatch(l -> l.matches("POST /api/other/file_update \\{.*[{ ]type=2.* -> 200 \\{\"error\":0.*")));
        List<String> states = new CopyOnWriteArrayList<>();
        UpgradeStateListener listener = new UpgradeStateListener() {
            public void setProgress(float progress) { states.add("size"); }
            public void onProgressChanged(int step, float progress) { states.add("download " + step); }
            public void onStart() { states.add("checked"); }
            public void onFinish() { states.add("uploaded"); }
            public void onStep(int step, float progress) { }
            public void onCancel() { states.add("cancelled"); }
            public void onError(int code) { states.add("error " + code); }
        };
        manager.startUpgradeFirmware(FirmwareType.BATTER_FIRMWARE, listener);
        waitFor(() -> states.contains("uploaded") && FirmwareUpdater2.updateSucceeded);
        assertEquals("size", states.get(0));
        assertTrue(states.toString(), states.contains("download 100") && states.contains("checked") && !states.contains("cancelled"));
        assertNotNull(drone.line("msg=1373 (0x055D) dest=3/1", "content=0106")); // the image link set for the upload
        // Init (JSON), one data packet, end: each 'U' frame to the battery's target, answered on 0x54.
        assertNotNull(drone.line("usb-upgrade target=0x20 seq=1 type=0 packet=0"));
        assertNotNull(drone.line("usb-upgrade battery.hex path /home/linaro/ota_package/"));
        assertNotNull(drone.line("usb-upgrade target=0x20 seq=2 type=1 packet=1 len=" + FIRMWARE.length));
        assertNotNull(drone.line("usb-upgrade target=0x20 seq=3 type=2 packet=2"));
        assertNotNull(drone.line("usb-upgrade battery.hex md5 " + md5(FIRMWARE) + " ok")); // the name it is kept under
        assertArrayEquals(FIRMWARE, Files.readAllBytes(new File(received, "battery.hex").toPath()));
        // The controller relay's firmware next, in the same session, with its own target and path.
        FirmwareUpdater2.updateSucceeded = false;
        states.clear();
        manager.startUpgradeFirmware(FirmwareType.SAGA_RCA_FIRMWARE, listener);
        waitFor(() -> states.contains("uploaded") && FirmwareUpdater2.updateSucceeded);
        assertNotNull(drone.line("usb-upgrade target=0x1E seq=1 type=0 packet=0"));
        assertNotNull(drone.line("usb-upgrade saga_relay_update_v1.2.4.tgz path /tmp/"));
        assertNotNull(drone.line("usb-upgrade saga_relay_update_v1.2.4.tgz md5 " + md5(RELAY) + " ok"));
        assertArrayEquals(RELAY, Files.readAllBytes(new File(received, "saga_relay_update_v1.2.4.tgz").toPath()));
    }

    @Test
    public void olderFlowReportsADownloadThatFails() throws Exception {
        File gone = new File(folder, "gone.bin");
        Files.write(gone.toPath(), "EVX battery firmware gone".getBytes());
        json("{\"file_update\": {\"2\": {\"version\": \"101\", \"download_file\": \"gone.bin\", \"flag\": \"1\"}}}");
        connectUsb(REPLIES, PUSH);
        GlobalVariable.power_rc = 90;
        GduFirmwareManager manager = manager();
        CompletableFuture<FirmwareInfo> latest = new CompletableFuture<>();
        manager.getFirmwareInfo(listener(new CompletableFuture<>(), latest), GlobalVariable.planType);
        assertEquals(101, waitFor(latest).getBatteryVersion());
        Files.delete(gone.toPath()); // taken off the server after the check
        List<String> states = new CopyOnWriteArrayList<>();
        UpgradeStateListener listener = new UpgradeStateListener() {
            public void setProgress(float progress) { }
            public void onProgressChanged(int step, float progress) { }
            public void onStart() { states.add("checked"); }
            public void onFinish() { states.add("uploaded"); }
            public void onStep(int step, float progress) { }
            public void onCancel() { states.add("cancelled"); }
            public void onError(int code) { states.add("error " + code); }
        };
        GlobalVariable.power_drone = 15; // a drone battery reported low refuses the update
        manager.startUpgradeFirmware(FirmwareType.BATTER_FIRMWARE, listener);
        assertEquals("[error 534]", states.toString());
        states.clear();
        GlobalVariable.power_drone = 0; // none reported yet
        manager.startUpgradeFirmware(FirmwareType.BATTER_FIRMWARE, listener);
        // The download fails and the listener hears it.
        waitFor(() -> !states.isEmpty());
        assertEquals("[error 545]", states.toString());
        assertTrue(served.stream().anyMatch(l -> l.startsWith("GET /files/gone.bin")));
    }

    @Test
    public void appCheckReportsTheServersAnswer() throws Exception {
        Files.write(new File(folder, "app.apk").toPath(), new byte[]{1});
        json("{\"getDownloadUrl\": {\"GduFlight\": {\"newVersionName\": \"2.1.0\", \"newVersionNum\": 210,"
                + " \"versionDownloadUrl\": \"app.apk\", \"remark\": \"修复\", \"remarkEn\": \"Fixes\"}}}");
        GduDroneApi.getInstance().init(RuntimeEnvironment.getApplication());
        sdk = true;
        GduFirmwareManager manager = manager();
        manager.checkAppVersionState("s1");
        waitFor(() -> view.changed != null);
        VersionDataBean bean = view.changed.get(0);
        assertEquals("2.1.0 210 Fixes " + url + "files/app.apk flight_2.1.0.apk",
                bean.version + " " + bean.version_code + " " + bean.version_log + " " + bean.download_url + " " + bean.file_name);
        json("{\"getDownloadUrl\": {\"GduFlight\": {\"code\": 401, \"msg\": \"login expired\"}}}");
        manager.checkAppVersionState("s1");
        waitFor(() -> view.states.contains(11));
    }

    @Test
    public void envelopeCodesZeroAnd200PassOthersFailWithTheServersCode() throws Exception {
        json("{\"getDownloadUrl\": {\"A\": {\"code\": 200, \"msg\": \"ok\", \"data\": {\"newVersionName\": \"1\"}},"
                + " \"B\": {\"newVersionName\": \"2\"}, \"C\": {\"code\": 401, \"msg\": \"login expired\"}}}");
        UpgradeFwService service = RetrofitClient.createService(UpgradeFwService.class);
        String at = url + "upgrade/patch/getDownloadUrl";
        assertEquals("1", service.getDownloadUrl("JSESSIONID=s1", at, "A", "0").blockingFirst().getData().getNewVersionName());
        assertEquals("2", service.getDownloadUrl("JSESSIONID=s1", at, "B", "0").blockingFirst().getData().getNewVersionName());
        ApiException e = (ApiException) assertThrows(RuntimeException.class,
                () -> service.getDownloadUrl("JSESSIONID=s1", at, "C", "0").blockingFirst()).getCause();
        assertEquals("401 login expired", e.getCode() + " " + e.getMessage());
        Files.write(new File(folder, "empty.json").toPath(), new byte[0]); // an empty body fails as an IOException
        assertTrue(assertThrows(RuntimeException.class, () -> service.getDownloadUrl("JSESSIONID=s1", url + "files/empty.json",
                "D", "0").blockingFirst()).getCause() instanceof java.io.IOException);
    }

    @Test
    public void downloadsReportRisingProgressToAHundredAndKeepTheBytes() throws Exception {
        byte[] big = new byte[300_000];
        new Random(1).nextBytes(big);
        Files.write(new File(folder, "big.bin").toPath(), big);
        File dir = Files.createTempDirectory("down").toFile();
        List<Integer> percents = new CopyOnWriteArrayList<>();
        CompletableFuture<String> done = new CompletableFuture<>();
        new FileDownloader(RuntimeEnvironment.getApplication(), owner).download(url + "files/big.bin", dir.getPath(), new DownloadCallback() {
            public void onStart() { }
            public void onProgress(int progress) { percents.add(progress); }
            public void onFinish(String path) { done.complete(path); }
            public void onFail(String msg) { done.complete("failed " + msg); }
        });
        assertArrayEquals(big, Files.readAllBytes(new File(waitFor(done)).toPath()));
        assertEquals(100, (int) percents.get(percents.size() - 1));
        for (int i = 1; i < percents.size(); i++) assertTrue(percents.get(i) > percents.get(i - 1));
    }

    @Test
    public void mountVersionsAndPassThroughCallsReachTheDrone() throws Exception {
        // The server offers the fitted 6K gimbal (2/0x14, seen in its camera state) by its product.
        json("{\"listData\": {\"S400_Cloud\": [{\"productNum\": \"ByrT_6k\", \"showVersionNum\": 1}]},"
                + " \"getDownloadUrl\": {\"ByrT_6k\": {\"newVersionName\": \"3.1.5\", \"versionDownloadUrl\": \"gimbal6k.bin\"}}}");
        File received = Files.createTempDirectory("drone").toFile();
        drone = connectSdk(REPLIES, PUSH + "3 2/20 4/1 0200\n", "--upload", received.getPath());
        waitFor(() -> !GlobalVariable.sCanUpgradeMount.isEmpty());
        GduFirmwareManager manager = manager();
        manager.getFirmwareVersion();
        waitFor(() -> view.canUpgrade != null);
        assertEquals("YunTai_6K", view.canUpgrade.get(0).getType());
        assertTrue(served.stream().anyMatch(l -> l.startsWith("GET /upgrade/patch/getDownloadUrl {productNum=ByrT_6k, oldVersionName=3.1.4}")));
        view.resumed = true;
        manager.startUpgradeFirmwares();
        String uploaded = "upload gimbal6k.bin md5 " + md5(GIMBAL) + " ok";
        waitFor(() -> drone.lines.contains(uploaded));
        assertArrayEquals(GIMBAL, Files.readAllBytes(new File(received, "gimbal6k.bin").toPath()));
        assertTrue(drone.line("msg=1436 (0x059C) dest=2/20").endsWith(hex("/home/gdu_update/gimbal/gimbal6k.bin")));
        GduUpgradeManager upgrade = new GduUpgradeManager(RuntimeEnvironment.getApplication());
        CompletableFuture<Boolean> gimbal = new CompletableFuture<>();
        upgrade.upgradeGimbal(new byte[]{5, 6}, new GduUpgradeManager.OnUpgradeListener() {
            public void onUpgradeSucceed() { gimbal.complete(true); }
            public void onUpgradeFailed() { gimbal.complete(false); }
        });
        assertTrue(waitFor(gimbal));
        upgrade.updateBattery((code, frame) -> { }, new byte[]{7});
        upgrade.sendUpdateFM((byte) 1, (byte) 2, new byte[]{3}, (code, frame) -> { });
        assertTrue(drone.line("msg=1438 (0x059E) dest=2/").endsWith("content=0506"));
        assertNotNull(drone.line("msg=1435 (0x059B) dest=1/19", "content=07"));
        assertNotNull(drone.line("msg=1339 (0x053B) dest=1/1", "content=010203"));
    }

    /** The SDK's USB start (init, connectUSB2) through a stand-in controller to a new stand-in drone. */
    private void connectUsb(String replies, String push, String... more) throws Exception {
        GlobalVariable.UDP_SOCKET_PORT = StandInDroneProcess.freePort();
        GlobalVariable.connType = ConnType.MGP03_NONE;
        new LocalNetworkProfile().applyAll();
        drone = new StandInDroneProcess(StandInDroneProcess.freePort(), replies, push, more);
        CompletableFuture<Boolean> connected = new CompletableFuture<>();
        GduDroneApi.getInstance().init(RuntimeEnvironment.getApplication());
        GduDroneApi.getInstance().setOnDroneConnectListener(new OnDroneConnectListener() {
            public void onConnectSucc() { connected.complete(true); }
            public void onConnectFail() { }
            public void onDisConnect() { }
            public void onConnectMore() { }
        });
        rc = new StandInControllerLink(drone, "0 " + hex("AR8020 1.2.3") + "\n");
        waitFor(connected);
    }

    private GduFirmwareManager manager() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GduFirmwareManager manager = new GduFirmwareManager(activity, owner, view, "s1");
        manager.setBaseUrl(url);
        return manager;
    }

    private static GduFirmwareManager.OnGetFirmwareListener listener(CompletableFuture<FirmwareInfo> current,
                                                                     CompletableFuture<FirmwareInfo> latest) {
        return new GduFirmwareManager.OnGetFirmwareListener() {
            public void onCurrentFirmwareGot(FirmwareInfo info) { current.complete(info); }
            public void onNewFirmwareGot(FirmwareInfo info) { latest.complete(info); }
            public void onFirmwareGotFailed(int error) { latest.completeExceptionally(new AssertionError("error " + error)); }
        };
    }

    private static String saved(FirmwareType type) {
        return CommonUtils.getSavedVersion(RuntimeEnvironment.getApplication(), type.getEnValue());
    }

    private static void json(String text) throws Exception {
        Files.write(new File(folder, "upgrade.json").toPath(), text.getBytes("UTF-8"));
    }

    /** Waits up to 20 s, running the main looper and its clock meanwhile. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) idle(100);
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static <T> T waitFor(CompletableFuture<T> f) throws Exception {
        waitFor(f::isDone);
        return f.get();
    }

    private static void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    private static String hex(Object text) {
        byte[] bytes = text instanceof String ? ((String) text).getBytes() : (byte[]) text;
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** An app screen's lifecycle, as lifecycle-runtime's registry would keep it. */
    static class Owner extends Lifecycle implements LifecycleOwner {
        private final List<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
        private State state = State.RESUMED;

        public Lifecycle getLifecycle() { return this; }
        public void addObserver(LifecycleObserver observer) { observers.add(observer); }
        public void removeObserver(LifecycleObserver observer) { observers.remove(observer); }
        public State getCurrentState() { return state; }

        void destroy() {
            state = State.DESTROYED;
            for (LifecycleObserver o : observers) ((LifecycleEventObserver) o).onStateChanged(this, Event.ON_DESTROY);
        }
    }

    /** The upgrade screen: what the manager showed it. */
    static class View implements IDeviceFragmentView {
        volatile boolean resumed;
        final List<Integer> states = new CopyOnWriteArrayList<>();
        final List<int[]> progress = new CopyOnWriteArrayList<>();
        final List<Object> messages = new CopyOnWriteArrayList<>();
        volatile List<GDUFirmwareInformation> canUpgrade;
        volatile List<VersionDataBean> changed;

        public void showFirmwares(List<FirmwareUpdateBean> bean) { }
        public void setUpgradeViewChange(int type) { states.add(type); }
        public void setCurUpgradeType(String type) { }
        public void updateViewProgress(int stage, int count, int index, int percent) { progress.add(new int[]{stage, count, index, percent}); }
        public void onChangeResult(int which, List<VersionDataBean> beans) { changed = beans; }
        public void onCanUpgradeFirmwares(List<GDUFirmwareInformation> firmwares) { canUpgrade = firmwares; }
        public void showMsg(int resId) { messages.add(resId); }
        public void showMsg(String s) { messages.add(s); }
        public boolean isResume() { return resumed; }
    }
}
