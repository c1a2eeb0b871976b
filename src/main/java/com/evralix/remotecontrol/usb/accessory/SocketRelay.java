/*
 * Bridges local sockets to the accessory link through the AccessoryEngine dispatcher. The
 * constructor starts a thread that binds a TCP server on port 7068 and a UDP socket on port 9000
 * of the local host address, then runs a selector loop. TCP connects, data and closes become
 * 8-byte-header frames sent on code 31. Datagrams on 9000 are forwarded unframed on code 41, and
 * their sender is remembered. In the other direction, parseFrames reassembles marker-terminated
 * frames from the link and writes to or closes the matching TCP client, while sendUdp answers the
 * last UDP sender. stop ends the loop, after which closeAll runs on the relay thread.
 */
package com.evralix.remotecontrol.usb.accessory;

import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.logs.RonLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SocketRelay {
    private boolean running;
    private Thread thread;
    /**
     * Maps a TCP client's remote port to its accepted channel, plus 9000 to the UDP channel;
     * parseFrames finds inbound targets here.
     */
    private Map<Integer, AbstractSelectableChannel> channelsByPort;
    /**
     * Reused for every datagram; at 4096 bytes, a longer datagram is truncated by receive.
     */
    private ByteBuffer buffer;
    private Selector selector;
    private ServerSocketChannel serverChannel;
    private AccessoryEngine dispatcher;
    private DatagramChannel sendChannel;
    private DatagramChannel udpChannel;
    /**
     * Count of valid bytes in streamBuffer, carried between parseFrames calls.
     */
    private int bufferLength;
    /**
     * Index of the last marker byte found by the scan; 0 means none, since a real marker can't end
     * before index 5.
     */
    private int markerIndex;
    /**
     * Start of the first unparsed frame within streamBuffer during a parseFrames call; reset to 0
     * when the tail is compacted.
     */
    private int consumedOffset;
    private byte[] streamBuffer;
    private byte[] tempBuffer;
    /**
     * Running total of bytes written to TCP clients from inbound action-3 frames.
     */
    private int bytesWritten;
    private int reserved;
    /**
     * Sender of the most recent datagram on port 9000; sendUdp replies there and drops port-9000
     * data until one has arrived.
     */
    private InetSocketAddress udpPeer;
    /**
     * Runs on the relay thread: setup, then runSelector blocks until stop, then everything is
     * closed. Setup failures are only logged before the loop is entered.
     */
    private Runnable startupTask = new Runnable() {
        public void run() {
            try {
                SocketRelay.this.selector = Selector.open();
                SocketRelay.this.serverChannel = ServerSocketChannel.open();
                ServerSocket ss = SocketRelay.this.serverChannel.socket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(InetAddress.getLocalHost(), 7068));
                SocketRelay.this.serverChannel.configureBlocking(false);
                // 16 is OP_ACCEPT; the attachment is the port number runSelector uses to route
                // each key.
                SocketRelay.this.serverChannel.register(SocketRelay.this.selector, 16, Integer.valueOf(7068));
                SocketRelay.this.udpChannel = DatagramChannel.open();
                SocketRelay.this.udpChannel.socket().bind(new InetSocketAddress(InetAddress.getLocalHost(), 9000));
                SocketRelay.this.udpChannel.configureBlocking(false);
                // 1 is OP_READ.
                SocketRelay.this.udpChannel.register(SocketRelay.this.selector, 1, Integer.valueOf(9000));
                SocketRelay.this.channelsByPort.put(Integer.valueOf(9000), SocketRelay.this.udpChannel);
            } catch (IOException e) {
                e.printStackTrace();
            }
            SocketRelay.this.runSelector(SocketRelay.this.selector);
            SocketRelay.this.closeAll();
        }
    };

    /**
     * Closes every channel registered with the selector, including accepted clients, before the
     * selector and the two listening channels; the map is cleared even when a close throws.
     */
    private void closeAll() {
        try {
            if (this.selector != null) {
                for (SelectionKey key : this.selector.keys()) {
                    key.channel().close();
                }
                this.selector.close();
            }
            if (this.serverChannel != null) {
                this.serverChannel.close();
            }
            if (this.udpChannel != null) {
                this.udpChannel.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.channelsByPort.clear();
    }

    /**
     * The relay thread starts at once, so sockets are bound asynchronously after the constructor
     * returns.
     */
    public SocketRelay(AccessoryEngine dispatcher) throws UnknownHostException {
        this.dispatcher = dispatcher;
        this.channelsByPort = new HashMap();
        this.buffer = ByteBuffer.allocate(4096);
        this.running = true;
        this.thread = new Thread(this.startupTask);
        this.thread.start();
    }

    /**
     * Loops while running is true; stop's interrupt wakes a blocked select. Each key's attachment
     * is a listening port: 7068 for the server and its accepted clients, 9000 for UDP. An
     * IOException from select is logged and the loop goes on.
     */
    private void runSelector(Selector selector) {
        while (this.running) {
            try {
                int ret = selector.select();
                RonLog.LogW("eeeeeeeeeeeeeeeee:" + ret);
                if (ret == 0) {
                    continue;
                } else if (!selector.isOpen()) {
                    return;
                } else {
                    Iterator keyIter = selector.selectedKeys().iterator();
                    while (keyIter.hasNext() && this.running) {
                        SelectionKey key = (SelectionKey) keyIter.next();
                        // Keys without a port can't be routed, so they are cancelled.
                        if (key == null || key.attachment() == null) {
                            if (key != null) {
                                key.cancel();
                            }
                        } else {
                            int port = ((Integer) key.attachment()).intValue();
                            try {
                                if (key.isValid() && key.isAcceptable()) {
                                    acceptConnection(selector, key, port);
                                }
                                if (key.isValid() && key.isReadable()) {
                                    handleReadable(key, port);
                                }
                                if (key.isValid() && key.isWritable()) {
                                    // A writable key is switched back to read interest only.
                                    key.interestOps(1);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                key.cancel();
                            }
                        }
                        // Selected keys stay in the set until removed; without this, the same key
                        // would be handled again after the next select.
                        keyIter.remove();
                    }
                    continue;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void handleReadable(SelectionKey key, int port) {
        // UDP traffic is keyed 9000; anything else is a TCP client accepted on 7068.
        if (port == 9000) {
            try {
                readDatagram(key, port);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                readStream(key, port);
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * The channel ids are those the link negotiated (AccessoryEngine.valueForCode*): other UDP
     * goes out on code 21 as forwardPacket does, relay frames on code 31 where inbound ones
     * arrive, and UDP 9000 on code 41, the remaining UDP channel.
     */
    private void readDatagram(SelectionKey key, int port) throws IOException {
        this.buffer.clear();
        InetSocketAddress address = (InetSocketAddress) ((DatagramChannel) key.channel()).receive(this.buffer);
        if (port == 9000) {
            if (address != null) {
                this.udpPeer = address;
            }
            // position() is the length of the datagram just received.
            this.dispatcher.sendFramedPayload(this.buffer.array(), this.buffer.position(), AccessoryEngine.valueForCode41);
        } else {
            this.dispatcher.sendFramedPayload(this.buffer.array(), this.buffer.position(), AccessoryEngine.valueForCode21);
        }
    }

    private void readStream(SelectionKey key, int port) throws IOException {
        // A fresh 1024-byte buffer per read keeps the payload within buildFrame's 1032-byte frame
        // (8 header + 1024).
        ByteBuffer readBuffer = ByteBuffer.allocate(1024);
        SocketChannel channel = (SocketChannel) key.channel();
        Socket socket = channel.socket();
        // Captured before reading, so the same port is used for the close notice and map removal
        // after a failed read.
        int remotePort = socket.getPort();
        byte[] data = null;
        int ret;
        try {
            ret = channel.read(readBuffer);
        } catch (IOException e) {
            ret = -1;
        }
        if (ret > 0) {
            // Data goes out as action 3 with the client's port as session id and 80 in the second
            // port field.
            data = buildFrame((byte) 3, socket.getPort(), 80, readBuffer.array(), ret);
            if (data != null) {
                this.dispatcher.sendFramedPayload(data, data.length, AccessoryEngine.valueForCode31);
                return;
            }
            return;
        }
        // peer closed the connection or nothing was read
        sendCloseNotice(7068, remotePort);
        closeChannel(key, remotePort);
    }

    /**
     * Removes and closes the client stored under that port, then cancels the key and closes its
     * own channel, which also covers a client that never entered the map.
     */
    private void closeChannel(SelectionKey key, int port) throws IOException {
        if (this.channelsByPort.containsKey(Integer.valueOf(port))) {
            this.channelsByPort.get(Integer.valueOf(port)).close();
            this.channelsByPort.remove(Integer.valueOf(port));
        }
        key.cancel();
        if (key.channel() != null) {
            key.channel().close();
        }
    }

    /**
     * Registers the new client for reads under the server's port 7068 and tells the far end it
     * connected. It is then recorded by its remote port; an existing entry under that port is
     * kept, not replaced.
     */
    private void acceptConnection(Selector selector, SelectionKey key, int port) throws IOException {
        SocketChannel channel = ((ServerSocketChannel) key.channel()).accept();
        if (channel != null) {
            channel.configureBlocking(false);
            channel.register(selector, 1, Integer.valueOf(port));
            sendConnectNotice(port, channel);
            if (!this.channelsByPort.containsKey(Integer.valueOf(channel.socket().getPort()))) {
                this.channelsByPort.put(Integer.valueOf(channel.socket().getPort()), channel);
            }
        }
    }

    /**
     * Only connections from the 7068 server produce a notice: action 0 with no payload.
     */
    private void sendConnectNotice(int port, SocketChannel channel) {
        byte[] data = null;
        if (port == 7068) {
            data = buildFrame((byte) 0, channel.socket().getPort(), 80, null, 0);
        }
        if (data != null) {
            this.dispatcher.sendFramedPayload(data, data.length, AccessoryEngine.valueForCode31);
        }
    }

    /**
     * Action 2 with no payload tells the far end this client closed.
     */
    private void sendCloseNotice(int port, int remotePort) {
        if (port == 7068) {
            byte[] data = buildFrame((byte) 2, remotePort, 80, null, 0);
            this.dispatcher.sendFramedPayload(data, data.length, AccessoryEngine.valueForCode31);
        }
    }

    // 8-byte header: 0, command, session port, remote port, payload length (little-endian), then payload
    private byte[] buildFrame(byte cmd, int sessionId, int remotePort, byte[] payload, int payloadLen) {
        // The frame is 1032 bytes whatever payloadLen is, and callers send the full array, so
        // payloadLen must not exceed 1024. For example, a connect from client port 50000 gives 00
        // 00 50 C3 50 00 00 00 followed by zeros.
        byte[] frame = new byte[1032];
        int index = 0 + 1;
        frame[0] = 0;
        int i = index + 1;
        frame[index] = cmd;
        int i2 = i + 1;
        frame[i] = (byte) (sessionId & 255);
        int i3 = i2 + 1;
        frame[i2] = (byte) ((sessionId >>> 8) & 255);
        int i4 = i3 + 1;
        frame[i3] = (byte) (remotePort & 255);
        int i5 = i4 + 1;
        frame[i4] = (byte) ((remotePort >>> 8) & 255);
        int i6 = i5 + 1;
        frame[i5] = (byte) (payloadLen & 255);
        int i7 = i6 + 1;
        frame[i6] = (byte) ((payloadLen >>> 8) & 255);
        if (payload != null) {
            System.arraycopy(payload, 0, frame, i7, payloadLen);
        }
        return frame;
    }

    /**
     * Port 9000 replies go to the last UDP sender; other ports go through sendChannel to the local
     * host when it is set. Send errors are only logged.
     */
    public void sendUdp(byte[] data, int start, int len, int port) {
        try {
            if (port == 9000) {
                if (this.udpPeer != null) {
                    this.udpChannel.send(ByteBuffer.wrap(data, start, len), this.udpPeer);
                }
            } else if (this.sendChannel != null) {
                this.sendChannel.send(ByteBuffer.wrap(data, start, len), new InetSocketAddress(InetAddress.getLocalHost(), port));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accumulates inbound link bytes and parses marker-terminated frames. A frame has an action at
     * offset 1, a 16-bit port at offset 4 looked up in channelsByPort, and a payload length at
     * offset 6. Action 3 writes the payload to that client, action 2 closes it and drops its map
     * entry, and other actions are ignored.
     */
    public void parseFrames(byte[] responseData, int offset, int size, int commandType) throws IOException {
        // Buffers are created on first use and keep partial frames between calls.
        if (this.streamBuffer == null) {
            this.streamBuffer = new byte[20480];
            this.tempBuffer = new byte[20480];
            this.bufferLength = 0;
            this.markerIndex = 0;
            this.consumedOffset = 0;
        }
        // A chunk that would overflow the 20480-byte buffer discards everything buffered as well
        // as the chunk itself; parsing resumes with the next call's bytes.
        if (this.bufferLength + size > this.streamBuffer.length) {
            this.bufferLength = 0;
            return;
        }
        System.arraycopy(responseData, offset, this.streamBuffer, this.bufferLength, size);
        this.bufferLength += size;
        int frameStart = 0;
        // At most ten frames are handled per call; further complete frames stay buffered until the
        // next call.
        for (int safety = 0; safety < 10; safety++) {
            // each frame ends with the marker 0x11 0x22 0x33 0x44 0x55 0x66
            int i = this.consumedOffset + 5;
            // The scan starts five bytes in, so i - 5 never drops below consumedOffset; on a
            // match, markerIndex holds the marker's last byte.
            while (true) {
                if (i >= this.bufferLength) {
                    break;
                } else if (this.streamBuffer[i - frameStart] == 102 && (this.streamBuffer[i - 1] & 255) == 85 && this.streamBuffer[i - 2] == 68 && this.streamBuffer[i - 3] == 51 && this.streamBuffer[i - 4] == 34 && (this.streamBuffer[i - 5] & 255) == 17) {
                    this.markerIndex = i;
                    break;
                } else {
                    i++;
                }
            }
            // No marker left: the tail is an incomplete frame and stays buffered.
            if (this.markerIndex == 0) {
                break;
            }
            int index = frameStart + this.consumedOffset;
            int frameEnd = this.markerIndex - 5;
            // Frames shorter than the 8-byte header are skipped but still consumed.
            if (index >= 0 && index + 8 <= frameEnd) {
                int localPort = ByteUtilsLowBefore.byte2short(this.streamBuffer, index + 4) & 65535;
                short payloadLen = ByteUtilsLowBefore.byte2short(this.streamBuffer, index + 6);
                byte action = this.streamBuffer[index + 1];
                if (action != 2) {
                    if (action == 3) {
                        SocketChannel channel = (SocketChannel) this.channelsByPort.get(Integer.valueOf(localPort));
                        if (channel != null) {
                            channel.isOpen();
                        }
                        // The payload is written only if it lies wholly before the marker and its
                        // signed length isn't negative. For example, a 20-byte frame (8 header, 6
                        // payload, 6 marker) gives markerIndex 19 and frameEnd 14, and 8 + 6 = 14
                        // fits.
                        if (channel != null && payloadLen >= 0 && index + 8 + payloadLen <= frameEnd) {
                            this.bytesWritten = channel.write(ByteBuffer.wrap(this.streamBuffer, index + 8, payloadLen)) + this.bytesWritten;
                        }
                    }
                } else {
                    SocketChannel channel2 = (SocketChannel) this.channelsByPort.get(Integer.valueOf(localPort));
                    if (channel2 != null && channel2.isOpen()) {
                        channel2.socket().close();
                        channel2.close();
                    }
                    this.channelsByPort.remove(Integer.valueOf(localPort));
                }
            }
            // The next frame begins right after the marker.
            this.consumedOffset = this.markerIndex + 1;
            this.markerIndex = 0;
        }
        // Moves the unparsed tail to the start through tempBuffer; in the example above,
        // consumedOffset 20 leaves bufferLength 0.
        if (this.consumedOffset > 0) {
            int remaining = this.bufferLength - this.consumedOffset;
            System.arraycopy(this.streamBuffer, this.consumedOffset, this.tempBuffer, 0, remaining);
            System.arraycopy(this.tempBuffer, 0, this.streamBuffer, 0, remaining);
            this.consumedOffset = 0;
            this.bufferLength = remaining;
        }
    }

    /**
     * Clears running and interrupts the thread, which wakes a blocked select so the loop exits and
     * closeAll runs on that thread.
     */
    public void stop() {
        this.running = false;
        if (this.thread != null) {
            this.thread.interrupt();
        }
    }
}
