package com.evralix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralix.api.GduControlManager;
import com.evralix.api.GduDroneApi;
import com.evralix.api.GduInfoManager;
import com.evralix.api.GduSettingManager;
import com.evralix.api.listener.OnDroneConnectListener;
import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.model.GDUComment;
import com.evralix.remotecontrol.profile.LocalNetworkProfile;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs stubs/drone/StandInDrone.java as its own process on a free loopback port, with the given
 * reply table and push file, and keeps the lines it prints.
 */
public class StandInDroneProcess implements AutoCloseable {

    public final int port;
    public final List<String> lines = new CopyOnWriteArrayList<>();
    private final Process process;

    public StandInDroneProcess(int port, String replies, String push, String... more) throws Exception {
        this.port = port;
        File dir = Files.createTempDirectory("drone").toFile();
        File replyFile = new File(dir, "replies.txt");
        File pushFile = new File(dir, "push.txt");
        Files.write(replyFile.toPath(), replies.getBytes());
        Files.write(pushFile.toPath(), push.getBytes());
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/drone/StandInDrone.java", String.valueOf(port), replyFile.getPath(), pushFile.getPath()));
        command.addAll(Arrays.asList(more));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        CountDownLatch listening = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                    if (line.startsWith("stand-in drone listening")) listening.countDown();
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        if (!listening.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("stand-in drone did not start: " + lines);
        }
    }

    /** The first line the stand-in printed that starts with prefix, waiting up to 10 s. */
    public String line(String prefix) throws InterruptedException {
        return line(prefix, "");
    }

    /**
     * The first printed line that starts with prefix and ends with end, waiting up to 10 s while
     * the main looper runs, so commands that go out from a Handler are sent.
     */
    public String line(String prefix, String end) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String line : lines) {
                if (line.startsWith(prefix) && line.endsWith(end)) return line;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return null;
    }

    @Override
    public void close() {
        process.destroy();
    }

    /**
     * The SDK's start as an app does it (init, the loopback profile, connectWifi) against a new
     * stand-in drone with the given reply table, push file and further arguments; returns once
     * connected.
     */
    public static StandInDroneProcess connectSdk(String replies, String push, String... more) throws Exception {
        int dronePort = freePort();
        GlobalVariable.UDP_SOCKET_PORT = freePort();
        StandInDroneProcess drone = new StandInDroneProcess(dronePort, replies, push, more);
        CountDownLatch connected = new CountDownLatch(1);
        GduDroneApi api = GduDroneApi.getInstance();
        api.init(RuntimeEnvironment.getApplication());
        api.setOnDroneConnectListener(new OnDroneConnectListener() {
            public void onConnectSucc() { connected.countDown(); }
            public void onConnectFail() { }
            public void onDisConnect() { }
            public void onConnectMore() { }
        });
        new LocalNetworkProfile().applyAll();
        GDUComment.udpPort = dronePort;
        api.connectWifi();
        assertTrue("no connect", connected.await(12, TimeUnit.SECONDS));
        return drone;
    }

    /** Ends the SDK start and stops the drone. */
    public void endSdk() {
        GduInfoManager.getInstance(null).onDestroy();
        GduDroneApi.getInstance().onDestroy();
        close();
    }

    /** Waits for f, running the main looper meanwhile so Handler posts are delivered. */
    public static <T> T await(CompletableFuture<T> f) throws Exception {
        for (int i = 0; i < 100 && !f.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return f.get(1, TimeUnit.SECONDS);
    }

    /** A control listener completing f with the result, or "failed <code>". */
    public static GduControlManager.OnControlListener<Object> control(CompletableFuture<Object> f) {
        return new GduControlManager.OnControlListener<Object>() {
            public void onControlSucceed(Object result) { f.complete(result); }
            public void onControlFailed(int code) { f.complete("failed " + code); }
        };
    }

    /** A setting listener completing f with the value, or "failed". */
    public static GduSettingManager.OnSettingListener setting(CompletableFuture<Object> f) {
        return new GduSettingManager.OnSettingListener() {
            public void onSetSucceed(Object o) { f.complete(o); }
            public void onSetFailed() { f.complete("failed"); }
        };
    }

    public static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
