/*
 * Drives the zoom and focus of a 10x camera through the inherited communication object.
 * setZoomValue caps the level at 10 and sends it. Once a reply succeeds, it stores the level in
 * zoomValue and posts message 0x0001 to the inherited handler, and handleMessage2 then passes the
 * stored value to the listener set with setZoomListener. zoom and focus only forward a command and
 * report the reply to the caller's listener.
 */
package com.evralix.api.gimbal;

import android.os.Message;

import com.evralix.api.GduSettingManager;
import com.evralix.api.listener.OnProgressListener;
import com.evralix.drone.FocusMotion;
import com.evralix.drone.FocusType;
import com.evralix.drone.ZoomMotion;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

/**
 * 10倍
 */
public class GimbalZoom10x extends GimbalBase {

	private Integer[] zoomCodes = { 18, 15, 0, 11, 14 };
	private Integer[] focusCodes = { 0, 1, 2, 3, 4, 5, 6 };
	private Integer[] stepCodes = { 0, 1, 2, 3, 4 };
	private OnProgressListener zoomChangeListener;
	/**
	 * Starts at -1, so getcurrentZoomValue returns -1 until a zoom set succeeds. The value is
	 * written in the reply callback and read when the handler message runs.
	 */
	float zoomValue = -1;

	public GimbalZoom10x(GduCommunication3 communication) {
		super(communication);
		initCommunication(communication);
	}

	private void initCommunication(GduCommunication3 communication) {

	}

	public int getcurrentZoomValue() {
		return (int) zoomValue;
	}

	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		case 0x0001:
			if (zoomChangeListener != null) {
				zoomChangeListener.onProgressUpdate(zoomValue);
			}
			break;
		default:
			break;
		}
	}

	public void setZoomListener(OnProgressListener l) {
		zoomChangeListener = l;
	}

	

	public void zoom(ZoomMotion motion, final GduSettingManager.OnSettingListener listener) {
		// The callback reports to the listener passed with this call, so each reply reaches its own
		// caller.
		communication.zoom(motion, new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		});
	}

	public void focus(FocusType type, FocusMotion motion, final GduSettingManager.OnSettingListener listener) {
		communication.focus(type, motion, new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				// Only the result code is checked: the frame is ignored and success is reported as
				// byte 0.
				if (result == 0x00) {
					if (listener != null) {
						listener.onSetSucceed((byte) 0);
					}
				} else {
					if (listener != null) {
						listener.onSetFailed();
					}
				}
			}
		});
	}

	public void setZoomValue(int value, GduSettingManager.OnSettingListener listener) {
		// Only the upper bound is enforced: 15 becomes 10 and goes out as 100, while 0 or negative
		// values pass through unchanged.
		if (value > 10) {
			value = 10;
		}
		if (communication == null) {
			if (listener != null) {
				listener.onSetFailed();
			}
			return;
		}
		// The ratio goes out in tenths; on success the zoom listener hears the new value.
		final int zoom = value;
		communication.zoomCustomSizeRatio((short) (zoom * 10), new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				if (result == 0 && frame != null) {
					zoomValue = zoom;
					handler.sendEmptyMessage(0x0001);
				}
				notifySetResult(result, frame, listener);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
