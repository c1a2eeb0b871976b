/*
 * Drives a USB host link to a board. connect() scans for a device with one of the listed vendor
 * IDs, asks for permission through a broadcast when needed, then opens the device, claims its
 * interfaces and picks endpoints by number. Once connected, a read thread forwards bulk data to
 * UDP localhost:7078, a reply thread unpacks 0x85/0x87 replies into datagrams for localhost:3000,
 * and a timer sends heartbeats. sendData frames outgoing payloads and is fed by the relay server
 * created on message 101. currentState and targetState act as a shared connection flag that every
 * loop and sender checks.
 */
package com.evralix.remotecontrol.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.evralix.common.ConnType;
import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.listener.OnGDUUsbListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;

public class UsbHostEngine {
	private Context context;
	public UsbDevice usbDevice = null;
	private UsbManager usbManager;
	private UsbDeviceConnection connection;
	private UsbInterface usbInterface;

	private UsbEndpoint dataInEndpoint;
	private UsbEndpoint commandOutEndpoint;
	private UsbEndpoint replyInEndpoint;
	private UsbEndpoint eventInEndpoint;

	private static final String LOG_TAG = "HostEngine";

	/**
	 * The engine counts as connected exactly when currentState equals targetState. claimInterfaces
	 * sets targetState to currentState (0) and disconnect resets it to idleState (1), so the
	 * engine starts disconnected.
	 */
	private int currentState = 0;
	private int idleState = 1;
	private int targetState = idleState;
	private int interfaceCount = 0;

	private static UsbHostEngine instance;

	// UDP
	private DatagramChannel videoChannel;
	private DatagramChannel controlChannel;
	private FileOutputStream recordStream = null;
	/**
	 * Set while a permission request is outstanding, so repeated scans register permissionReceiver
	 * and ask only once.
	 */
	private boolean isRequestPermission = false;

	private static final String PERMISSION_ACTION = "com.evralix.device.USB_PERMISSION";
	private Thread readThread;
	private Thread writeThread;
	private UsbRelayServer usbRelay;
	private BlockingQueue<byte[]> pendingQueue;
	private OnGDUUsbListener usbListener;

	/**
	 * Shared by sendData and the heartbeat task so their bulk writes to commandOutEndpoint do not
	 * overlap.
	 */
	private static Object lock = new Object();

	public static UsbHostEngine getInstance(Context context) {
		if (instance == null) {
			instance = new UsbHostEngine(context);
		}
		return instance;
	}

	public UsbHostEngine(Context ctx) {
		context = ctx;

		usbDevice = null;
		// Handler's no-argument constructor binds to the calling thread's Looper, so the engine
		// must be built on a thread that has one, such as the main thread.
		eventHandler = new UsbEventHandler();
		// 获取设备服务
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		// The UDP channels are opened on a separate thread. Until it finishes they are null, which
		// readVideoData checks before sending.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					videoChannel = DatagramChannel.open();
					videoChannel.configureBlocking(false);

					controlChannel = DatagramChannel.open();
					controlChannel.configureBlocking(false);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		String fileTime = sdf.format(new Date());

		String recordFilePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/SavedFile_"
				+ fileTime
				+ ".264";
	}

	// USB 数据接收
	private Runnable readLoop = new Runnable() {

		@Override
		public void run() {
			readVideoData();

		}
	};
	private byte[] tempBuffer = new byte[1024];
	private byte[] receiveBuffer = new byte[4096];

