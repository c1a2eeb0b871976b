package com.evralix;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.List;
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

    public StandInDroneProcess(int port, String replies, String push) throws Exception {
        this.port = port;
        File dir = Files.createTempDirectory("drone").toFile();
        File replyFile = new File(dir, "replies.txt");
        File pushFile = new File(dir, "push.txt");
        Files.write(replyFile.toPath(), replies.getBytes());
        Files.write(pushFile.toPath(), push.getBytes());
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/drone/StandInDrone.java", String.valueOf(port), replyFile.getPath(), pushFile.getPath())
                .redirectErrorStream(true).start();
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
        for (int i = 0; i < 100; i++) {
            for (String line : lines) {
                if (line.startsWith(prefix)) return line;
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Override
    public void close() {
        process.destroy();
    }

    public static int freePort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
