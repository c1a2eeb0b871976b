/*
 * Builds and parses the GduFrame3 wire format: 0xFE 0x55, type, flag, source and destination
 * system/component IDs, a two-byte message ID, serial, a one- or two-byte content length, an
 * optional drone ID byte, content and a two-byte CRC-X25. gduFrame3ToByteArray is the encoder.
 * byteArrayToGduFrame3 checks destination and CRC before filling a GduFrame3, and packs the source
 * IDs and message ID into frameCMD through getAllCmdFromNewProtocol. checkFrameHead3, checkCode1
 * and checkCode let a receive loop locate and verify a frame before it is parsed.
 */
package com.evralix.gdusocket.util;

import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.CRCX25;
import com.evralix.util.DataUtil;
import com.evralix.remotecontrol.util.XOR;
import com.evralix.util.logs.RonLog;

/**
 * 数据包解析
 * 
 */

public class GduFrameUtil3
{
    public static byte[] gduFrame3ToByteArray(GduFrame3 frame)
    {
    	int contentLen = 0;
    	if(frame.frameContent!=null)
    	{
    		contentLen = frame.frameContent.length;
    	}
    	
    	
    	// 14 fixed bytes: two header, type, flag, four ID bytes, two message ID, serial, one
    	// length byte and two CRC; e.g. 3 content bytes give a 17-byte frame, and 300 give 315
    	// with the extra length byte.
    	int totleLen = 14;
    	// Flag 4, or bit 0x10 of the flag byte for content over 255 bytes, takes a two-byte length
    	boolean longLen = frame.frameFlag == 0x04 || contentLen > 0xFF;
    	if(longLen)
    	{
    		totleLen = totleLen + 1;
    	}
    	byte[] data = new byte[totleLen + contentLen];
		int index = 0;
		data[index++] = (byte) 0xFE;
		data[index++] = 0x55;
		data[index++] = frame.frameType;
		// Bit 0x10 is set only for content over 255 bytes; a flag of 0x04 with shorter content
		// gets two length bytes without that bit.
		data[index++] = contentLen > 0xFF ? (byte) (frame.frameFlag | 0x10) : frame.frameFlag;
		data[index++] = frame.frameSrcSysID;
		data[index++] = frame.frameSrcComID;
		data[index++] = frame.frameDesSysID;
		data[index++] = frame.frameDesComID;
		byte[] msgID = ByteUtilsLowBefore.short2byte(frame.frameMsgID);
		data[index++] = msgID[0];
		data[index++] = msgID[1];
		data[index++] = frame.frameSerial;
		if (longLen) // 高位
		{
			byte[] frameLen = ByteUtilsLowBefore.short2byte((short) contentLen);
			data[index++] = frameLen[0];
			data[index++] = frameLen[1];
		} else
		// 低位
		{
			data[index++] = (byte) contentLen;
		}
		if (frame.frameContent != null)
		{
			System.arraycopy(frame.frameContent, 0, data, index, contentLen);
			index = index + contentLen;
		}
		
		// The CRC is taken while the two trailing bytes are still zero, with the same arguments (2
		// and total length - 2) that byteArrayToGduFrame3 and checkCode use when verifying.
		byte[] crcArray = ByteUtilsLowBefore.short2byte((short) CRCX25.crc_calculate(data, 2, data.length - 2));
		data[index++] = crcArray[0];
		data[index++] = crcArray[1];
		logBytes("", data);
		return data;
    }

    private static void logBytes(String tag, byte[] buffer)
	{

		StringBuilder sb = new StringBuilder();
		for (byte b : buffer)
		{
			sb.append(DataUtil.byte2Hex(b) + ",");
		}
	}
    
