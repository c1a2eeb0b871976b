/*
 * Keeps two callback tables for GduFrame3 traffic, one keyed by a serial byte and one by a 32-bit
 * command, and routes incoming frames to them. dispatchSerial completes a request that
 * TimeoutRetryManager still holds for the frame's serial. dispatchStatusFrame and dispatchCmd
 * deliver unsolicited frames to the command table, falling back to the serial table for one-byte
 * message IDs. Both tables are plain HashMaps.
 */
package com.evralix.gdusocket.util;

import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.logs.RonLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 回调注册
 * 
 */
public class CallBackRegistry {
	private Map<Byte, SocketCallBack3> serialCallBacks = new HashMap<Byte, SocketCallBack3>();
	private Map<Integer, SocketCallBack3> cmdCallBacks = new HashMap<Integer, SocketCallBack3>();

	/**
	 * A frame counts as a status frame when its flag is 0x02 or it comes from system 0x01,
	 * component 0x11; anything else is logged and rejected.
	 */
	private boolean isStatusFrame(GduFrame3 frame) {
		if (frame.frameFlag == 0x02) {
			return true;
		} else if (frame.frameSrcSysID == 0x01
				&& frame.frameSrcComID == 0x11) {
			RonLog.LogD("test isStatusFrame AAA "
					+ " SysID " + frame.frameSrcSysID + " ComID "
					+ frame.frameSrcComID + " MsgID " + frame.frameMsgID);
			return true;
		} else {
			RonLog.LogD("test isStatusFrame BBB "
					+ " SysID " + frame.frameSrcSysID + " ComID "
					+ frame.frameSrcComID + " MsgID "
					+ frame.frameMsgID);
		}
		return false;
	}

	/**
	 * Re-registering a serial replaces the earlier callback; if that serial is -1 and already
	 * present, the replace step empties the whole serial table first.
	 */
	public void registerSerial(byte serial, SocketCallBack3 callback) {

			if (!serialCallBacks.containsKey(serial)) {
				serialCallBacks.put(serial, callback);
			} else {
				unregisterSerial(serial);
				serialCallBacks.put(serial, callback);
			}

	}

	/**
	 * Same replace rule as registerSerial, including the clear-all side effect when an existing
	 * cmd of -1 is registered again.
	 */
	public void registerCmd(int cmd, SocketCallBack3 callback) {
	
			if (!cmdCallBacks.containsKey(cmd)) {
				cmdCallBacks.put(cmd, callback);
			} else {
				unregisterCmd(cmd);
				cmdCallBacks.put(cmd, callback);
			}

	}

	public void unregisterSerial(byte serial) {

		// -1 acts as a wildcard that empties the serial table.
		if (serial == -1) {
			serialCallBacks.clear();
		} else {
			serialCallBacks.remove(serial);
		}
	
	}

	public void unregisterSerialInt(int cmd) {
		
			// The -1 test is on the int before narrowing, so 255 removes the key (byte) -1 instead
			// of clearing, and 0x142 removes key 0x42.
			if (cmd == -1) {
				serialCallBacks.clear();
			} else {
				serialCallBacks.remove((byte) cmd);
			}
	
	}

	public void unregisterCmd(int cmd) {
		
			if ((cmd == -1)) {
				cmdCallBacks.clear();
			} else {
				cmdCallBacks.remove(cmd);
			}
		
	}

	public void dispatchSerial(GduFrame3 frame,
			TimeoutRetryManager timeoutRetryManager) {
		// Serial registry to remove pending and dispatch
		if (timeoutRetryManager.hasPending(frame.frameSerial)) {
			TimeoutRetryManager.PendingRequest pendingRequest = timeoutRetryManager
					.removePending(frame.frameSerial);
			if (pendingRequest != null && frame.frameContent.length > 0) {
				// The first content byte is the reply status given to the callback; a reply with
				// empty content still drops the pending request but fires no callback.
				byte mCallBackState = frame.frameContent[0];// 回调状态
				pendingRequest.getCallBack().callBack(mCallBackState, frame);
			}
		}
	}

	public void dispatchStatusFrame(GduFrame3 frame,
			TimeoutRetryManager timeoutRetryManager) {
		// CMD registry to dispatch cmd

		if (isStatusFrame(frame)) {
			dispatchCmd(frame);
		}
	}

	public void dispatchCmd(GduFrame3 frame) {
		// frameCMD as built by GduFrameUtil3 packs source system, component and message ID, e.g.
		// 0x01110203.
		SocketCallBack3 socketCallBack = cmdCallBacks.get(frame.frameCMD);
		// 旧协议单字节命令字按消息ID匹配
		if (socketCallBack == null && (frame.frameMsgID & 0xFF00) == 0) {
			socketCallBack = serialCallBacks.get((byte) frame.frameMsgID);
		}
		if (socketCallBack != null) {
			// Unsolicited frames are always reported with status 0.
			socketCallBack.callBack((byte) 0, frame);
		}

	}

}
