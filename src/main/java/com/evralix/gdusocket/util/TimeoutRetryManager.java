/*
 * Tracks requests awaiting a reply, keyed by serial byte, and runs a background loop that resends
 * them through a RetryQueue and finally reports a timeout. addPending records a request, and
 * CallBackRegistry.dispatchSerial takes it out through hasPending and removePending when the reply
 * arrives. The loop started by start3 handles whatever is left, so the map is shared between that
 * thread and the receive path.
 */
package com.evralix.gdusocket.util;

import android.util.Log;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 超时重发
 * 
 */
public class TimeoutRetryManager {

	/**
	 * Keyed by serial, so at most 256 requests can wait at once, and a reused serial overwrites
	 * the older entry.
	 */
	private ConcurrentHashMap<Byte, PendingRequest> pendingRequests;
	private Thread thread;
	private volatile boolean running = false;
	private RetryQueue retryQueue;

	public TimeoutRetryManager(RetryQueue queue) {
		pendingRequests = new ConcurrentHashMap<Byte, PendingRequest>();
		retryQueue = queue;
		// running is set here, but no loop exists until start3 is called.
		this.running = true;
	}

	public void start3() {
		running = true;
		thread = new Thread(timeoutTask);
		thread.start();
	}

	public void stop() {
		running = false;
		if (thread != null) {
			try {
				thread.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		thread = null;
		// Pending requests are dropped silently; their callbacks hear nothing of the stop.
		clearPending();
	}

	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			while (running) {
				Iterator<Map.Entry<Byte, PendingRequest>> iter = pendingRequests
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					byte serial = (Byte) entry.getKey();
					PendingRequest value = pendingRequests.get(serial);
					// Times are whole seconds. A request sent at 100 is resent at about 102 and
					// 104 and times out at 106, because both tests use strict greater-than.
					int nmTimeNow = (int) (new Date().getTime() / 1000);
					if (value != null
							&& (nmTimeNow - value.getSendTime()) > 5) {
						// The conditional remove skips the timeout callback if a reply already
						// removed the entry or a newer request replaced it.
						if (pendingRequests.remove(serial, value)
								&& value.callBack != null) {
							value.callBack
									.callBack(
											(byte) 1,
											null);
						}
					} else if (value != null
							&& (nmTimeNow - value.getLastRetryTime()) > 1) {
						if (!value.frame.isNeedTimeoutRetry) {
							Log.e("GduSocket", "Timeout Resend cancel");
							// A frame that opts out of retry stays pending until it times out.
							continue;
						}
						value.setLastRetryTime(nmTimeNow);
						if (retryQueue != null) {
							retryQueue.addRetryMsg(value.frame);
						}
					}
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Interrupting the sleep, as stop does, ends the loop at once.
					break;
				}
			}
		}
	};

	public static class PendingRequest {
		public byte type;
		public int timeout;
		private int sendTime;
		private int lastRetryTime;
		private SocketCallBack3 callBack;
		private GduFrame3 frame;

		public PendingRequest(int timeout, byte type, int sendTime,
				SocketCallBack3 callBack, GduFrame3 frame) {
			this.callBack = callBack;
			this.timeout = timeout;
			this.type = type;
			this.sendTime = sendTime;
			this.lastRetryTime = sendTime;
			this.frame = frame;
		}

		public void setLastRetryTime(int lastRetryTime) {
			this.lastRetryTime = lastRetryTime;
		}

		public int getLastRetryTime() {
			return lastRetryTime;
		}

		public int getSendTime() {
			return sendTime;
		}

		public SocketCallBack3 getCallBack() {
			return callBack;
		}
	}

	public void addPending(byte serial, int timeout, byte type,
			SocketCallBack3 callback, GduFrame3 frame) {
		int time = (int) (new Date().getTime() / 1000);
		PendingRequest pendingRequest = new PendingRequest(timeout, type, time,
				callback, frame);
		pendingRequests.put(serial, pendingRequest);
	}

	public PendingRequest removePending(byte serial) {
		return pendingRequests.remove(serial);
	}

	public boolean hasPending(byte serial) {
		return pendingRequests.containsKey(serial);
	}

	public void clearPending() {
		pendingRequests.clear();
	}
}
