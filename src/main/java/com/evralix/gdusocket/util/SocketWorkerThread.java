/*
 * Thread tied to a GduCESocket3 that keeps a running flag and a cmd, subCmd and param triple;
 * startWorker launches it, and stopWorker sets subCmd and param to 0x80 and interrupts it.
 */
package com.evralix.gdusocket.util;

import com.evralix.gdusocket.ce.GduCESocket3;

public class SocketWorkerThread extends Thread {

	private boolean running;

	private byte cmd;
	private byte subCmd;
	private byte param;
	GduCESocket3 socket;

	public SocketWorkerThread(GduCESocket3 socket) {
		this.socket = socket;
	}

	public void startWorker() {
		running = true;
		this.start();
	}

	public void stopWorker() {
		subCmd = (byte) 0x80;
		param = (byte) 0x80;
		running = false;
		this.interrupt();
	}

	public void setConfig(byte cmd, byte cmdValue, byte param) {
		this.cmd = cmd;
		this.subCmd = cmdValue;
		this.param = param;
	}

	@Override
	public void run() {
		super.run();
	}
}
