/*
 * Maintains one TCP client connection served by a reader thread and a writer thread. createSocket
 * connects on a background thread, then posts MSG_START_THREADS to a Handler, so startThreads runs
 * on that Handler's looper thread. The writer drains a bounded queue filled by sendMessage. The
 * reader fills one shared buffer and passes it to the listener. closeConnSocket stops both loops
 * through the running flag, interrupts the threads and closes the socket. The reader calls it
 * itself at end of stream or on a read error.
 */
package com.evralix.gdusocket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public class TCPManager {
    /**
     * Capacity of sendQueue; once 100 messages wait, offer in sendMessage rejects further data and
     * the false result is ignored.
     */
    private static final int QUEUE_CAPACITY = 100;
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_START_THREADS = 2;

    private InputStream inputStream;
    private OutputStream outputStream;
    private Socket socket;

    private Handler handler;
    private OnTCPManagerListener listener = null;

    /**
     * Set from isConnected() right after a successful connect.
     */
    public boolean connected = false;

    // 写线程
    private Thread writeThread;

    // 读线程
    private Thread readThread;

    // 是否运行
    private volatile boolean running;

    // 待发送消息队列
    private BlockingQueue<byte[]> sendQueue;

    // 接收 buffer
    private byte[] receiveBuffer = new byte[512 * 1024];

    public TCPManager(OnTCPManagerListener listener) {
        this.listener = listener;
        this.sendQueue = new LinkedBlockingDeque<>(QUEUE_CAPACITY);
        initHandler();
    }

    private void initHandler() {
        // Handler() with no arguments binds to the looper of the thread that constructs
        // TCPManager, so that thread must have one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_START_THREADS) {
                    startThreads();
                }
            }
        };
    }

    private void startThreads() {
        // running must be true before the threads start, or both while loops exit at once.
        running = true;
        readThread = new Thread(readRunnable);
        readThread.start();
        writeThread = new Thread(writeRunnable);
        writeThread.start();
    }

    private Runnable writeRunnable = new Runnable() {
        @Override
        public void run() {
            while (running) {
                // Loops without sleeping until a socket exists.
                if (socket == null) {
                    continue;
                }
                try {
                    // Waits at most 1 s, so running is rechecked regularly even when nothing is
                    // queued.
                    byte[] data = sendQueue.poll(1, TimeUnit.SECONDS);
                    if (data == null) {
                        continue;
                    }

                    try {
                        RonLog.LogD("test Stream outputStream writeRun ");
                        outputStream.write(data);
                        outputStream.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    // The interrupt sent by closeConnSocket lands here and ends the writer.
                    e.printStackTrace();
                    break;
                }
            }
        }
    };

    private Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (running) {
                    if (socket == null) {
                        continue;
                    }
                    if (!socket.isConnected()) {
                        continue;
                    }
                    if (inputStream == null) {
                        continue;
                    }
                    int readCount = 0;
                    try {
                        // receiveBuffer is reused on every read, so only the first readCount bytes
                        // are valid and the listener must copy what it needs before returning.
                        readCount = inputStream.read(receiveBuffer);
                        // -1 means the peer closed the connection, so both streams are closed and
                        // the reader stops.
                        if (readCount == -1) {
                            inputStream.close();
                            outputStream.close();
                            closeConnSocket();
                            break;
                        }
                        if (readCount == 0) {
                            continue;
                        }
                        listener.messageReceived(receiveBuffer, readCount);
                    } catch (IOException e) {
                        // A read failure, including the one caused by closeConnSocket closing the
                        // socket, also ends the reader.
                        e.printStackTrace();
                        closeConnSocket();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public boolean createSocket(final String host, final int port, final OnSocketListener socketListener) {
        // A null or blank host returns false without starting any attempt.
        if (host == null || host.trim().length() == 0) {
            return false;
        }
        // An open connection is reused, and the listener is told at once on the caller's thread.
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            socketListener.onSocketCreated();
            return true;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = false;
                    // SocketException, which includes ConnectException, and UnknownHostException
                    // retry immediately with no delay. Any other IOException ends the attempts
                    // without calling socketListener.
                    while (!flag) {
                        try {
                            socket = new Socket(host, port);
                            connected = socket.isConnected();
                            inputStream = socket.getInputStream();
                            outputStream = socket.getOutputStream();
                            // Reading and writing begin only after the looper processes this
                            // message, which may be after onSocketCreated below has run.
                            handler.sendEmptyMessage(MSG_START_THREADS);
                            socketListener.onSocketCreated();
                            RonLog.LogD("test Stream outputStream " + outputStream);
                        } catch (SocketException ex) {
                            Log.i("test ", "test IP地址转换出错 " + ex.getMessage());
                            continue;
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        flag = true;
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // true means an attempt was started, not that it connected; success is signalled through
        // onSocketCreated.
        return true;
    }

    public void sendMessage(String message) {
        RonLog.LogD("test messageSend message " + message);
        // Appends CRLF and encodes with the platform default charset.
        sendMessage((message + "\r\n").getBytes());
    }

    public void sendMessage(byte[] data) {
        // Does not block the caller; the writer sends queued arrays in FIFO order.
        sendQueue.offer(data);
    }

    public void closeConnSocket() {
        // Clearing running first makes both loops exit at their next check; the interrupt wakes
        // the writer from poll.
        running = false;
        if (readThread != null && readThread.isAlive()) {
            readThread.interrupt();
        }
        if (writeThread != null && writeThread.isAlive()) {
            writeThread.interrupt();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface OnSocketListener {
        void onSocketCreated();
    }

    public interface OnTCPManagerListener {
        void messageReceived(byte[] receiveBuffer, int length);
    }

}
