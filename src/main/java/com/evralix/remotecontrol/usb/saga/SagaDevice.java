/*
 * Drives a USB-attached device over the saga frame protocol. Outgoing requests are built by a
 * SagaCommandFramer and are either queued on writeQueue or written straight to the stream.
 * Incoming chunks collect in a 40 KB ring buffer, where onPacket looks for a header/trailer match
 * and has SagaFrameParser parse the frame. Long image frames then go to sagaTransport and short
 * frames to the parser's dispatchFrame. Listener setters register the callback on the parser
 * before queueing the matching request, and pollTask keeps requesting image and status data while
 * connected.
 */
package com.evralix.remotecontrol.usb.saga;

import android.content.Context;

import com.evralix.remotecontrol.usb.AbstractUsbConnection;
import com.evralix.remotecontrol.usb.FirmwareUpgrader;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2FileApi;
import com.evralix.util.logs.RonLog2FileRTCM;
import com.evralix.util.logs.RonLog2FileRTCM1;

public class SagaDevice extends AbstractUsbConnection {
	private Thread pollThread;
	/**
	 * Milliseconds between polling rounds, as passed to Thread.sleep.
	 */
	private final int pollInterval = 20;// 发送轮询间隔
	private int pollCounter; // 轮询计数

	public SagaDevice(Context context) {
		super(context);

		// onPacket and the request builders cast these fields back to SagaCommandFramer and
		// SagaFrameParser, so installing any other type makes those casts throw.
		packetCodec = new SagaCommandFramer();
		dataStream = new SagaFrameParser();
		// 便于快速查找整帧头尾的数组
		receiveBuffer = new RingBuffer(40 * 1024);
	}

	// 辅助日志方法
	private void logRtcmData(byte[] data, int length) {
		RonLog2FileRTCM.getSingle().saveData3(data, 0, length);
	}

	private void logRtcm1Data(byte[] data, int length) {
		RonLog2FileRTCM1.getSingle().saveData3(data, 0, length);
	}

	@Override
	protected void onConnected() {
	}

	@Override
	public synchronized void close() {
		super.close();
	}

	// 轮询任务，不停发送查询指令
	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			RonLog2FileApi.getSingle().saveData("主动发送一下查询指令");
			RonLog.LogD("主动发送一下查询指令");
			// Built once and reused so the contains checks below find the same array instances;
			// arrays compare by identity, so freshly built copies would never match.
			byte[] imgRequest = ((SagaCommandFramer) packetCodec).buildImageRequest();
			byte[] statusReq = ((SagaCommandFramer) packetCodec).buildStatusRequest();
			while (connected) {
				// 先请求图传
				if (!writeQueue.contains(imgRequest)) {
					writeQueue.offer(imgRequest);
				}
				// 每隔50次发一下数据请求
				++pollCounter;
				// The counter must pass 50, so a status request is queued every 51st round, at
				// least 51 × 20 ms ≈ 1 s apart.
				if (pollCounter > 50) {
					if (!writeQueue.contains(statusReq))
						writeQueue.offer(statusReq);
					pollCounter = 0;
				}
				try {
					Thread.sleep(pollInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
	// 快速查找的缓冲区
	private RingBuffer receiveBuffer;
	// 头帧
	private byte[] syncHeader = new byte[] { (byte) 0xFF, (byte) 0x5A };
	// 尾帧
	private byte[] syncTrailer = new byte[] { (byte) 0xFF, (byte) 0xA5, (byte) 0x5A, (byte) 0xFF };
	// 头尾匹配结果
	private byte parseResult = 0;

	@Override
	protected void onPacket(byte[] payload, int length) {
		// 将此次分包数据写入内部缓冲区
		receiveBuffer.write(payload, length);
		// 寻找有无匹配的头帧及尾帧
		parseResult = receiveBuffer.findMatch(syncHeader, syncTrailer); // 0：none;1:short packet;2: long packet
		while (parseResult > 0) {
			// 由解析器对应的算法解析包
			SagaPacket pakObj = ((SagaFrameParser) dataStream).parseFrame(receiveBuffer, parseResult);
			// Null means the frame is incomplete or bytes were dropped after a bad length or
			// checksum; the loop stops, and later frames are looked for when the next chunk
			// arrives.
			if (pakObj == null) {
				RonLog.LogD("发现长度不够0-0");
				break;
			}
			// 根据解析的帧，分发
			if (pakObj.isImg) {
				// Long frames carry image data and go to the transport untouched; all other frames
				// are decoded by the parser.
				this.sagaTransport.send(pakObj.payload, pakObj.msgLength, true);
			} else {
				((SagaFrameParser) dataStream).dispatchFrame(pakObj);
			}

			// 继续查找下一帧
			parseResult = receiveBuffer.findMatch(syncHeader, syncTrailer);
		}
	}

	@Override
	public void setCom2VersionListener(OnGetCOMII_VersionListener l) {
		((SagaFrameParser) dataStream).setVersionListener(l);
		// Command 0 asks for the version; the listener is set first so the reply, handled in
		// dispatchFrame case 0, finds it.
		byte[] req = ((SagaCommandFramer) packetCodec).buildVersionRequest();
		writeQueue.offer(req);
	}

	@Override
	public void sendData(byte[] data) {
		byte[] send = ((SagaCommandFramer) packetCodec).buildSendData(data);
		writeQueue.offer(send);
	}

	@Override
	public void setSkyModelListener(OnGetSkyModelStatus l) {
		((SagaFrameParser) dataStream).setSkyModelListener(l);
		// Command 25 asks for the sky model state; the first byte of the reply decides the
		// listener's flag.
		byte[] req = ((SagaCommandFramer) packetCodec).buildSkyModelRequest();
		writeQueue.offer(req);
	}

	@Override
	public void setStreaming(boolean streaming) {
		byte[] req = ((SagaCommandFramer) packetCodec).buildModeSwitch();
		writeQueue.offer(req);
	}

	@Override
	public boolean sendCommand(byte[] rawPayload, int length) {
		// Unlike the request builders, this and the next two send methods write immediately on the
		// caller's thread instead of going through writeQueue.
		byte[] frame = packetCodec.encodePacket((short) 144, rawPayload, length);
		return writeToStream(frame, frame.length);
	}

	@Override
	public boolean sendCommandChecked(byte[] rawPayload, int length) {
		byte[] frame = packetCodec.decodePacket(rawPayload, length);
		return writeToStream(frame, frame.length);
	}

	@Override
	public void upgradeFirmware(String filePath, FwUpgradeProgressListener l) {
		new FirmwareUpgrader(this).startUpgrade(filePath, l);
	}

	// 发送FW包
	@Override
	public boolean sendFirmwareChunk(byte[] data, int length) {
		final short PACKET_TYPE = 1;
		// Firmware chunks go out as command 1 frames; a command 1 reply makes the parser call the
		// upgrade callback's stop.
		byte[] frame = packetCodec.encodePacket(PACKET_TYPE, data, length);
		return writeToStream(frame, frame.length);
	}

	public SagaFrameParser getFrameParser() {
		return (SagaFrameParser) dataStream;
	}
}
