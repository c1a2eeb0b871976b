/*
 * Encodes application commands into byte frames for the device, and is the codec that SagaDevice
 * installs and casts to for its request builders. Each builder supplies a command number and an
 * optional payload to encodePacket. encodePacket sets sub ID 1 and extension 0, then buildFrame
 * lays out the 10-byte little-endian header, the payload and the zero padding. Header bytes 8 and
 * 9 carry a 16-bit sum of the payload bytes, or zero when there is no payload.
 */
package com.evralix.remotecontrol.usb.saga;

import com.evralix.remotecontrol.usb.PacketCodec;

// 将应用层的命令组织成协议帧
public class SagaCommandFramer implements PacketCodec {
	/**
	 * 构造一个命令包
	 *
	 * @param cmdId
	 *            命令ID CMD
	 * @param subId
	 *            命令子ID
	 * @param cmdExt
	 *            类型拓展
	 * @param data
	 *            需要发送的有效数据
	 * @param datalen
	 *            数据长度
	 * @return 发送的命令包
	 */
	private byte[] buildFrame(final short cmdId, final byte subId, final byte cmdExt, final byte[] data, final int datalen) {
		// Always pads by 1 to 4 bytes so the length is a multiple of 4: datalen 1 gives 11 + 1 =
		// 12, and datalen 6 gives 16 + 4 = 20.
		byte[] frame = new byte[10 + datalen + (4 - (10 + datalen) % 4)];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0x5A;
		frame[2] = (byte) (cmdId & 0x00FF);
		frame[3] = (byte) ((cmdId >> 8) & 0x00FF);
		frame[4] = subId;
		frame[5] = cmdExt;
		frame[6] = (byte) (datalen & 0x00FF);
		frame[7] = (byte) ((datalen >> 8) & 0x00FF);
		// 计算校验
		if (data != null && datalen != 0) {
			int checksum = 0;
			for (int i = 0; i < datalen; ++i) {
				checksum += (data[i] & 0x00FF);
				// The payload starts right after the 10-byte header; datalen must not exceed
				// data.length, or this index throws.
				frame[10 + i] = data[i];
			}
			checksum = checksum & 0x0000FFFF;
			frame[8] = (byte) (checksum & 0x00FF);
			frame[9] = (byte) ((checksum >> 8) & 0x00FF);
		} else {
			// A null or empty payload gets checksum 0, which matches a sum over zero bytes.
			frame[8] = (byte) (0 & 0x00FF);
			frame[9] = (byte) ((0 >> 8) & 0x00FF);
		}
		return frame;
	}

	// 以命令132封装数据
	@Override
	public byte[] decodePacket(byte[] payload, int length) {
		// Wraps the payload in a command 132 frame; SagaDevice.sendCommandChecked sends its data
		// this way.
		int command = 132;
		return encodePacket((short) command, payload, length);
	}

	// 构建一个数据请求
	public byte[] buildStatusRequest() {
		int command = 130;
		return encodePacket((short) command, null, 0);
	}

	//构建一个图传请求
	public byte[] buildImageRequest() {
		final short cmdId = 133;
		return encodePacket(cmdId, null, 0);
	}

	//模式切换
	public byte[] buildModeSwitch() {
		final short cmdId = 111;
		byte[] data = new byte[1];
		data[0] = 0;
		// The mode switch carries a single zero byte as its payload.
		return encodePacket(cmdId, data, data.length);
	}

	// 编码
	@Override
	public byte[] encodePacket(short command, byte[] payload, int length) {
		return buildFrame(command, (byte) 1, (byte) 0, payload, length);
	}

	// 获取构建当前版本
	public byte[] buildVersionRequest() {
		final short cmdId = 0;
		return encodePacket(cmdId, null, 0);
	}

	//发送数据
	public byte[] buildSendData(byte[] rawPayload) {
		final short cmd = 103;
		return encodePacket(cmd, rawPayload, rawPayload.length);
	}

	public byte[] buildSkyModelRequest() {
		short cmd = 25;
		return encodePacket(cmd, null, 0);
	}
}
