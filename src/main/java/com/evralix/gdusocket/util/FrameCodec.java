/*
 * Encodes and decodes the single-header GduFrame layout and offers receive-buffer helpers to find
 * a frame's length and verify its XOR check byte. encode writes header, length, destination,
 * command, an optional two-byte sub-command for 0xFE, serial, content, check code and end byte;
 * commands 0xAD and 0xAC instead take a two-byte length and no destination byte. decode reads the
 * one-byte-length layout back, while getFrameLength and checkXorCode are applied to a receive
 * buffer before decoding.
 */
package com.evralix.gdusocket.util;

import com.evralix.gdusocketmodel.GduFrame;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DataUtil;
import com.evralix.remotecontrol.util.XOR;
import com.evralix.util.logs.RonLog;

public class FrameCodec {
	
	static int maxFrameSize = 0x100;

	public static byte[] encode(GduFrame frame) {
		byte[] buffer = null;
		int frameSize = 0x100;
		// For 0xAD/0xAC the size comes from the content, e.g. 10 content bytes give a length field
		// of 13 and a 17-byte buffer; other commands rely on getFrameLenght().
		if (frame.frame_CMD == (byte)0xAD || frame.frame_CMD == (byte)0xAC) {
			frameSize = frame.frame_content.length;
			buffer = new byte[frameSize + 3 + 4];
		} else {
			buffer = new byte[frame.getFrameLenght() + 4];
		}

		int index = 0;
		buffer[index++] = frame.frame_Header;
		if (frame.frame_CMD == (byte)0xAD || frame.frame_CMD == (byte)0xAC) {
			byte[] frameLen = ByteUtilsLowBefore.short2byte((short) (frameSize + 3));
			buffer[index++] = frameLen[0];
			buffer[index++] = frameLen[1];
		} else {
			buffer[index++] = frame.getFrameLenght();
			buffer[index++] = frame.frame_To;
		}
		buffer[index++] = frame.frame_CMD;
		if (frame.frame_CMD == (byte)0xfe) {
			byte[] cmd_2 = ByteUtilsLowBefore.short2byte(frame.frame_CMD_2);
			buffer[index++] = cmd_2[0];
			buffer[index++] = cmd_2[1];
		}
		buffer[index++] = frame.frame_Serial;
		if (frame.frame_content != null) {
			if (frame.frame_CMD == (byte)0xAD || frame.frame_CMD == (byte)0xAC) {
				
				System.arraycopy(frame.frame_content, 0, buffer, index, frameSize);
			} else {
				System.arraycopy(frame.frame_content, 0, buffer, index, frame.frame_content.length);
			}
			index = index + frame.frame_content.length;
		}
		// Check code and end byte are copied from the frame as given; encode computes neither.
		buffer[index++] = frame.frame_CheckCode;
		buffer[index++] = frame.frame_end;
		return buffer;
	}

	public static GduFrame decode(byte[] datas, int start, int len) {
		int byteIndex = start;
		GduFrame frame = new GduFrame();
		frame.frame_Header = datas[byteIndex++];
		frame.frame_length = datas[byteIndex++];
		// The destination byte is always read, so decode expects the one-byte-length layout, not
		// the 0xAD/0xAC form.
		frame.frame_To = datas[byteIndex++];
		int indexOffect = 0;
		frame.frame_CMD = datas[byteIndex++];
		if (frame.frame_CMD == (byte)0xfe) {
			frame.frame_CMD_2 = ByteUtilsLowBefore.byte2short(datas, byteIndex);
			byteIndex += 2;
			indexOffect += 2;
		}
		frame.frame_Serial = datas[byteIndex++];
		// Seven fixed bytes (header, length, destination, command, serial, check, end) plus two
		// for a 0xFE sub-command surround the content, e.g. len 10 with a plain command yields 3
		// content bytes; len 7 or less leaves frame_content untouched.
		if (len > 7 + indexOffect) {
			int contentLen = len - 7 - indexOffect;
			byte[] content = new byte[contentLen];
			for (int i = 0; i < contentLen; i++) {
				content[i] = datas[byteIndex + i];
			}
			byteIndex += contentLen;
			frame.frame_content = content;
		}
		frame.frame_CheckCode = datas[byteIndex++];
		frame.frame_end = datas[byteIndex++];
		// Frames with command 108 are dumped whole to the debug log as hex.
		if (frame.frame_CMD == 108) {
			StringBuilder sb = new StringBuilder();
			for (byte b : datas) {
				sb.append(DataUtil.byte2Hex(b) + ",");

			}
			RonLog.LogD("test sb " + sb.toString());
		}
		return frame;
	}

	/**
	 * Returns the unsigned length byte, or 0 meaning either wait for more bytes (fewer than three
	 * available) or resynchronize (no 0x55 header, or the third byte's low nibble is not 0x07).
	 */
	public int getFrameLength(byte[] mByteArray, int index) {
		if (mByteArray.length < index + 3) {
			return 0;// 等待
		}
		if (mByteArray[index] != (byte) 0x55) {
			return 0;// 开始查找包头
		}
		// 验证地址
		if ((mByteArray[index + 2] & 0xf) != 0x07) {
			return 0;// 开始查找包头
		}
		return mByteArray[index + 1] & 0xff;
	}
	
	public boolean checkXorCode(byte[] mByteArray, int index, int length) {
		// XOR runs from the byte after the header over length - 3 bytes and is compared with the
		// second-to-last byte, the one before the end marker.
		byte checkCode = XOR.xorCmd(mByteArray, index + 1, length -3);
		if (checkCode == mByteArray[index + length - 2]) {
			return true;
		}
		return false;
	}

}
