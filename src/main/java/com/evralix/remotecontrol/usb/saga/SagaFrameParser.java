/*
 * Parses incoming saga frames and routes their contents. parseFrame picks the short (10-byte
 * header) or long (16-byte header) layout from the caller's match code and checks length and
 * checksum in the caller's ring buffer. It returns a SagaPacket, or null while waiting for data or
 * after dropping bytes. dispatchFrame then acts on the command: it reports the version, copies
 * link status into GlobalVariable, rebuilds FE 55 image sub-frames in its own 1 KB ring buffer,
 * reports the sky model state, or stops the upgrade. Multi-byte fields are little-endian, and
 * offsets wrap around the ring array.
 */
package com.evralix.remotecontrol.usb.saga;

import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.usb.UsbDataStream;
import com.evralix.remotecontrol.usb.manager.Stoppable;
import com.evralix.util.logs.RonLog2File;

import java.util.Objects;

public class SagaFrameParser implements UsbDataStream {
	private byte[] syncHeader = null;// 帧头
	private RingBuffer buffer;
	private DataReceiver frameListener;
	private OnGetCOMII_VersionListener versionListener;
	private OnGetSkyModelStatus skyModelListener;
	private Stoppable upgradeCallback;

	public SagaFrameParser() {
		buffer = new RingBuffer(1024);
		// 数据帧头 FE 55
		syncHeader = new byte[] { (byte) 0xFE, (byte) 0x55 };
	}

	// 短帧：8字节帧头+2字节检验码
	private SagaPacket parseShortFrame(RingBuffer buffer) {
		// 找最短包（无载荷）
		if (buffer.available() < 10) {
			System.out.println("长度不够:" + buffer.available());
			return null;
		}

		SagaPacket packet = new SagaPacket();
		packet.isImg = false;
		packet.command = readShort(buffer.buffer, buffer.getReadIndex() + 2);
		// readShort yields a signed value, so a length field of 0x9000 reads as -28672 and the
		// range check below rejects it.
		packet.msgLength = readShort(buffer.buffer, buffer.getReadIndex() + 6);
		packet.packetLength = 10 + packet.msgLength;
		if (!(packet.packetLength >= 0 && packet.packetLength <= buffer.getCapacity())) {
			// Dropping only the two header bytes lets the next header search resume inside the
			// rejected frame.
			buffer.read(2); // 丢弃2个字节，查下一个包
			return null;
		}
		// 数据还不完整
		if (packet.packetLength > buffer.available()) {
			// Nothing is consumed, so the same header is parsed again once more bytes arrive.
			return null;
		}

		packet.checkNum = readShort(buffer.buffer, buffer.getReadIndex() + 8);
		// The short-frame checksum covers only the payload, starting right after the 10-byte
		// header.
		short realChecksum = computeChecksum(buffer.buffer, buffer.getReadIndex() + 10, packet.msgLength);
		if (realChecksum != packet.checkNum) {
			System.out.println("校验码不对:" + packet.checkNum + "," + realChecksum + ",");
			buffer.read(2); // 丢弃2个字节，查下一个包
			return null;
		}

		packet.payload = buffer.skipAndRead(10, packet.msgLength);
		return packet.payload == null ? null : packet;
	}

	// 长帧：16字节帧头，含2字节载荷长度和2字节校验码
	private SagaPacket parseLongFrame(RingBuffer buffer) {
		// 找最短包（无载荷）
		if (buffer.available() < 16) {
			return null;
		}

		SagaPacket packet = new SagaPacket();
		// Unlike readShort, these build unsigned values, so msgLength ranges from 0 to 65535 and
		// packetLength is at least 16.
		packet.msgLength = ((int) (buffer.byteAt(buffer.getReadIndex() + 13) & 0x00FF) << 8)
				+ (int) (buffer.byteAt(buffer.getReadIndex() + 12) & 0x00FF);
		packet.checkNum = ((int) (buffer.byteAt(buffer.getReadIndex() + 15) & 0x00FF) << 8)
				+ (int) (buffer.byteAt(buffer.getReadIndex() + 14) & 0x00FF);
		// The long-frame checksum covers header bytes 0 to 13, not the payload.
		short realChecksum = computeChecksum(buffer.buffer, buffer.getReadIndex(), 14);

		packet.packetLength = 16 + packet.msgLength;

		if (!(packet.packetLength >= 0 && packet.packetLength <= buffer.getCapacity())) {
			buffer.read(4); // 丢弃4个字节，查下一个包
			return null;
		}
		// 数据还不完整
		if (packet.packetLength > buffer.available()) {
			return null;
		}
		if (realChecksum != packet.checkNum) {
			System.out.print("图传数据的校验不对");

			buffer.read(4); // 丢弃4个字节，查下一个包
			return null;
		}

		packet.isImg = true;
		packet.payload = buffer.skipAndRead(16, packet.msgLength);
		return packet.payload == null ? null : packet;
	}

	private short computeChecksum(byte[] buffer, int start, int length) {
		int checksum = 0;
		for (int i = 0; i < length; ++i) {
			// The modulo wraps reads past the end of the backing array back to its start, so a
			// frame straddling the ring buffer's end is summed in order; bytes 0xFF and 0x02 give
			// 257.
			checksum += (buffer[(i + start) % buffer.length] & 0x00FF);
			checksum = checksum & 0x0000FFFF;
		}
		return (short) checksum;
	}

	public void setVersionListener(OnGetCOMII_VersionListener l) {
		this.versionListener = l;
	}

