/*
 * Runs a non-blocking UDP channel on the loopback interface in a background thread, handing each
 * datagram it receives to one ProxyDataListener and sending outgoing bytes to two ports on the
 * local host taken from GlobalVariable. start4 spawns the thread, whose task binds the socket,
 * runs the select loop until stop clears running, then closes the channel and selector. The static
 * port is shared state: binding advances it, onReadable compares each key's attached port against
 * it, and on non-Wi-Fi links its bound value is published to GduSocketConfig3. Image data is split
 * into several datagrams, while control data goes out whole and can also arrive from USB through
 * sendListener.
 */
package com.evralix.remotecontrol.usb.saga;

import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.usb.UsbDataStream;
import com.evralix.socketmodel.GduSocketConfig3;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/**
 * 接收android底层Udp数据方法
 */
public class LocalUdpProxy {
    /**
     * Created by bindSocket on the worker thread and set back to null by serverTask after the
     * loop; send does nothing while channel is null.
     */
    private DatagramChannel channel;
    private Selector selector;

    /**
     * Destinations are resolved on first send and then reused, so later changes to the
     * GlobalVariable ports are not picked up by this instance.
     */
    private SocketAddress imageAddress;
    private SocketAddress controlAddress;
    /**
     * Checked by runSelectLoop on each pass; start4 sets it and stop clears it.
     */
    private boolean running;
    private Thread thread;
    private ProxyDataListener dataListener;
    /**
     * Static and incremented before each bind attempt, so the first bind uses 3005 and each retry
     * moves one port higher; the value carries over across instances and restarts.
     */
    public static int port = 3004;
    /**
     * One buffer reused for every datagram; DatagramChannel.receive silently discards any bytes of
     * a datagram beyond its 4096.
     */
    private ByteBuffer receiveBuffer = ByteBuffer.allocate(4 * 1024);

    public LocalUdpProxy() {
        running = true;
    }

