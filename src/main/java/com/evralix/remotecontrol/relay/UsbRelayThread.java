/*
 * Connects to RelayServer's USB link port 7058 and carries traffic between that socket and a pair
 * of USB file streams. connectSession opens the socket and starts a StreamRelay on
 * UsbTaskExecutor, passing it the USB input stream and the socket. This thread then copies the
 * bytes read from the socket to the USB output stream. Copying stops when the socket ends, an I/O
 * error occurs or close is called.
 */
package com.evralix.remotecontrol.relay;

import com.evralix.remotecontrol.listener.OnResponseListener;
import com.evralix.remotecontrol.manager.UsbTaskExecutor;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 1.read input stream from usb ,and write input stream bytes to mobile client socket.
 * 2.read socket stream,and writer stream bytes to usb.
 *
 */
public class UsbRelayThread extends BaseRelay {
    private FileInputStream input;
    private FileOutputStream output;
    private OnResponseListener listener;
    private InputStream socketInput;
    private Socket socket;
    private StreamRelay session;
    /**
     * Sized to one 1032-byte relay frame, though a single socket read may return fewer bytes or
     * parts of two frames.
     */
    private byte[] buffer;

    public UsbRelayThread(FileInputStream input, FileOutputStream output,
                          OnResponseListener listener) {
        this.listener = listener;
        this.input = input;
        this.output = output;
        buffer = new byte[1032];
    }

    /**
     * connect to socket
     */
    private void connectSocket() throws IOException {
        socket = new Socket(InetAddress.getLocalHost(), 7058);
        socketInput = socket.getInputStream();
    }

    /**
     * Throws instead of returning null when the socket cannot be opened. The session is stored in
     * the field before it is returned.
     */
    private StreamRelay connectSession() throws IOException {
        socket = new Socket(InetAddress.getLocalHost(), 7058);
        socketInput = socket.getInputStream();
        session = new StreamRelay(input, socket);
        session.setOnResponseListener(listener);
        UsbTaskExecutor.getInstance().execute(session);
        return session;
    }

    /**
     * run on thread
     */
    private void forwardFromSocket() throws IOException {
        // Each write carries only the bytes that read returned.
        int len;
        // read blocks until data arrives, so the closed flag is seen only after the next read
        // returns or after close closes the socket stream.
        while ((len = socketInput.read(buffer)) != -1) {
            if (this.closed) {
                break;
            }
            try {
                if (output != null) {
                    output.write(buffer, 0, len);
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                break;
            }
        }

    }

    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        try {
            while (!this.closed) {
                try {
                    // A failed connect leaves session null, so the next pass of the loop tries
                    // again.
                    if (session == null) {
                        session = connectSession();
                    }

                    if (session == null) {
                        Thread.sleep(100);
                        continue;
                    }

                    forwardFromSocket();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // A failed socket read ends the relay; retrying it would fail on every pass.
                    if (session != null) {
                        break;
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void close() throws IOException {
        // closed is set before the streams are closed, so a read that fails or ends because of
        // them stops the loops instead of reconnecting.
        closed = true;
        buffer = null;
        close(socketInput);
        close(socket);
        close(session);
        UsbTaskExecutor.getInstance().cancel(session);
    }
}