	// 接收视频数据
	private void readVideoData() {
		if (connection == null) {
			return;
		}
		while (true) {
			if (currentState != targetState) {
				// 在disconn以后退出循环
				return;
			}
			try {
				int len;
				// bulkTransfer returns a negative value on timeout or failure. With the 300 ms
				// timeout the loop therefore reaches the state check at least that often, even
				// when the device sends nothing.
				if ((len = connection.bulkTransfer(dataInEndpoint, receiveBuffer,
						receiveBuffer.length, 300)) > 0) {
					if (videoChannel != null) {
						DatagramChannel videoChannelTmp = videoChannel;
						videoChannelTmp.send(
								ByteBuffer.wrap(receiveBuffer, 0, len),
								new InetSocketAddress(InetAddress
										.getLocalHost(), 7078));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	UsbInterface[] interfaces = new UsbInterface[5];

	Timer heartbeatTimer = null;

	private void scanDevices() {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (usbManager == null) {
			return;
		}
		Log.i(LOG_TAG, "usb设备1：" + usbManager.toString());

		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Log.i(LOG_TAG, "usb设备：" + deviceList.size());

		// 遍历设备 , 枚举当前设备
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while (deviceIterator.hasNext()) {
			UsbDevice usbDeviceEntry = deviceIterator.next();
			// Each matching device overwrites usbDevice. When all matches have permission, the
			// last one iterated is opened; the first one found without permission ends the scan.
			if (usbDeviceEntry.getVendorId() == 0
					|| usbDeviceEntry.getVendorId() == 1204
					|| usbDeviceEntry.getVendorId() == 2385
					|| usbDeviceEntry.getVendorId() == 1155
					|| usbDeviceEntry.getVendorId() == 43690) {
				usbDevice = usbDeviceEntry;
				// 判断权限
				if (!usbManager.hasPermission(usbDevice)) {
					// The PendingIntent broadcasts PERMISSION_ACTION back to permissionReceiver,
					// which calls connect() again on approval. Until then claimInterfaces is
					// skipped and no connection exists.
					if (!isRequestPermission) {
						isRequestPermission = true;
						context.registerReceiver(permissionReceiver,
								new IntentFilter(PERMISSION_ACTION));
						PendingIntent mPermissionIntent = PendingIntent
								.getBroadcast(context, 0, new Intent(
										PERMISSION_ACTION), 0);
						usbManager.requestPermission(usbDevice,
								mPermissionIntent);
					}
					return;
				} else {
					Log.i(LOG_TAG, "找到设备");
				}
			}
		}

		// 拿到权限后再打开设备
		claimInterfaces();

	}

	private void claimInterfaces() {
		if (usbDevice == null) {
			Log.i(LOG_TAG, "没有找到设备");
			return;
		}
		interfaceCount = usbDevice.getInterfaceCount();
		if (interfaceCount < 1) {
			return;
		}

		// 保存接口列表
		for (int i = 0; i < interfaceCount; i++) {
			UsbInterface inte = usbDevice.getInterface(i);
			interfaces[i] = inte;
		}
		// 打开设备
		if (interfaces[0] != null) {
			if (usbManager.hasPermission(usbDevice)) {
				UsbDeviceConnection connTmp = usbManager.openDevice(usbDevice);
				if (connTmp == null) {
					return;
				}
				connection = connTmp;
				// 设备已经连接上了,这里应该通知上层

				targetState = currentState;
				Message msg = eventHandler.obtainMessage();
				msg.what = 101;
				eventHandler.sendMessage(msg);

				for (int x = 0; x < interfaceCount; x++) {
					boolean ok = connTmp.claimInterface(interfaces[x], true);// 获得该usb接口的操作权,
					if (ok) {
						int cnt = interfaces[x].getEndpointCount();
						for (int y = 0; y < cnt; y++) {
							UsbEndpoint point = interfaces[x].getEndpoint(y);
							// Endpoints are told apart only by number and direction: IN 6 carries
							// bulk data, IN 8 or 4 carries replies (whichever comes last wins), IN
							// 3 becomes eventInEndpoint, and OUT 1 takes commands and heartbeats.
							// An interface that cannot be claimed contributes no endpoints.
							if (point.getDirection() == UsbConstants.USB_DIR_IN) {
								// in 方向的端点做监听
								if (point.getEndpointNumber() == 6) {
									dataInEndpoint = point;
								} else if (point.getEndpointNumber() == 8
										|| point.getEndpointNumber() == 4) {
									replyInEndpoint = point;

								} else if (point.getEndpointNumber() == 3) {
									eventInEndpoint = point;
								}
							} else if (point.getDirection() == UsbConstants.USB_DIR_OUT) {
								// out方向的做发送
								if (point.getEndpointNumber() == 1) {
									commandOutEndpoint = point;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Timer.schedule with a period runs at fixed delay: the first tick comes after 14 ms, then
	 * each one 40 ms after the previous run, on the timer's own thread. Each tick builds the
	 * 10-byte packet FF 5A 85 00 01 00 00 00 00 00 and skips sending while disconnected.
	 */
	private void startHeartbeat() {
		heartbeatTimer = new Timer();
		TimerTask heartbeatTask = new TimerTask() {

			@Override
			public void run() {
				// 发送心跳包，保持同板子的链接
				byte[] command = buildPacket(0x85, (byte) 1, (byte) 0, null, 0);
				try {
					if (currentState != targetState) {
						// 在disconn以后退出循环
						return;
					}
					synchronized(lock) {
						connection.bulkTransfer(commandOutEndpoint, command,
								command.length, 1000);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		heartbeatTimer.schedule(heartbeatTask, 14, 40);// 心跳时间
	}

	private byte[] replyBuffer = new byte[512];

	private Thread replyThread;

	private void startReplyThread() {
		replyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// While disconnected, or before a reply endpoint is known, the thread
						// idles in 10 ms sleeps instead of exiting, so it survives disconnect()
						// and resumes after reconnection.
						if (currentState != targetState
								|| replyInEndpoint == null) {
							Thread.sleep(10);
							continue;
						}

						int len =connection.bulkTransfer(replyInEndpoint, replyBuffer,
								replyBuffer.length, 200);
						if (len < 10) {
							continue;
						}

						// Bytes 2-3 hold the little-endian command code. Shorter reads, including
						// negative timeout results, were skipped above; only 0x85 and 0x87 replies
						// go on.
						int replyCode = replyBuffer[2] & 0xff;
						replyCode += (replyBuffer[3] & 0xff) << 8;
						if (replyCode != 0x85
								&& replyCode != 0x87) {
							continue;
						}

						if (len > 10) {
							if (replyBuffer[0] == (byte) 0xFF
							&& replyBuffer[1] == 0x5A) {
						
								// Bytes 6-7 give the payload length, which must fit in what was
								// read after the 10-byte header; for example, len 30 allows up to
								// 20.
								int packetSize = replyBuffer[6] & 0xff;
								packetSize += (replyBuffer[7] & 0xff) << 8;
								if (packetSize > 0 && packetSize <= len - 10) { // 有效数据
									byte[] data = new byte[packetSize];
									System.arraycopy(replyBuffer, 10, data, 0,
											packetSize);

									// 数据中含有多个包时逐个拆分发送
									if (packetSize > 1 && packetSize - 4 > (data[1] & 0xff)) {
										// The split runs when the payload is longer than its first
										// inner packet, whose size is its byte 1 plus 4. Example:
										// the 11 bytes 55 02 a b c d 55 01 x y z give 11-4 = 7 >
										// 2, so 55 02 a b c d (6 bytes) and then 55 01 x y z (5
										// bytes) go out as separate datagrams.
										while (data.length > 1) {
											if ((int) data[0] != 0x55) { // 不是包头则退出
												break;
											}

											int currentPacketSize = (data[1] & 0xff) + 4;
											if (data.length >= currentPacketSize) { // 取有效数据（4字节包头）
												controlChannel.send(
														ByteBuffer.wrap(data, 0,
																currentPacketSize),
														new InetSocketAddress(
																InetAddress
																		.getLocalHost(),
																3000));
											} else {
												// 剩下数据不够一次长度
												break;
											}

											// 截取出剩余数据
											byte[] left = new byte[data.length
													- currentPacketSize];
											// The tail after the sent packet becomes the new data.
											// A byte that is not 0x55, or a tail shorter than its
											// declared size, ends the loop and drops what remains.
											System.arraycopy(data,
													currentPacketSize, left, 0,
													data.length
															- currentPacketSize);
											data = left;
										}
									} else {
										if (controlChannel != null) {
											controlChannel.send(
													ByteBuffer.wrap(data, 0,
															packetSize),
													new InetSocketAddress(
															InetAddress
																	.getLocalHost(),
															3000));
										}
									}
								}
							}
						}
					}
				} catch (Exception ex) {
					// Any exception ends the thread; connect() starts a new one because it checks
					// isAlive().
					return;
				}
			}
		});
		replyThread.start();
	}

	// USB 权限申请结果
	private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered once per request in scanDevices, so it unregisters itself
			// on the first result.
			UsbHostEngine.this.context.unregisterReceiver(permissionReceiver);
			if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED,
					false)) {
				// Clearing usbDevice makes connect() run a full scan, which now finds permission
				// granted and opens the device. isRequestPermission is reset on denial too, so a
				// later scan may ask again.
				usbDevice = null;
				connect();
			}
			isRequestPermission = false;
		}

	};

	/**
	 * Each of the first length bytes becomes two uppercase hex digits and a space; {0x0A, 0xFF}
	 * gives "0A FF ".
	 */
	public static String toHexString(byte[] array, int length) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < length; i++) {
			String temp = Integer.toHexString(array[i] & 0xff);
			if (temp.length() == 1) {
				temp = "0" + temp;
			}
			builder.append(temp.toUpperCase() + " ");
		}
		return builder.toString();
	}

	/**
	 * Builds a 10-byte header followed by the payload: FF 5A, commandId little-endian, cmdGroup,
	 * cmdId, length little-endian, then a 16-bit checksum. length must not exceed data.length when
	 * data is given. With null data the payload area stays zero while the length field still holds
	 * length.
	 */
	private byte[] buildPacket(int commandId, byte cmdGroup, byte cmdId,
			byte[] data, int length) {
		int valLen = length + 10;
		byte[] command = new byte[valLen];
		command[0] = (byte) 0xFF;
		command[1] = 0x5A;
		command[2] = (byte) (commandId & 0xFF);
		command[3] = (byte) ((commandId >> 8) & 0xFF);
		command[4] = cmdGroup;
		command[5] = cmdId;
		command[6] = (byte) (length & 0xff);
		command[7] = (byte) ((length >> 8) & 0xff);

		if (data == null || length == 0) {
			command[8] = 0;
			command[9] = 0;
		} else {
			// The checksum is the unsigned sum of the payload bytes kept to 16 bits; data {0x01,
			// 0xFF} sums to 256, giving bytes 00 01 in a 12-byte packet.
			int check = 0;
			for (int i = 0; i < length; i++) {
				check += (data[i] & 0xff);
				command[i + 10] = data[i];
			}
			// 校验和2bytes
			command[8] = (byte) (check & 0xFF);
			command[9] = (byte) ((check >> 8) & 0xFF);
		}

		return command; // 正常不会为空
	}

	public void setUsbListener(OnGDUUsbListener usbListener) {
		this.usbListener = usbListener;
	}

	public void connect() {
		// The engine scans only when it holds no device. The handshake goes out only if that scan
		// left the engine connected, not while permission is pending.
		if (usbDevice == null) {
			scanDevices();
			sendHandshake(); // 连接时发送握手指令
		}

		// The read thread and the reply thread each start only if not already running; the
		// heartbeat timer is created once and reused across reconnects.
		if (readThread == null || !readThread.isAlive()) {
			readThread = new Thread(readLoop);
			readThread.start();
			if (heartbeatTimer == null) {
				startHeartbeat();
			}
		}
		if (replyThread == null || !replyThread.isAlive()) {
			startReplyThread(); // 开启回复与检测
		}
	}

	public void disconnect() {
		synchronized (this) {
			if (currentState == targetState) {
				Message msg = eventHandler.obtainMessage();
				msg.what = 100;
				eventHandler.sendMessage(msg);

				// From here the read thread returns, heartbeat ticks skip and the reply thread
				// sleeps at their next state check. The timer itself is not cancelled, and
				// clearing usbDevice below makes the next connect() scan again.
				targetState = idleState;
				// 释放接口
				for (int x = 0; x < interfaceCount; x++) {
					if (connection != null) {
						connection.releaseInterface(interfaces[x]);
					}
				}
				// 清空接口列表
				for (int x = 0; x < interfaceCount; x++) {
					interfaces[x] = null;
				}
				if (connection != null) {
					connection.close();
				}
				connection = null;
				
				usbDevice = null;
				// The listener and the relay may be absent, for example before message 101 is handled.
				if (usbListener != null) {
					usbListener.closeUsbModel();
				}
				if (usbRelay != null) {
					usbRelay.stop();
					usbRelay = null;
				}

				try {
					if (recordStream != null) {
						recordStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				recordStream = null;
			}
		}
	}

	/**
	 * Wraps data as a 0x84 command packet and writes it to commandOutEndpoint only while
	 * connected; any exception is printed and the packet is dropped.
	 */
	public void sendData(byte[] data, int length) {
		byte[] command = buildPacket(0x84, (byte) 1, (byte) 0, data, length);

		try {
			if (currentState == targetState) {
				synchronized(lock) {
					int len = command.length;
					// Example: a 13-byte payload makes a 23-byte packet, padded with one zero byte
					// to 24. A 2-byte payload gives exactly 12 bytes and is sent unchanged.
					if (len % 4 != 0) {
						// 长度补齐为4的倍数
						len += (4 - (len % 4));
						
						byte[] newCommand = new byte[len];
						Arrays.fill(newCommand, (byte) 0x00);
						System.arraycopy(command, 0, newCommand, 0, command.length);
					
						connection.bulkTransfer(commandOutEndpoint, newCommand,
								newCommand.length, 1000);
					} else {
						connection.bulkTransfer(commandOutEndpoint, command,
								command.length, 1000);	
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The handshake is eight bytes, 'D' followed by seven zeros, sent without the packet header
	 * and without taking lock.
	 */
	private void sendHandshake() {
		byte[] cmd = new byte[8];
		Arrays.fill(cmd, (byte) 0x00);
		cmd[0] = 'D';// 0x44

		try {
			if (currentState == targetState) {
				connection.bulkTransfer(commandOutEndpoint, cmd,
						cmd.length, 1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 显示toast
	private UsbEventHandler eventHandler = null;

	class UsbEventHandler extends Handler {
		private UsbHostEngine engine = null;

		UsbEventHandler() {
			engine = UsbHostEngine.this;
		}

		@Override
		public void handleMessage(Message msg) {
			Toast toast = null;
			try {
				switch (msg.what) {
				case 100:
					GlobalVariable.RC_usb_hadConn = 0;
					GlobalVariable.connType = ConnType.MGP03_WIFI;
					toast = Toast.makeText(engine.context, "AR8020 USB 断开连接！",
							Toast.LENGTH_SHORT);	
					break;
				case 101:
					GlobalVariable.RC_usb_hadConn = 1;
					GlobalVariable.connType = ConnType.MGP03_RC_USB;
					
					toast = Toast.makeText(engine.context, "AR8020 USB 已连接！",
							Toast.LENGTH_SHORT);	
					toast.setGravity(Gravity.BOTTOM, 0, 0);
					toast.show();
					
					// usbListener must be set before connecting. If it is null this call throws,
					// the catch below prints the exception, and the relay server is not created.
					usbListener.openUsbModel();
					// start Usb Relay
					try {
						// The relay binds its own sockets on a new thread and passes datagrams
						// arriving on UDP port 3004 back into sendData.
						usbRelay = new UsbRelayServer(engine);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
					return;
				case 102:
					toast = Toast.makeText(engine.context,
							"接收数据大小错误！" + msg.arg1, Toast.LENGTH_SHORT);
					break;
				default:
					return;
				}
				toast.setGravity(Gravity.BOTTOM, 0, 0);
				toast.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
