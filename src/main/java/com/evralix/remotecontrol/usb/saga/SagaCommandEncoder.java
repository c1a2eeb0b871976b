/*
 * Builds outgoing command frames as byte arrays. Each public builder passes a fixed command number
 * and an optional payload to encodePacket, which sets the sub ID to 1 and the extension to 0 and
 * hands off to buildFrame. The frame is a 10-byte little-endian header followed by the payload and
 * zero padding. The header holds the 0xFF 0x5A marker, the command, sub ID, extension, payload
 * length and payload checksum.
 */
package com.evralix.remotecontrol.usb.saga;

import com.evralix.remotecontrol.usb.PacketCodec;

public class SagaCommandEncoder implements PacketCodec {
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
		// Size is the header plus payload, padded up to a multiple of 4 and always by 1 to 4 zero
		// bytes: datalen 0 gives 10 + 2 = 12, and datalen 2 gives 12 + 4 = 16.
		final byte[] sndBuf = new byte[datalen + 10 + (4 - (datalen + 10) % 4)];
		sndBuf[0] = (byte) 0xFF;
		sndBuf[1] = (byte) 'Z';
		sndBuf[2] = (byte) (cmdId & 0x00FF);
		sndBuf[3] = (byte) ((cmdId >> 8) & 0x00FF);
		sndBuf[4] = subId;
		sndBuf[5] = cmdExt;
		sndBuf[6] = (byte) (datalen & 0x00FF);
		sndBuf[7] = (byte) ((datalen >> 8) & 0x00FF);
		// 计算校验
		if (data != null && datalen != 0) {
			int checksum = 0;
			for (int i = 0; i < datalen; ++i) {
				checksum += (data[i] & 0x00FF);
				sndBuf[10 + i] = data[i];
			}
			// The checksum is the sum of the unsigned payload bytes, kept to 16 bits and stored
			// low byte first; for example, bytes 0xFF and 0x02 give 0x0101.
			checksum = checksum & 0x0000FFFF;
			sndBuf[8] = (byte) (checksum & 0x00FF);
			sndBuf[9] = (byte) ((checksum >> 8) & 0x00FF);
		} else {
			sndBuf[8] = (byte) (0 & 0x00FF);
			sndBuf[9] = (byte) ((0 >> 8) & 0x00FF);
		}
		return sndBuf;
	}

	// 以命令132封装数据
	@Override
	public byte[] decodePacket(final byte[] data, final int len) {
		// Wraps the given bytes as a command 132 frame; nothing is parsed here.
		return encodePacket((short) 132, data, len);
	}

	// 构建一个数据请求
	public byte[] buildStatusRequest() {
		return encodePacket((short) 130, null, 0);
	}

	// 构建一个图传请求
	public byte[] buildImageRequest() {
		return encodePacket((short) 133, null, 0);
	}

	// 模式切换
	public byte[] buildModeSwitch() {
		byte[] data = new byte[1];
		data[0] = 0;
		return encodePacket((short) 111, data, data.length);
	}

	// 编码
	@Override
	public byte[] encodePacket(final short cmdId, final byte[] data, final int len) {
		return buildFrame(cmdId, (byte) 1, (byte) 0, data, len);
	}

	// 获取构建当前版本
	public byte[] buildVersionRequest() {
		return encodePacket((short) 0, null, 0);
	}

	//发送数据
	public byte[] buildSendData(byte[] data) {
		// data must be non-null because its length is read directly.
		return encodePacket((short) 103, data, data.length);
	}

	public byte[] buildSkyModelRequest() {
		return encodePacket((short) 25, null, 0);
	}
}
