/*
 * Computes a one-byte check value by XOR-ing a run of bytes taken from a command buffer.
 */
package com.evralix.remotecontrol.util;

public class XOR {
	
	public static byte xorCmd(final byte[] cmd, final int start, final int len) {
		int originalCRC = 0;
		for (int i = start, size = start + len; i < size; i++) {
			originalCRC ^= cmd[i];
		}
		return (byte) originalCRC;
	}
	
	/**
	 * Skips index 0 and the last two bytes, so a 5-byte command XORs indices 1 and 2; arrays
	 * shorter than 4 bytes return 0.
	 */
	public static byte xorCmd(final byte[] cmd) {
		//Length perform CRC is cmd.length - 3
		return xorCmd(cmd, 1, cmd.length - 3);
	}
	
}
