/*
 * Controls a 30x camera: zoom, focus, zone focus and several image and recording settings. Each is
 * sent through the inherited communication object with a callback that reports the reply to the
 * caller's listener. setZoomValue caps the level at 30, and only after a successful reply does it
 * store the level in zoomValue and post zoomMessageCode to the inherited handler. handleMessage2
 * then delivers that value to the listener set by setOnZoomHadChangeListener. The setters between
 * them pass their int or boolean value through unchanged.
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
 * 30倍
 */
public class GimbalZoom30x extends GimbalBase {

	private Integer[] zoomCodes = { 19, 21, 18, 15, 0, 11, 14, 20 };
	private Integer[] focusCodes = { 0, 1, 2, 3, 4, 5, 6, 8, 9 };
	private Integer[] stepCodes = { 0, 7, 8, 9, 10 };

	private OnProgressListener zoomChangeListener;

	/**
	 * Defaults to 0, not -1 as in GimbalZoom10x, so getZoomValue gives the same answer for an
	 * unset zoom and a level of 0. Only a successful setZoomValue changes it.
	 */
	private float zoomValue;

	/**
	 * Used both to post and to match the zoom message. It must stay a final field initialized with
	 * a constant for the case label in handleMessage2 to compile.
	 */
	public final int zoomMessageCode = 0x3001;

	public GimbalZoom30x(GduCommunication3 communication) {
		super(communication);
		initCommunication(communication);
	}

	private void initCommunication(GduCommunication3 communication) {

	}

	public void setOnZoomHadChangeListener(OnProgressListener l) {
		zoomChangeListener = l;
	}

	public float getZoomValue() {
		return zoomValue;
	}

	@Override
	protected void handleMessage2(Message msg) {
		super.handleMessage2(msg);
		switch (msg.what) {
		case zoomMessageCode:
			if (zoomChangeListener != null) {
				zoomChangeListener.onProgressUpdate(zoomValue);
			}
			break;
		default:
			break;
		}
	}

	public void setZoomValue(int value, GduSettingManager.OnSettingListener listener) {
		// Only the upper bound is enforced: 45 becomes 30 and goes out as 300, while smaller
		// values, including 0 or negatives, are sent unchanged.
		if (value > 30) {
			value = 30;
		}
		// Without a communication object, the listener hears a failure at once and no request is
		// sent.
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
				// zoomValue changes only for a zero result with a frame. It is set before the
				// handler message is posted, so the listener reads the new level.
				if (result == 0 && frame != null) {
					zoomValue = zoom;
					handler.sendEmptyMessage(zoomMessageCode);
				}
				notifySetResult(result, frame, listener);
			}
		});
	}

	public void setVideoCompressFormat(int value, final GduSettingManager.OnSettingListener listener) {
		// The int is passed unchanged with no range check, and the same holds for the settings
		// down to setDisplayColor.
		communication.setVideoCompressFormat(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void setRecordResolution(int value, final GduSettingManager.OnSettingListener listener) {
		communication.setRecordResolution(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void setPhotoResolution(int value, final GduSettingManager.OnSettingListener listener) {
		communication.setPhotoResolution(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void setAntiFlicker(int value, final GduSettingManager.OnSettingListener listener) {
		communication.setAntiFlicker(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void setAntiFog(int value, final GduSettingManager.OnSettingListener listener) {
		communication.setAntiFog(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void setDisplayColor(int value, final GduSettingManager.OnSettingListener listener) {
		communication.setDisplayColor(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void setAntiShake(boolean enable, final GduSettingManager.OnSettingListener listener) {
		communication.setAntiShake(enable, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void zoom(ZoomMotion motion, final GduSettingManager.OnSettingListener listener) {

		communication.zoom(motion, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}

		});
	}

	public void focusByZone(byte index0, byte index1, byte index2, byte index3, final GduSettingManager.OnSettingListener listener) {
		// A fresh four-byte array is built for each call, holding the indices in argument order,
		// index0 to index3.
		byte[] bytes = new byte[4];
		bytes[0] = index0;
		bytes[1] = index1;
		bytes[2] = index2;
		bytes[3] = index3;
		communication.zoneFocus(bytes, new SocketCallBack3() {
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
				// As in GimbalZoom10x, only the result code decides success, the frame is ignored,
				// and a null listener is skipped.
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

}
