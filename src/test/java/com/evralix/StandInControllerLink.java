package com.evralix;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.api.GduDroneApi;
import com.evralix.remotecontrol.usb.AbstractUsbConnection;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * stubs/rc/StandInController.java as its own process between the SDK and a stand-in drone:
 * Robolectric's USB host has the accessory "AR8020" attached and permitted, and each open of it
 * links to the stand-in controller (as RemoteControllerJobsTest does).
 */
public class StandInControllerLink implements AutoCloseable {

    private final Process process;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    /**
     * Starts the controller towards drone, with the reply table replies ("command hexContent"
     * lines), and the SDK's USB start (connectUSB2) through it.
     */
    public StandInControllerLink(StandInDroneProcess drone, String replies) throws Exception {
        int port = StandInDroneProcess.freePort();
        File table = File.createTempFile("rc-replies", ".txt");
        Files.write(table.toPath(), replies.getBytes());
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/rc/StandInController.java",
                "" + port, "" + drone.port, table.getPath()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        attach(links, port);
        GduDroneApi.getInstance().connectUSB2();
    }

    /**
     * Robolectric's USB host with the accessory attached and permitted; each open of it links to
     * the stand-in controller at port, and the links are kept in links.
     */
    public static void attach(List<Socket> links, int port) {
        UsbManager usb = RuntimeEnvironment.getApplication().getSystemService(UsbManager.class);
        UsbAccessory accessory = new UsbAccessory("Evralix", "AR8020", "stand-in", "1", null, "0001");
        shadowOf(usb).setAttachedUsbAccessory(accessory);
        shadowOf(usb).grantPermission(accessory);
        AbstractUsbConnection.accessoryStreams = new AbstractUsbConnection.AccessoryStreams() {
            public FileInputStream openInput(ParcelFileDescriptor fd) {
                Socket link = connect(links, InetAddress.getLoopbackAddress(), port);
                return new FileInputStream(fd.getFileDescriptor()) {
                    public int read(byte[] b) throws IOException { return link.getInputStream().read(b); }
                    public void close() throws IOException { link.close(); }
                };
            }

            public FileOutputStream openOutput(ParcelFileDescriptor fd) {
                Socket link = links.get(links.size() - 1);
                return new FileOutputStream(fd.getFileDescriptor()) {
                    public void write(byte[] b, int off, int len) throws IOException { link.getOutputStream().write(b, off, len); }
                    public void write(byte[] b) throws IOException { write(b, 0, b.length); }
                };
            }
        };
    }

    /** A TCP connection to host:port, kept in links, tried for 5 s while nothing listens there yet. */
    public static Socket connect(List<Socket> links, InetAddress host, int port) {
        for (int i = 0; ; i++) {
            try {
                Socket link = new Socket(host, port);
                links.add(link);
                return link;
            } catch (IOException notYet) {
                if (i == 50) throw new UncheckedIOException(notYet);
                LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(100));
            }
        }
    }

    /** Unplugs (a close waits for the accessory read, which returns at the stream's end). */
    public void unplug() throws IOException {
        for (Socket link : links) if (!link.isClosed() && !link.isInputShutdown()) link.shutdownInput();
    }

    @Override
    public void close() {
        process.destroy();
        AbstractUsbConnection.accessoryStreams = new AbstractUsbConnection.AccessoryStreams();
    }
}
