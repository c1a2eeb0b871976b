/*
 * Bridges local TCP and UDP sockets and one USB link connection through a single NIO selector
 * thread. run opens the listening ports, and the select loop then accepts clients and hands each
 * readable key to a handler chosen by the listening port attached to it. Data from local clients
 * gets a header and is written to the connection accepted on 7058, which is stored under key 7048.
 * The 1032-byte frames read from that connection are split and routed by setUsbData to the TCP
 * client or UDP port named in their header. The channels map and the closed flag are shared with
 * close under one object lock.
 */
package com.evralix.remotecontrol.relay;

import com.evralix.remotecontrol.util.RCUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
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

/**
 * Relays data between the local TCP/UDP sockets and the USB channel (port 7048).
 */
public class RelayServer extends BaseRelay {
    /**
     * Reassembly buffer used only by readUsbData; it carries a partial USB frame over from one
     * read to the next. Other methods declare local buffers with the same name.
     */
    private ByteBuffer buffer;
    /**
     * Set by run so that close can wake the select loop; run closes it and sets it to null when
     * the loop ends.
     */
    private Selector selector;
    /**
     * Listening TCP and UDP channels are keyed by their own port. Accepted TCP clients are keyed
     * by the client's remote port, except the USB link connection accepted on 7058, which is keyed
     * by 7048.
     */
    private Map<Integer, AbstractSelectableChannel> channels;
    private static final int INITIAL_CAPACITY = 20;

    public RelayServer() {
        channels = new HashMap<>(INITIAL_CAPACITY);
        buffer = ByteBuffer.allocate(4104);
    }

    /**
     * Runs until closed is set or select fails. Each key is handled inside the object lock, so
     * close cannot tear down channels or null the map while a handler is running.
     */
    private void runSelectLoop(Selector selector) {
        try {
            while (!closed) {
                // Blocks until a key is ready or wakeup is called. A wakeup from close can return
                // zero, and continue goes back to the closed check.
                int n = selector.select();
                if (n == 0) {
                    continue;
                }

                if (!selector.isOpen()) {
                    break;
                }

                Iterator<SelectionKey> iterator = selector.selectedKeys().iterator();

                while (iterator.hasNext()) {
                    synchronized (this) {
                        // Checked again under the lock because close may have nulled channels
                        // since the outer check; returning here stops before any handler touches
                        // the map.
                        if (closed) {
                            return;
                        }
                        SelectionKey key = iterator.next();
                        // Accepted connections carry the listening port they came through as their
                        // attachment, not their own port, because acceptConnection registers them
                        // that way.
                        int port = (int) key.attachment();
                        try {
                            // 接受连接
                            if (key.isAcceptable()) {
                                acceptConnection(selector, key, port);
                            }
                            //数据可读
                            if (key.isReadable()) {
                                dispatchKey(key, port);
                            }
                        } catch (Exception e) {
                            // An exception thrown by a handler cancels only this key, so one
                            // broken connection does not stop the loop.
                            key.cancel();
                        }

                        // The key must be removed from the selected set; otherwise the next select
                        // would report it again.
                        iterator.remove();
                    }
                }
            }
        } catch (IOException e) {
            // An IOException from select ends the loop, and run then closes the selector.
            e.printStackTrace();
        }
    }