    private Runnable serverTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A bind failure ends the thread here without entering the loop.
                bindSocket();
            } catch (IOException e) {
                e.printStackTrace();
                RonLog.LogE("LocalProxyServer:" + e.toString());
                return;
            }
            runSelectLoop(selector);

            // Teardown runs on the worker thread only after the loop exits.
            if (channel != null) {
                channel.socket().close();
                try {
                    channel.disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                channel = null;
            }
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                selector = null;
            }
        }
    };

    private void bindSocket() throws IOException {
        selector = Selector.open();
        channel = DatagramChannel.open();
        DatagramSocket socket = channel.socket();
        // Up to 50 attempts one second apart on SocketException, each on the next port, so a busy
        // range costs up to about 50 seconds.
        int count = 50;
        for (int i = 0; i < count; i++) {
            try {
                socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ++port));
                RonLog.LogE("bind的IP:" + port);
                break;
            } catch (SocketException e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
            }
        }
        // Over Wi-Fi the drone's own port stays the target.
        if (GlobalVariable.connType != ConnType.MGP03_WIFI) {
            GduSocketConfig3.TargetPort = port;
        }
        // A channel must be non-blocking before register, which otherwise throws
        // IllegalBlockingModeException.
        channel.configureBlocking(false);
        // The bound port rides on the key as its attachment and is read back as an Integer in
        // runSelectLoop.
        channel.register(selector, SelectionKey.OP_READ, port);
    }

    private void runSelectLoop(Selector selector) {
        while (running) {
            try {
                // select() blocks until a datagram arrives or the selector is woken; interrupting
                // the thread in stop wakes it so running is rechecked.
                if (!(selector.select() != 0)) {
                    continue;
                }
                if (!selector.isOpen()) {
                    return;
                }
                Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
                while (keys.hasNext() && running) {
                    SelectionKey key = keys.next();
                    // Keys without an attached port are cancelled and removed so they are not
                    // reported again.
                    if (key == null || key.attachment() == null) {
                        if (key != null)
                            key.cancel();
                        keys.remove();
                        continue;
                    }
                    int port = (Integer) key.attachment();
                    try {
                        if (key.isValid() && key.isReadable()) {
                            onReadable(key, port);
                        }
                        if (key.isValid() && key.isWritable()) {
                            key.interestOps(SelectionKey.OP_READ);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception while handling a key cancels it, so the selector stops
                        // reporting that channel.
                        key.cancel();
                    }
                    // The selector never clears its selected-key set itself, so each handled key
                    // is removed here.
                    keys.remove();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void receiveData(SelectionKey key, int port) throws IOException {
        // clear resets position to 0, so after receive the position is the datagram's byte count,
        // which is the length given to the listener. The listener gets the backing array itself,
        // which the next receive overwrites.
        receiveBuffer.clear();
        DatagramChannel channel = (DatagramChannel) key.channel();
        InetSocketAddress address = (InetSocketAddress) channel.receive(receiveBuffer);
        if (dataListener != null) {
            dataListener.onData(receiveBuffer.array(), receiveBuffer.position());
        }

    }

    /**
     * running is set first so an earlier stop does not end the new loop at once; while a thread is
     * alive this only sets the flag.
     */
    public void start4() {
        running = true;
        if (thread == null || !thread.isAlive()) {
            thread = new Thread(serverTask);
            thread.start();
        }
    }

    /**
     * The interrupt wakes a blocked select; the thread reference is dropped immediately while
     * teardown finishes on the worker.
     */
    public void stop() {
        running = false;
        if (this.thread != null && this.thread.isAlive()) {
            this.thread.interrupt();
            this.thread = null;
        }
    }

    /**
     * Image data goes out in datagrams of at most 4064 bytes (4096 minus 32): 10000 bytes are sent
     * as 4064, 4064 and 1872. Control data is one datagram and is dropped until
     * GlobalVariable.UDP_SOCKET_PORT is non-zero. An IOException is printed and the remaining data
     * is not sent.
     */
    public void send(byte[] data, int length, boolean isImg) {
        DatagramChannel channel = this.channel;
        if (channel == null) return;
        try {
            if (isImg) {
                int sentSize = 0;
                sentSize = 4096 - 32;
                //分包发送
                for (int cur = 0; cur < length; ) {
                    // Shrinks the last chunk to the bytes left.
                    if (cur + sentSize > length) sentSize = length - cur;
                    if (imageAddress == null) {
                        imageAddress = new InetSocketAddress(InetAddress.getLocalHost(), GlobalVariable.UDP_SOCKET_IMG_PORT);
                    }
                    int size = channel.send(ByteBuffer.wrap(data, cur, sentSize), imageAddress);
                    // Advances by the count the channel reports as sent.
                    cur += size;
                }
            } else {
                if (controlAddress == null && GlobalVariable.UDP_SOCKET_PORT != 0) {
                    controlAddress = new InetSocketAddress(InetAddress.getLocalHost(), GlobalVariable.UDP_SOCKET_PORT);
                }
                if (controlAddress != null) {
                    channel.send(ByteBuffer.wrap(data, 0, length), controlAddress);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setDataListener(ProxyDataListener listener) {
        dataListener = listener;
    }

    public void onReadable(SelectionKey key, int port) {
        RonLog.LogE("readDataFromSocket=========收到数据了：" + port);
        // Only keys whose attached port equals the current static port are read.
        if (port == LocalUdpProxy.port) {
            try {
                receiveData(key, port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public interface ProxyDataListener {
        void onData(byte[] data, int length);
    }

    /**
     * Bridges USB to UDP: each chunk from a UsbDataStream is sent as control data.
     */
    public UsbDataStream.DataReceiver sendListener = new UsbDataStream.DataReceiver() {
        @Override
        public void onChunk(byte[] data, int length) {
            send(data, length, false);
        }
    };
}
