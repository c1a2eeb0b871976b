package com.evralix.remotecontrol.usb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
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

/**
 * Bridges local sockets to USB: UDP 3004 datagrams are sent as USB commands, UDP 9000 is bound for
 * data, and TCP 7068 accepts clients.
 */
public class UsbRelayServer {
	// The channel on which we'll accept connections
	private ServerSocketChannel serverChannel;
	// The selector we'll be monitoring
	private Selector selector;
	// The buffer into which we'll read data when it's available
	private ByteBuffer receiveBuffer;

	private HashMap<Integer, byte[]> frameBuffers = new HashMap<Integer, byte[]>();

	private Map<Integer /* port */, AbstractSelectableChannel /* channel */> channelsByPort;

	private DatagramChannel udpControlChannel;
	private DatagramChannel udpDataChannel;

	private UsbAccessoryEngine dataReceiver;
	private UsbHostEngine hostEngine;

	private Thread serverThread;
	private boolean running;

	private boolean usingHostEngine = true; // relay to the usb host engine when true

	private Runnable setupTask = new Runnable() {

		@Override
		public void run() {
			try {
				// Create a new selector
				selector = Selector.open();

				// Create a new non-blocking server socket channel
				serverChannel = ServerSocketChannel.open();
				serverChannel.socket().setReuseAddress(true);
				serverChannel.configureBlocking(false);

				int port = 7068;
				serverChannel.socket().bind(new InetSocketAddress(port));

				// Register the server socket channel, indicating an interest in
				// accepting new connections
				serverChannel.register(selector, SelectionKey.OP_ACCEPT, port);

				udpControlChannel = DatagramChannel.open();
				InetSocketAddress isaUDP = new InetSocketAddress(
						InetAddress.getLocalHost(), 3004);
				udpControlChannel.socket().bind(isaUDP);
				udpControlChannel.configureBlocking(false);
				udpControlChannel.register(selector, SelectionKey.OP_READ, 3004);
				channelsByPort.put(3004, udpControlChannel);

				udpDataChannel = DatagramChannel.open();
				isaUDP = new InetSocketAddress(InetAddress.getLocalHost(), 9000);
				udpDataChannel.socket().bind(isaUDP);
				udpDataChannel.configureBlocking(false);
				udpDataChannel
						.register(selector, SelectionKey.OP_READ, 9000);
				channelsByPort.put(9000, udpDataChannel);

			} catch (IOException e) {
				e.printStackTrace();
			}

			selectLoop(selector);
		}

	};

	public UsbRelayServer(UsbHostEngine host) throws UnknownHostException {
		this.hostEngine = host;
		this.usingHostEngine = true;
		channelsByPort = new HashMap<Integer, AbstractSelectableChannel>();
		// A datagram longer than this buffer is truncated on receive.
		receiveBuffer = ByteBuffer.allocate(4096); // 每次最大读取下

		running = true;
		serverThread = new Thread(setupTask);
		serverThread.start();
	}

	public UsbRelayServer(UsbAccessoryEngine receiver)
			throws UnknownHostException {
		this.dataReceiver = receiver;
		this.usingHostEngine = false;
		channelsByPort = new HashMap<Integer, AbstractSelectableChannel>();
		receiveBuffer = ByteBuffer.allocate(4096); // 每次最大读取下

		running = true;
		serverThread = new Thread(setupTask);
		serverThread.start();
	}

