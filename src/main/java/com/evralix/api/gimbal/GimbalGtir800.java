/*
 * Wraps the infrared camera commands of one gimbal model. Each public method passes its arguments
 * to the same-named call on the inherited communication object, together with an anonymous
 * SocketCallBack3, and the outcome reaches the caller only through the listener, never through a
 * return value. The class keeps no state of its own. Each callback captures the listener of its
 * own call, so overlapping requests report to their own callers. Every reply handler except the
 * one in getCloundInfo hands the result code and frame to the inherited notifySetResult, while
 * getCloundInfo decides success itself.
 */
package com.evralix.api.gimbal;

import com.evralix.api.GduSettingManager;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

/**
 * The constructor only hands the communication object to Gimbal, and all methods below reach it
 * through the inherited communication field.
 */
public class GimbalGtir800 extends Gimbal {
	public GimbalGtir800(GduCommunication3 communication) {
		super(communication);
	}

	/**
	 * 影像模式
	 *
	 * @param value
	 * @param listener
	 */
	public void setImgMode(byte value, final GduSettingManager.OnSettingListener listener) {
		// Here the value comes before the listener, and communication.setImgMode also takes the
		// value before the callback; the other setters in this class put the listener first and
		// pass the callback first.
		communication.setImgMode(value, new SocketCallBack3() {

			@Override
			public void callBack(byte result, GduFrame3 frame) {
				// The result code and frame are passed through unchanged, and interpreting them is
				// left to notifySetResult.
				notifySetResult(result, frame, listener);
			}
		});
	}

	/**
	 * 设置红外视频帧率
	 *
	 * @param listener
	 * @param value
	 */
	public void setInfraredVideoFps(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setInfraredVideoFps(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);

	}

	/**
	 * 设置照明算法
	 *
	 * @param listener
	 * @param value
	 */
	public void setLightingAlgorithm(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setLightingAlgorithm(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置电子放大
	 *
	 * @param listener
	 * @param value
	 */
	public void setAmplification(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setAmplification(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置测温配色
	 *
	 * @param listener
	 * @param value
	 */
	public void setColor(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setColor(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置场景叠加
	 *
	 * @param listener
	 * @param value
	 */
	public void setOverlay(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setOverlay(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 切换测温状态
	 *
	 * @param listener
	 * @param value
	 */
	public void setTempSwitch(final GduSettingManager.OnSettingListener listener, boolean value) {
		// The switch state is a boolean rather than a byte and is passed through as given.
		communication.setTempSwitch(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 调节测温点类别
	 *
	 * @param listener
	 * @param value
	 */
	public void setThermometryPointType(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setThermometryPointType(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置测温方式
	 *
	 * @param listener
	 * @param value
	 */
	public void setThermometryType(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setThermometryType(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 切换快门自动校准
	 *
	 * @param listener
	 * @param value
	 */
	public void setShutterAutoOnOff(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setShutterAutoOnOff(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 更新红外固件
	 *
	 * @param listener
	 * @param value
	 */
	public void updateIrFirmware(final GduSettingManager.OnSettingListener listener, byte value) {
		// The firmware update request travels the same path as a setting change, so its outcome is
		// reported as a set result on the listener.
		communication.updateIrFirmware(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置亮度
	 *
	 * @param listener
	 * @param value
	 */
	public void setLuminosity(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setLuminosity(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置对比度
	 *
	 * @param listener
	 * @param value
	 */
	public void setContrast(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setContrast(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * A.设置移动测温点的位置(最大测温点、最小测温点与鼠标所在位置点) B.设置增加测温点的位置
	 *
	 * @param listener
	 * @param x
	 * @param y
	 */
	public void setPointPosition(final GduSettingManager.OnSettingListener listener, short x, short y) {
		// The coordinates are forwarded as two shorts in x, y order, and no range check is done
		// here.
		communication.setPointPosition(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, x, y);
	}

	/**
	 * 设置移动画面矩形框的位置
	 *
	 * @param listener
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	public void setRectangle(final GduSettingManager.OnSettingListener listener, short x1, short y1, short x2, short y2) {
		// The four corner coordinates go out in x1, y1, x2, y2 order without being checked or
		// reordered, so a rectangle given with x2 less than x1 is sent as is.
		communication.setRectangle(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, x1, y1, x2, y2);
	}

	/**
	 * 红外聚焦
	 *
	 * @param listener
	 * @param low
	 * @param high
	 */
	public void setFocalDistance(final GduSettingManager.OnSettingListener listener, byte low, byte high) {
		// The two bytes stay separate: low is passed before high, and they are not combined into
		// one value here.
		communication.setFocalDistance(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, low, high);
	}

	/**
	 * 设置红外照片保存格式
	 *
	 * @param listener
	 * @param value
	 */
	public void setPicSaveType(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setPicSaveType(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置红外视频保存格式
	 *
	 * @param listener
	 * @param value
	 */
	public void setVideoSaveType(final GduSettingManager.OnSettingListener listener, byte value) {
		communication.setVideoSaveType(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, value);
	}

	/**
	 * 设置快门补偿自动校正
	 * 
	 * @param listener
	 */
	public void setShutterMakeup(final GduSettingManager.OnSettingListener listener) {
		// No value is sent with this command, so the call itself is the request.
		communication.setShutterMakeup(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		});
	}

	/**
	 * 场景补偿
	 * 
	 * @param listener
	 */
	public void setSceneMakeUp(final GduSettingManager.OnSettingListener listener) {
		// Like setShutterMakeup, this takes no argument beyond the listener.
		communication.setSceneMakeUp(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		});
	}

	public void getCloundInfo(final GduSettingManager.OnSettingListener listener) {
		communication.getCloundInfo(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				// Success needs both a zero result and a non-null frame, and the frame itself is
				// handed to onSetSucceed. A non-zero result or a missing frame ends in
				// onSetFailed. The listener is called without a null check, so callers must pass
				// one.
				if (result == 0 && frame != null) {
					listener.onSetSucceed(frame);
				} else {
					listener.onSetFailed();
				}
			}
		});
	}

	public void getCameraInfo(final GduSettingManager.OnSettingListener listener) {
		communication.getCameraInfo(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				// Although it reads information, this reply goes through notifySetResult like the
				// setters, not through the direct check used in getCloundInfo.
				notifySetResult(result, frame, listener);
			}
		});
	}

	public void setTakePhoto(final GduSettingManager.OnSettingListener listener, byte cameraType,byte resolution,byte format) {
		// The three bytes follow the callback in cameraType, resolution, format order, matching
		// the parameter order.
		communication.setTakePhoto(new SocketCallBack3() {
			@Override
			public void callBack(byte result, GduFrame3 frame) {
				notifySetResult(result, frame, listener);
			}
		}, cameraType, resolution, format);
	}
}