    public static GduFrame3 byteArrayToGduFrame3(byte[] mByteArray,int startIndex,int lenght)
    {
    	// Rejects input shorter than the 14-byte minimum or a length beyond the array.
    	if(mByteArray.length < 14 || lenght < 2 || lenght > mByteArray.length)
		{
			return null;
		}
    	// Offsets are counted from the array start with the 0xFE header at 0, so the frame must
    	// begin at element 0; e.g. byte 11 is the one-byte length and bytes 6 and 7 the
    	// destination.
    	int index = 1;//头
		GduFrame3 gDuFrame3 = new GduFrame3();
		gDuFrame3.frameLength = (short)(mByteArray[index + 10] & 0xff);// 帧长
		
		// Only the low three flag bits are kept in frameFlag; bits 0x10 and 0x08 are read from the
		// raw byte further down.
		gDuFrame3.frameFlag = (byte)( (mByteArray[index +2])&0x07);
		gDuFrame3.frameSrcSysID = mByteArray[index+3];
		gDuFrame3.frameSrcComID = mByteArray[index +4];
		gDuFrame3.frameDesSysID = mByteArray[index +5];
		gDuFrame3.frameDesComID = mByteArray[index +6];
		
		// Frames not addressed to system 4, component 1 are dropped before the CRC is checked.
		if ((gDuFrame3.frameDesSysID != 4) || (gDuFrame3.frameDesComID != 1))
		{
			RonLog.LogD("test CRC 地址 失败");
			return null;
		}
		
		// checkCrcCode
		byte[] crcArray = ByteUtilsLowBefore.short2byte((short) CRCX25.crc_calculate(mByteArray, 2, lenght-2));
		// The CRC is expected in the last two bytes of the lenght-byte frame.
		if (crcArray[0] != mByteArray[lenght - 2] || crcArray[1] != mByteArray[lenght - 1])
		{
			RonLog.LogD("GduFrame3 test CRC 失败");
			return null;
		}
		
		int messageID = ByteUtilsLowBefore.byte2short(mByteArray, index +7);
		
		gDuFrame3.frameCMD = getAllCmdFromNewProtocol(gDuFrame3.frameSrcSysID, gDuFrame3.frameSrcComID,
				(short) messageID);
		gDuFrame3.frameMsgID = (short) messageID;
		gDuFrame3.frameSerial = mByteArray[index +9];

		if (gDuFrame3.frameSrcSysID == 1 && gDuFrame3.frameSrcComID == 0x0C)
		{
			logBytes("read ", mByteArray);
		}

		index = index +10;
		short gdu_len = 0;
		// 长度位标志取自未屏蔽的原始标志字节
		if ((mByteArray[3] & 0x10) != 0)
		{// 帧长-高位
			gdu_len = ByteUtilsLowBefore.byte2short(mByteArray, index);
			index += 2;
		} else
		{
			gdu_len = (short) (mByteArray[index] & 0xff);
			index += 1;
		}
		
		byte androidDroneId = 0;
		// Flag bit 0x08 inserts a drone ID byte between length and content; otherwise droneId
		// stays 0.
		if ((mByteArray[3] & 8) != 0)
		{
			androidDroneId = mByteArray[index];
			index += 1;
		}
		gDuFrame3.droneId = androidDroneId;

		// If the declared length is negative or runs past lenght or the array, the frame is
		// returned with its header fields but no content or CRC.
		if (gdu_len < 0 || lenght < gdu_len || index + gdu_len > mByteArray.length)
		{
			return gDuFrame3;
		}
		try
		{

			if (lenght> 7)
			{
				byte[] content = new byte[gdu_len];
				for (int i = 0; i < gdu_len; i++)
				{
					content[i] = mByteArray[index + i];
				}
				index += gdu_len;
				gDuFrame3.frameContent = content;
			}

			// The CRC is read right after the content; an out-of-range read here is caught and
			// printed, leaving frameCRC unset.
			gDuFrame3.frameCRC = ByteUtilsLowBefore.byte2short(mByteArray, index);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return gDuFrame3;
    }
    
    /**
     * Packs source system into bits 24-31, component into 16-23 and message ID into 0-15, e.g.
     * 0x01, 0x11, 0x0203 gives 0x01110203; a system ID of 0x80 or more makes the result negative.
     */
    public static int getAllCmdFromNewProtocol(byte srcSysID, byte srcComID, short msgId) {
		int result = 0;
		result = (srcSysID & 0xFF) << 24;
		result |= (srcComID & 0xFF) << 16;
		result |= (msgId & 0xFFFF);
		result &= 0xFFFFFFFF;

		return result;
	}
    
    /**
	 * 检测数据包头，若返回为0说明未检测到包头（此时应清空已接受的数据，重新开始接受数据包),非0时, 表示正常开始接收数据包;
	 */
	public int checkFrameHead3(byte[] mByteArray, int index,boolean isCalculatePacket)
	{
		// Needs everything from the header through the length field: 12 bytes, or 13 when
		// isCalculatePacket asks for a two-byte length.
		if (mByteArray.length < index + (isCalculatePacket ? 13 : 12))
		{
			return 0;
		}
		if (mByteArray[index] == (byte) 0xFE && mByteArray[index + 1] == 0x55)
		{
			byte des1 = mByteArray[index + 6];
			byte des2 = mByteArray[index + 7];
			if (des1 == 0x04 && des2 == 0x01)
			{
				// Either way the value returned is the content length field, not the whole frame
				// size, e.g. 3 for a 17-byte frame.
				if(isCalculatePacket )
				{
					return (int) ByteUtilsLowBefore.byte2short(mByteArray, index + 11);
				}
				return (mByteArray[index + 11] & 0xff);
			} else
			{
				return 0;
			}

		}
		return 0;
	}
    
    /**
	 * 数据包校验 - 异或校验
	 */
	public boolean checkCode1(byte[] datas, int index, int len)
	{
		// XOR covers bytes index+1 through the third-to-last and must equal the second-to-last
		// byte.
		byte checkCode = XOR.xorCmd(datas, index + 1, len - 3);
		
		if (checkCode == datas[index + len - 2])
		{
			return true;
		}
		return false;
	}
	
	public boolean checkCode(byte[] mByteArray,int startIndex,int length)
	{
		// Same CRC rule as byteArrayToGduFrame3, measured from the array start with the CRC in the
		// last two of length bytes.
		byte[] crcArray = ByteUtilsLowBefore.short2byte((short) CRCX25.crc_calculate(mByteArray, 2, length - 2));
		if (crcArray[0] != mByteArray[length - 2] || crcArray[1] != mByteArray[length - 1])
		{
			return false;
		}else
		{
			return true;
		}
	}
}