	/**
	 * stop() closes the selector, which ends select; running is already false then, so the loop
	 * exits.
	 */
	private void selectLoop(Selector selector) {
		while (running) {
			try {
				// Wait for an event
				int n = selector.select();

				if (n == 0) {
					continue;
				}

				if (!selector.isOpen()) {
					break;
				}

				// Get list of selection keys with pending events
				Iterator it = selector.selectedKeys().iterator();
				// Process each key at a time
				while (it != null && it.hasNext() && running) {
					// Get the selection key
					SelectionKey selKey = (SelectionKey) it.next();
					if (selKey == null) {
						it.remove();
						continue;
					}

					// Keys with no port attached cannot be routed, so they are dropped.
					if (selKey.attachment() == null) {
						if (selKey != null) {
							selKey.cancel();
						}
						it.remove();
						continue;
					}

					int port = (Integer) selKey.attachment();
					try {

						// Is this key's channel ready to accept a new socket
						// connection?
						if (selKey.isValid() && selKey.isAcceptable()) {
							acceptConnection(selector, selKey, port);
						}

						// Is there data to read on this channel?
						if (selKey.isValid() && selKey.isReadable()) {
							dispatchRead(selKey, port);
						}

						// Is this key's channel ready to receive data?
						if (selKey.isValid() && selKey.isWritable()) {
							// After a write-ready event the key goes back to read-only interest.
							selKey.interestOps(SelectionKey.OP_READ);
						}
					} catch (Exception t) {
						t.printStackTrace();
						// A failure cancels only this key; the other channels keep being served.
						selKey.cancel();
					}

					// Remove the key from the list indicating that it has been
					// processed
					it.remove();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void dispatchRead(SelectionKey selKey, int port) {
		try {
			// 3004 and 9000 are the UDP ports; every other port is a TCP client on 7068.
			if (port == 3004 || port == 9000) {
				readDatagram(selKey, port);
			} else {
				readStream(selKey, port);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void readDatagram(SelectionKey selKey, int port) throws IOException {
		receiveBuffer.clear();
		DatagramChannel dgChannel = (DatagramChannel) selKey.channel();
		InetSocketAddress clientAddress = (InetSocketAddress) dgChannel
				.receive(receiveBuffer);

		// Only control datagrams are forwarded. Data on 9000 is read and dropped, and position()
		// is the received length.
		if (port != 9000) {
			if (usingHostEngine) {
				hostEngine.sendData(receiveBuffer.array(),
						receiveBuffer.position());
			} else {
				dataReceiver.sendPayload(receiveBuffer.array(),
						receiveBuffer.position());
			}
		}
	}

	private void readStream(SelectionKey selKey, int port) throws IOException {
		ByteBuffer readBuffer = ByteBuffer.allocate(1024);

		SocketChannel sc = (SocketChannel) selKey.channel();
		int destPort = sc.socket().getPort();
		int numRead = sc.read(readBuffer);
		// A read of -1 or 0 ends the client and closes its channel.
		if (numRead <= 0) {
			// 客户端出问题了，把跟客户端关联的通道都关了就好了
			closeChannel(selKey, destPort);
		}
	}

	private void closeChannel(SelectionKey selKey, int destPort)
			throws IOException {
		if (channelsByPort.containsKey(destPort)) {
			channelsByPort.get(destPort).close();
			channelsByPort.remove(destPort);
		}
		selKey.cancel();
		if (selKey.channel() != null) {
			selKey.channel().close();
		}
	}

	private void acceptConnection(Selector selector, SelectionKey selKey,
			int port) throws IOException {
		// Accept the connection and make it non-blocking
		ServerSocketChannel servSockChannel = (ServerSocketChannel) selKey
				.channel();
		SocketChannel sc = servSockChannel.accept();
		if (sc == null) {
			return;
		}
		sc.configureBlocking(false);
		// Register the new SocketChannel with our Selector, indicating
		// We'd like to be notified when there's data waiting to be read
		sc.register(selector, SelectionKey.OP_READ, port);
		onClientConnected(port, sc);

		// Stream clients are keyed by their remote port, which closeChannel looks up again.
		if (!channelsByPort.containsKey(sc.socket().getPort())) {
			channelsByPort.put(sc.socket().getPort(), sc);
		}
	}

	private void onClientConnected(int port, SocketChannel sc) {

	}

	/**
	 * Port 9000 goes out on the data channel and any other port on the control channel, each only
	 * if it is open: a port already in use leaves setup, and the channels after it, undone.
	 */
	public void sendUdp(byte[] value, int offset, int length, int port) {
		try {
			if (port == 9000) {
				if (udpDataChannel == null)
					return;
				udpDataChannel.send(ByteBuffer.wrap(value, offset, length),
						new InetSocketAddress(InetAddress.getLocalHost(), port));
			} else {
				if (udpControlChannel == null)
					return;
				udpControlChannel.send(ByteBuffer.wrap(value, offset, length),
						new InetSocketAddress(InetAddress.getLocalHost(), port));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		running = false;
		if (serverThread != null) {
			serverThread.interrupt();
		}
		try {
			if (selector != null)
				selector.close();
			if (serverChannel != null)
				serverChannel.close();
			if (udpControlChannel != null)
				udpControlChannel.close();
			if (udpDataChannel != null)
				udpDataChannel.close();
			for (AbstractSelectableChannel channel : channelsByPort.values()) {
				channel.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