    /**
     * 根据各个端口处理各类消息
     */
    private void dispatchKey(SelectionKey key, int port) {
        try {
            // TCP listening ports map to the port named in the USB header as follows: 7008 to 24,
            // 7068 to 80, and 8001, 8002 and 13331 to themselves. Port 7058 is the USB link
            // itself.
            switch (port) {
                // tcp
                case 7008:
                    relayTcp7008(key);
                    break;
                case 8002:
                    relayTcp8002(key);
                    break;
                case 8001:
                    relayTcp8001(key);
                    break;
                case 13331:
                    relayTcp13331(key);
                    break;
                // udp
                case 9000:
                    // Traffic on 9000 is forwarded only when RCUtil.relayMode is 2, while traffic
                    // on 7088 is forwarded in every mode.
                    if (RCUtil.relayMode == 2)
                    relayUdp9000(key);
                    break;
                case 7088:
                    relayUdpRequest(key);
                    break;
                // tcp
                case 7058:
                    readUsbData(key);
                    break;
                case 7068:
                    relayTcp80(key);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // I/O errors from handlers are printed here, so they never reach the loop's key-cancel
            // path.
            e.printStackTrace();
        }
    }

    /**
     * Reads up to 1024 bytes from a client of 7068 and sends them to USB, tagged with the client's
     * remote port and USB-side port 80. A read that returns 0 or -1 closes the connection and
     * drops its map entry. Unlike relayTcp13331, no disconnect packet is sent to USB.
     */
    private void relayTcp80(SelectionKey key) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        SocketChannel channel = (SocketChannel) key.channel();
        int port = channel.socket().getPort();
        int len = channel.read(buffer);
        if (len > 0) {
            // Op 3 is the value routeTcpPacket handles as a write in frames coming the other way.
            // The client's remote port is the key those frames use to find this connection.
            byte[] packet = RCUtil.getTcpBytes(3, port, 80, len);
            // All 1024 buffer bytes are copied after the 8-byte header. Only the first len bytes
            // were read this time; the rest are zeros from the freshly allocated buffer.
            System.arraycopy(buffer.array(), 0, packet, 8, 1024);
            sendToUsb(packet);
        } else {
            closeKeyChannel(key, port);
        }
    }