	public void dispatchFrame(SagaPacket packet) {
		RonLog2File.getSingle().saveData2(packet.payload, 0, packet.msgLength);
		switch (packet.command) {
		case 0:
			// Decoded with the platform default charset.
			String version = new String(packet.payload, 0, packet.msgLength);
			if (this.versionListener != null) {
				versionListener.onGetCOMII_Version(version);
			}
			break;
		case 130:// 更新链路状态
			// All nine status bytes are needed; a shorter reply leaves the previous GlobalVariable
			// values in place.
			if (packet.payload == null || packet.msgLength < 9 || packet.payload.length < 9) {
				break;
			}
			// The first three values keep their signed byte value; the other six are read
			// unsigned, as 0 to 255.
			GlobalVariable.arlink_dataValid = packet.payload[0];
			GlobalVariable.arlink_linkStatus = packet.payload[1];
			GlobalVariable.arlink_imgStatus = packet.payload[2];
			GlobalVariable.arlink_grdSignalQuality = (packet.payload[3] & 0x00FF);
			GlobalVariable.arlink_skySignalQuality = (packet.payload[4] & 0x00FF);
			GlobalVariable.arlink_grdAEnergy = (packet.payload[5] & 0x00FF);
			GlobalVariable.arlink_grdBEnergy = (packet.payload[6] & 0x00FF);
			GlobalVariable.arlink_skyAEnergy = (packet.payload[7] & 0x00FF);
			GlobalVariable.arlink_skyBEnergy = (packet.payload[8] & 0x00FF);
			break;
		case 133: // 图传数据
		case 135:
			buffer.write(packet.payload, packet.msgLength);
			while (buffer.matchesHead(syncHeader)) {
				// Bit 3 of sub-frame byte 3 selects a 15-byte header, otherwise 14; with byte 3 =
				// 0x08 and byte 11 = 0x20, the sub-frame is 15 + 32 = 47 bytes.
				int headLength = ((buffer.byteAt(buffer.getReadIndex() + 3) & 0x08) >> 3 == 1 ? 15 : 14);
				// byteAt returns a signed byte, hence the +256 below to get 0 to 255.
				int dataLength = buffer.byteAt(buffer.getReadIndex() + 11);
				if (dataLength < 0) {
					dataLength = dataLength + 256;
				}
				int packetLen = headLength + dataLength;
				if (!(packetLen >= 14 && packetLen <= buffer.getCapacity())) {
					// 读取前6个字节（结果未使用）
					buffer.byteAt(buffer.getReadIndex() + 0);
					buffer.byteAt(buffer.getReadIndex() + 1);
					buffer.byteAt(buffer.getReadIndex() + 2);
					buffer.byteAt(buffer.getReadIndex() + 3);
					buffer.byteAt(buffer.getReadIndex() + 4);
					buffer.byteAt(buffer.getReadIndex() + 5);
					// Skipping one byte moves the head forward so matchesHead can look for the
					// next FE 55.
					buffer.read(1);
					continue;
				}
				// Waits until packetLen bytes are buffered. The partial sub-frame stays for the
				// next chunk.
				if (buffer.available() < packetLen) {
					// Returns from dispatchFrame entirely, so the partial sub-frame waits in this
					// buffer for the next image payload.
					return;
				}
				if (!(syncHeader[0] == (byte) 0xfe && syncHeader[1] == (byte) 0x55)) {
					// 拿到的头帧不匹配
					buffer.read(1);
					continue;
				}
				byte[] chunk = buffer.read(packetLen);
				if (chunk != null && chunk.length > 5) {
					byte chunkFlag = chunk[4];
				}

				if (this.frameListener != null) {
					// Each delivered chunk is a whole sub-frame, header included.
					this.frameListener.onChunk(chunk, packetLen);
				}
			}
			break;
		case 25:
			if (skyModelListener != null && packet.payload != null && packet.msgLength > 0
					&& packet.payload.length > 0) {
				// A first byte of 0x00 is reported as true, and any other value as false.
				skyModelListener.onGetSkyModelStatus(packet.payload[0] == (byte) 0x00);
			}
			break;
		case 1:
			if (upgradeCallback != null) {
				// A command 1 frame ends the running upgrade through its Stoppable.
				upgradeCallback.stop();
			}
			break;
		}
	}

	public SagaPacket parseFrame(RingBuffer buffer, byte parseResult) {
		if (Objects.requireNonNull(buffer) == null) {
			return null;
		}
		SagaPacket packet = null;
		// 按匹配结果选择解析方式
		if (parseResult == 2) {
			packet = parseLongFrame(buffer);
		} else if (parseResult == 1) {
			packet = parseShortFrame(buffer);
		}

		return packet;
	}

	/**
	 * 从cbuffer数组的offset起始处解析short类型
	 * 
	 * @param cbuffer
	 *            数据包
	 * @param offset
	 *            偏移
	 * @return short类型
	 */
	public short readShort(byte[] cbuffer, int offset) {
		short value = 0;
		// least significant byte
		value |= ((cbuffer[offset % cbuffer.length] & 0x00FF) << 0);
		// Low byte first: bytes 0x34 and 0x12 give 0x1234, and a high byte of 0x80 or above yields
		// a negative short.
		value |= ((cbuffer[(offset + 1) % cbuffer.length] & 0x00FF) << 8);
		return value;
	}

	@Override
	public void setDataReceiver(DataReceiver receiver) {
		this.frameListener = receiver;
	}

	public void setSkyModelListener(OnGetSkyModelStatus l) {
		skyModelListener = l;
	}

	public void setUpgradeCallback(Stoppable cb) {
		this.upgradeCallback = cb;
	}
}
