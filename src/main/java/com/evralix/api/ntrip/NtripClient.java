package com.evralix.api.ntrip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * NTRIP v1 client over a plain TCP socket. start connects on a thread of its own, sends the
 * request from NtripUtils.buildRequest and then passes the caster's raw bytes to the callback.
 */
public class NtripClient {
    public interface Callback {
        void onRtcmReceived(byte[] buf, int len);

        void onConnected();

        void onConnectFailed(int code);
    }

    // Connect and status-line timeout
    private static final int TIMEOUT = 10000;
    private String host;
    private String port;
    private String user;
    private String pwd;
    private String mountPoint;
    private Callback callback;
    // The socket of the current session; null after stop
    private volatile Socket socket;
    // Set once the caster has answered 200, so no GGA is written before the request
    private volatile OutputStream out;
    // GGA writes leave the caller's thread, which may be the main thread
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "NtripGga");
            t.setDaemon(true);
            return t;
        }
    });

    public void setConfig(String host, String port, String user, String pwd, String mountPoint) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.pwd = pwd;
        this.mountPoint = mountPoint;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Closes any running session first, so there is only one connection at a time.
     */
    public synchronized void start() {
        stop();
        final Socket s = new Socket();
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    s.connect(new InetSocketAddress(host, Integer.parseInt(port)), TIMEOUT);
                    s.setSoTimeout(TIMEOUT);
                    s.getOutputStream().write(NtripUtils.buildRequest(mountPoint, user, pwd).getBytes());
                    InputStream in = s.getInputStream();
                    String status = readLine(in);
                    String[] parts = status.split(" ");
                    int code = parts.length > 1 && parts[1].matches("\\d+") ? Integer.parseInt(parts[1]) : -1;
                    boolean http = parts[0].startsWith("HTTP/1.");
                    // Any other 200, such as SOURCETABLE for an unknown mount point, fails with -1
                    if (code != 200 || !(http || parts[0].equals("ICY"))) {
                        fail(s, code == 200 ? -1 : code);
                        return;
                    }
                    // An HTTP reply carries headers up to a blank line; ICY data follows at once
                    while (http && !readLine(in).isEmpty()) {
                    }
                    // From here a stall is the caller's to detect; stop unblocks the read
                    s.setSoTimeout(0);
                    out = s.getOutputStream();
                    if (socket == s && callback != null) {
                        callback.onConnected();
                    }
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (n > 0 && socket == s && callback != null) {
                            callback.onRtcmReceived(buf, n);
                        }
                    }
                    fail(s, -1);
                } catch (IOException | RuntimeException e) {
                    fail(s, -1);
                }
            }
        }).start();
    }

    /**
     * Closes the socket; a session closed this way reports nothing more. start may be called again.
     */
    public synchronized void stop() {
        Socket s = socket;
        socket = null;
        out = null;
        close(s);
    }

    public void sendGga(final byte[] gga) {
        final OutputStream o = out;
        if (o == null || gga == null) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    o.write(gga);
                    o.flush();
                } catch (IOException e) {
                    // The read loop sees the broken socket and reports it
                }
            }
        });
    }

    // Reports the failure only while s is still the current session
    private void fail(Socket s, int code) {
        close(s);
        synchronized (this) {
            if (socket != s) {
                return;
            }
            socket = null;
            out = null;
        }
        if (callback != null) {
            callback.onConnectFailed(code);
        }
    }

    private static void close(Socket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reads one line byte by byte, so no data after it is buffered away; CR and LF are dropped
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            throw new IOException("closed before status line");
        }
        return line.toString();
    }
}
