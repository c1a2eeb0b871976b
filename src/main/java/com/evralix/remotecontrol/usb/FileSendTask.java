/*
 * Streams the engine's test file into outgoingQueue in chunkSize pieces, with a 3 ms pause between
 * chunks, and clears fileSending when the file ends or cannot be opened. Each chunk is zero-padded
 * to a multiple of 16 bytes and wrapped by buildPacket as command 0x90, and the resulting packet
 * is padded again to a multiple of 4 bytes.
 */
package com.evralix.remotecontrol.usb;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.TimerTask;

class FileSendTask extends TimerTask {
	
	final FileSendStarter starter;
	
	FileSendTask(FileSendStarter starter) {
		this.starter = starter;
	}

	@Override
	public void run() {
		int len = -1;
		byte[] sendBuffer = new byte[starter.engine.chunkSize];
		FileInputStream fis = null;
		try {
			File file = new File(starter.engine.testFilePath);
			fis = new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			starter.engine.fileSending = false;
			return;
		}
		
		while (true) {
			try {
				len = fis.read(sendBuffer, 0, starter.engine.chunkSize);
				if (len <= 0) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			byte[] buffer = null;
			
			if (starter.engine.STATE_RUNNING == starter.engine.currentState) {
				// With the default chunkSize of 288, a full chunk needs no 16-byte padding and its
				// 298-byte packet is padded to 300. A final 100-byte chunk becomes 112 bytes,
				// which gives a 122-byte packet padded to 124.
				if (len % 16 != 0) {
					byte[] sendData = new byte[len + (16 - (len % 16))];
					Arrays.fill(sendData, (byte) 0X00);
					System.arraycopy(sendBuffer, 0, sendData, 0, len);
					buffer = starter.engine.buildPacket(0x90, (byte)1, (byte)0x00, sendData, sendData.length);
				} else {
					buffer = starter.engine.buildPacket(0x90, (byte)1, (byte)0x00, sendBuffer, len);
				}
				
				
				if (buffer.length % 4 != 0) {
					byte[] sendData = new byte[buffer.length + (4 - buffer.length % 4)];
					Arrays.fill(sendData, (byte) 0X00);
					System.arraycopy(buffer, 0, sendData, 0, buffer.length);
					starter.engine.outgoingQueue.offer(sendData);
				} else {
					starter.engine.outgoingQueue.offer(buffer);
				}
			} else {
				// While the engine is not running, the chunk just read is discarded. The file is
				// still read through to its end, and nothing is queued.
				len = 0;
			}
			try {
				Thread.sleep(3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		starter.engine.fileSending = false;
		
	}
	
}