    /**
     * Same steps as relayTcp80, for clients of 8001, with 8001 as the USB-side port.
     */
    private void relayTcp8001(SelectionKey key) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        SocketChannel channel = (SocketChannel) key.channel();
        int port = channel.socket().getPort();
        int len = channel.read(buffer);
        if (len > 0) {
            byte[] packet = RCUtil.getTcpBytes(3, port, 8001, len);
            System.arraycopy(buffer.array(), 0, packet, 8, 1024);
            sendToUsb(packet);
        } else {
            closeKeyChannel(key, port);
        }
    }

    /**
     * Same steps as relayTcp80, for clients of 8002, with 8002 as the USB-side port.
     */
    private void relayTcp8002(SelectionKey key) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        SocketChannel channel = (SocketChannel) key.channel();
        int port = channel.socket().getPort();
        int len = channel.read(buffer);
        if (len > 0) {
            byte[] packet = RCUtil.getTcpBytes(3, port, 8002, len);
            System.arraycopy(buffer.array(), 0, packet, 8, 1024);
            sendToUsb(packet);
        } else {
            closeKeyChannel(key, port);
        }
    }

    /**
     * Same steps as relayTcp80, for clients of 7008, tagged with USB-side port 24. I/O errors are
     * printed here instead of being passed to dispatchKey.
     */
    private void relayTcp7008(SelectionKey key) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        try {
            SocketChannel true_channel = (SocketChannel) key.channel();
            int port = true_channel.socket().getPort();
            int len = true_channel.read(buffer);
            if (len > 0) {
                byte[] packet_bytes = RCUtil.getTcpBytes(3, port, 24, len);
                System.arraycopy(buffer.array(), 0, packet_bytes, 8, 1024);
                sendToUsb(packet_bytes);
            } else {
                closeKeyChannel(key, port);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 此处未用处
     */
    private void relayTcp13331(SelectionKey key) {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        try {
            SocketChannel true_channel = (SocketChannel) key.channel();
            int port = true_channel.socket().getPort();
            int len = true_channel.read(buffer);
            if (len > 0) {
                byte[] packet_bytes = RCUtil.getTcpBytes(3, port, 13331, len);
                System.arraycopy(buffer.array(), 0, packet_bytes, 8, 1024);
                sendToUsb(packet_bytes);
            } else {
                // Before the connection closes, op 2 (the value routeTcpPacket handles as a
                // disconnect) is sent with zero length. The other TCP handlers do not send it.
                byte[] packet_bytes = RCUtil.getTcpBytes(2, port, 13331, 0);
                sendToUsb(packet_bytes);
                closeKeyChannel(key, port);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void readUsbData(SelectionKey key) throws IOException {
        // The USB side sends 1032-byte frames back to back; each whole frame read is routed, and
        // the start of a frame not yet whole stays in the buffer for the next read.
        SocketChannel channel = (SocketChannel) key.channel();
        // End of stream drops any partial frame and closes the link. The map entry is removed only
        // when this channel is the stored 7048 connection; -1 matches no key.
        if (channel.read(buffer) < 0) {
            buffer.clear();
            closeKeyChannel(key, channels.get(7048) == channel ? 7048 : -1);
            return;
        }

        // flip switches the buffer from filling to draining, so remaining() counts the bytes
        // received but not yet routed.
        buffer.flip();
        // Example: with 2100 bytes buffered, two frames (2064 bytes) are routed and 36 bytes stay
        // for the next read.
        while (buffer.remaining() >= 1032) {
            byte[] packet = new byte[1032];
            buffer.get(packet);
            setUsbData(packet);
        }
        // compact moves the leftover bytes to the start and reopens the buffer for filling, so the
        // next read appends after them.
        buffer.compact();
    }

    /**
     * Sends the payload of a UDP frame from the USB link to the local port given in bytes 4 and 5,
     * using the 7088 channel as sender. A reply to that sender address therefore arrives on 7088
     * and goes back through relayUdpRequest.
     */
    private void routeUdpPacket(byte[] bytes) throws IOException {
        int udpReceivePort = RCUtil.get2ByteToInt(bytes[4], bytes[5]);
        int udpReceiveLen = RCUtil.get2ByteToInt(bytes[6], bytes[7]);
        if (udpReceivePort <= 0) return;
        // Keeps the payload inside the array; a 1032-byte frame allows at most 1024 bytes.
        if (udpReceiveLen < 0 || udpReceiveLen > bytes.length - 8) return;
        DatagramChannel dc = (DatagramChannel) channels.get(7088);
        int destPort = udpReceivePort;
        dc.send(ByteBuffer.wrap(bytes, 8, udpReceiveLen),
                new InetSocketAddress(InetAddress.getLocalHost(), destPort));
    }

    /**
     * Handles a TCP frame from the USB link. Byte 1 picks the op, and bytes 4 and 5 give the
     * client's remote port, which is its key in channels.
     */
    private void routeTcpPacket(byte[] bytes) throws IOException {
        int port = RCUtil.get2ByteToInt(bytes[4], bytes[5]);

        SocketChannel channel = (SocketChannel) channels.get(port);
        switch (bytes[1]) { // socket
            case 2://disconnect
                // The entry is removed even when no channel was found, so a repeated disconnect
                // for the same port changes nothing further.
                channels.remove(port);
                if (channel != null) {
                    channel.close();
                }
                break;
            case 3://write
                if (channel != null && channel.isOpen()) {
                    int len = RCUtil.get2ByteToInt(bytes[6], bytes[7]);
                    if (len < 0 || len > bytes.length - 8) {
                        break;
                    }
                    ByteBuffer out = ByteBuffer.wrap(bytes, 8, len);
                    // A non-blocking write may take only part of the buffer, so it repeats until
                    // everything is written or closed is set.
                    while (out.hasRemaining() && !closed) {
                        channel.write(out);
                    }
                }
                break;
            default:
                // Any other op, including 0, is ignored in this direction.
                break;
        }
    }

    /**
     * Receives one datagram on 9000 and forwards it to USB, tagged with the sender's port and
     * 9000.
     */
    private void relayUdp9000(SelectionKey key) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        DatagramChannel true_channel = (DatagramChannel) key.channel();
        InetSocketAddress socket = (InetSocketAddress) true_channel.receive(buffer);
        // Length is byte 1 plus 4, capped at the number of bytes received.
        int len = Math.min(RCUtil.getUnsignedByte(buffer.array()[1]) + 4, buffer.position());

        // Example: byte 1 of 20 in a 30-byte datagram gives a length of 24. If only 10 bytes
        // arrived, the length is 10, so getUdpBytes never gets a length larger than what was
        // received.
        byte[] bytes = RCUtil.getUdpBytes(buffer, socket.getPort(), 9000, len);
        sendToUsb(bytes);
    }

    /**
     * Forwards one datagram received on 7088 to USB, with its length worked out the same way as in
     * relayUdp9000.
     */
    private void relayUdpRequest(SelectionKey key) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        DatagramChannel true_channel = (DatagramChannel) key.channel();
        InetSocketAddress socket = (InetSocketAddress) true_channel.receive(buffer);
        int len = Math.min(RCUtil.getUnsignedByte(buffer.array()[1]) + 4, buffer.position());

        //分辨出来mpu返回的是配置信息还是远程命令
        int cmd = 7088;
        // A third byte of 0xFF or 0xFE tags the packet with 9000, the same tag relayUdp9000 uses,
        // instead of 7088.
        if(buffer.array()[2] == (byte)0xFF || buffer.array()[2] == (byte)0xFE){
            cmd = 9000;
        }
        byte[] bytes = RCUtil.getUdpBytes(buffer, socket.getPort(), cmd, len);
        sendToUsb(bytes);
    }

    /**
     * Accepts one pending client on a listening port, registers it for reads with that listening
     * port attached, and reports the new connection to USB.
     */
    private void acceptConnection(Selector selector, SelectionKey key, int port) {
        try {
            ServerSocketChannel serverSocketChannel = ((ServerSocketChannel) key.channel());
            SocketChannel socketChannel = serverSocketChannel.accept();
            // A non-blocking accept returns null when no connection is pending.
            if (socketChannel != null) {
                socketChannel.configureBlocking(false);
                socketChannel.register(selector, SelectionKey.OP_READ, port);
                // Runs before the channel is stored. For a connection on 7058, sendConnectStatus
                // has no matching case and tags the status with port 0.
                sendConnectStatus(port, socketChannel);
                // If the remote port is already a key, the existing entry is kept.
                if (!channels.containsKey(socketChannel.socket().getPort())) {
                    // the connection accepted on 7058 is the usb channel, stored under 7048
                    channels.put(7058 == port ? 7048 : socketChannel.socket().getPort(), socketChannel);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends op 0 with zero length, tagged with the client's remote port and the USB-side port for
     * its listening port. A listening port with no case leaves usbPort at 0.
     */
    private void sendConnectStatus(int dstPort, SocketChannel channel) throws IOException {
        int port = channel.socket().getPort();
        int usbPort = 0;
        switch (dstPort) {
            case 7008:
                usbPort = 24;
                break;
            case 8001:
                usbPort = 8001;
                break;
            case 8002:
                usbPort = 8002;
                break;
            case 13331:
                usbPort = 13331;
                break;
            case 7068:
                usbPort = 80;
                break;
            default:
                break;
        }
        byte[] packet_bytes = RCUtil.getTcpBytes(0, port, usbPort, 0);
        sendToUsb(packet_bytes);
    }

    /**
     * @param port remote port of the channel's socket
     * @throws IOException
     */
    private void closeKeyChannel(SelectionKey key, int port) throws IOException {
        // Drops the client's map entry so routeTcpPacket no longer finds it. The key's channel is
        // closed afterwards; closing a channel that is already closed has no effect.
        if (channels.containsKey(port)) {
            channels.get(port).close();
            channels.remove(port);
        }
        // Cancelling deregisters the key, so select stops reporting this channel.
        key.cancel();
        if (key.channel() != null) {
            key.channel().close();
        }
    }

    /**
     * forward data to usb(server)
     *
     * @param buffer
     * @throws IOException
     */
    private void sendToUsb(byte[] buffer) throws IOException {
        // With no stored 7048 connection, the packet is dropped silently.
        SocketChannel usbChannel = (SocketChannel) channels
                .get(7048);// usb channel
        if (usbChannel != null && buffer != null) {
            ByteBuffer out = ByteBuffer.wrap(buffer);
            // Repeats partial non-blocking writes, as in routeTcpPacket, until every byte is out
            // or closed is set.
            while (out.hasRemaining() && !closed) {
                usbChannel.write(out);
            }
        }
    }

    /**
     * The USB link port 7058 opens first. Each open method catches its own I/O error, so a port
     * that fails to bind is skipped and later ports still open. If Selector.open fails, null is
     * returned.
     */
    private Selector openAllChannels() {
        Selector selector = null;
        try {
            selector = Selector.open();
            openTcp7058(selector);// usb
            openTcp8002(selector);
            openTcp8001(selector);
            openTcp7068(selector);
            openUdp7088(selector);
            openUdp9000(selector);
            openTcp7008(selector);
        } catch (Exception e) {

        }
        return selector;
    }

    /**
     * Binds a non-blocking listener to the local host address on 7068 and registers it for
     * accepts, with 7068 as both attachment and map key. On failure the channel is passed to
     * close.
     */
    private void openTcp7068(Selector selector) {
        ServerSocketChannel tcpChannel = null;
        try {
            tcpChannel = ServerSocketChannel.open();
            ServerSocket socket = tcpChannel.socket();
            // Address reuse is set on 7068, 8001 and 8002, so the bind can succeed while an
            // earlier socket on the port lingers in TIME_WAIT.
            socket.setReuseAddress(true);
            InetAddress localhost = InetAddress.getLocalHost();
            socket.bind(new InetSocketAddress(localhost, 7068));
            tcpChannel.configureBlocking(false);
            tcpChannel.register(selector, SelectionKey.OP_ACCEPT, 7068);
            channels.put(7068, tcpChannel);
        } catch (IOException e) {
            e.printStackTrace();
            close(tcpChannel);
        }
    }

    /**
     * Same steps as openTcp7068, on port 8002.
     */
    private void openTcp8002(Selector selector) {
        ServerSocketChannel tcpChannel = null;
        try {
            tcpChannel = ServerSocketChannel.open();
            ServerSocket socket = tcpChannel.socket();
            socket.setReuseAddress(true);
            InetAddress localhost = InetAddress.getLocalHost();
            socket.bind(new InetSocketAddress(localhost, 8002));
            tcpChannel.configureBlocking(false);
            tcpChannel.register(selector, SelectionKey.OP_ACCEPT, 8002);
            channels.put(8002, tcpChannel);
        } catch (IOException e) {
            e.printStackTrace();
            close(tcpChannel);
        }
    }

    /**
     * Same steps as openTcp7068, on port 8001.
     */
    private void openTcp8001(Selector selector) {
        ServerSocketChannel tcpChannel = null;
        try {
            tcpChannel = ServerSocketChannel.open();
            ServerSocket socket = tcpChannel.socket();
            socket.setReuseAddress(true);
            InetAddress localhost = InetAddress.getLocalHost();
            socket.bind(new InetSocketAddress(localhost, 8001));
            tcpChannel.configureBlocking(false);
            tcpChannel.register(selector, SelectionKey.OP_ACCEPT, 8001);
            channels.put(8001, tcpChannel);
        } catch (IOException e) {
            e.printStackTrace();
            close(tcpChannel);
        }
    }

    /**
     * Binds a non-blocking UDP channel on 7088 and registers it for reads; routeUdpPacket also
     * sends through this channel.
     */
    private void openUdp7088(Selector selector) {
        DatagramChannel udp = null;
        try {
            udp = DatagramChannel.open();
            udp.socket()
                    .bind(new InetSocketAddress(
                            InetAddress.getLocalHost(),
                            7088));
            udp.configureBlocking(false);
            udp.register(selector, SelectionKey.OP_READ, 7088);
            channels.put(7088, udp);
        } catch (IOException e) {
            e.printStackTrace();
            close(udp);
        }
    }

    /**
     * Same steps as openUdp7088, on port 9000.
     */
    private void openUdp9000(Selector selector) {
        DatagramChannel udp = null;
        try {
            udp = DatagramChannel.open();
            udp.socket().bind(new InetSocketAddress(InetAddress.getLocalHost(), 9000));
            udp.configureBlocking(false);
            udp.register(selector, SelectionKey.OP_READ, 9000);
            channels.put(9000, udp);
        } catch (IOException e) {
            e.printStackTrace();
            close(udp);
        }
    }

    /**
     * host server tcp socket
     */
    private void openTcp7058(Selector selector) {
        // This is the listener that UsbRelayThread connects to. Unlike on 7068, 8001 and 8002, no
        // address reuse is set.
        ServerSocketChannel tcpChannel = null;
        try {
            tcpChannel = ServerSocketChannel.open();
            ServerSocket socket = tcpChannel.socket();
            socket.bind(new InetSocketAddress(InetAddress.getLocalHost(),
                    7058));
            tcpChannel.configureBlocking(false);
            tcpChannel.register(selector, SelectionKey.OP_ACCEPT,
                    7058);
            channels.put(7058, tcpChannel);
        } catch (IOException e) {
            e.printStackTrace();
            close(tcpChannel);
        }
    }

    /**
     * Same steps as openTcp7058, on port 7008, whose clients are tagged with USB-side port 24.
     */
    private void openTcp7008(Selector selector) {
        ServerSocketChannel tcpChannel = null;
        try {
            tcpChannel = ServerSocketChannel.open();
            ServerSocket socket = tcpChannel.socket();
            socket.bind(new InetSocketAddress(InetAddress.getLocalHost(), 7008));
            tcpChannel.configureBlocking(false);
            tcpChannel.register(selector, SelectionKey.OP_ACCEPT, 7008);
            channels.put(7008, tcpChannel);
        } catch (IOException e) {
            e.printStackTrace();
            close(tcpChannel);
        }
    }

    private void openTcp13331(Selector selector) {
        try {
            ServerSocketChannel tcpChannel = ServerSocketChannel.open();
            ServerSocket socket = tcpChannel.socket();
            socket.bind(new InetSocketAddress(InetAddress.getLocalHost(), 13331));
            tcpChannel.register(selector, SelectionKey.OP_ACCEPT, 13331);
            channels.put(13331, tcpChannel);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the channel of each key still in the selected set, meaning keys that select reported
     * but the loop had not yet handled.
     */
    private void closeSelectedChannels() {
        if (selector == null) {
            return;
        }

        if (selector == null) {
            return;
        }

        for (SelectionKey key : selector.selectedKeys()) {
            try {
                key.channel().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeSocket(AbstractSelectableChannel channel)
            throws IOException {
        SocketChannel sc = (SocketChannel) channel;
        if (sc.socket().isBound()) {
            if (!sc.socket().isClosed()) {
                sc.socket().close();
            }
        }
    }

    /**
     * Closes the socket and then the channel, according to its type. A channel whose socket was
     * never bound or is already closed is left as it is. Any type other than a server or client
     * socket channel is treated as a datagram channel.
     */
    private void closeChannel(AbstractSelectableChannel channel)
            throws IOException {
        if (channel == null) {
            return;
        }
        if (channel instanceof ServerSocketChannel) {
            ServerSocketChannel tmp = (ServerSocketChannel) channel;
            if (tmp.socket().isBound()) {
                if (!tmp.socket().isClosed()) {
                    tmp.socket().close();
                    tmp.close();
                }
            }

        } else if (channel instanceof SocketChannel) {
            SocketChannel tmp = (SocketChannel) channel;
            if (tmp.socket().isBound()) {
                if (!tmp.socket().isClosed()) {
                    tmp.socket().close();
                    tmp.close();
                }
            }

        } else {
            DatagramChannel tmp = (DatagramChannel) channel;
            if (tmp.socket().isBound()) {
                if (!tmp.socket().isClosed()) {
                    tmp.socket().close();
                    tmp.close();
                }
            }
        }
    }

    /**
     * @param buffer the received buffer from usb.
     */
    public void setUsbData(byte[] buffer) {
        try {
            // Byte 0 of a frame picks TCP (0) or UDP (1), and any other value is ignored.
            // readUsbData calls this for each whole frame.
            if (buffer[0] == 0) { // TCP
                routeTcpPacket(buffer);
            } else if (buffer[0] == 1) {  //udp
                routeUdpPacket(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        selector = openAllChannels();
        runSelectLoop(selector);
        // The selector is closed and nulled under the lock, so close either wakes a selector that
        // is still open or finds null and skips the wakeup.
        synchronized (this) {
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                selector = null;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // Set first, before the lock, so the loop stops at its next check instead of handling keys
        // of channels closed below, and a write waiting on a full socket gives up.
        closed = true;
        synchronized (this) {
            if (channels != null) {
                // Closes every stored channel, including listeners, client connections and the USB
                // link. The map is then nulled, so any later use of channels relies on the closed
                // check that the loop makes under this lock.
                for (Integer i : channels.keySet()) {
                    closeChannel(channels.get(i));
                }
                channels.clear();
                channels = null;
            }

            closeSelectedChannels();
            if (selector != null) {
                // The select thread closes the selector once its loop ends.
                selector.wakeup();
            }
        }
    }

}
