/*
 * Camera, gimbal and flight command facade over the GduCommunication3 link taken from the
 * GduDroneApi singleton. Photo and video go through a small state machine: takePicture or
 * takeVideo leaves idle and stores the listener. If the video stream is not open, a preview
 * request is sent first, and its reply posts MSG_STEP or MSG_FAILED to the handler, which then
 * continues with recording or picture setup through RecordPhotoManager. Flight and gimbal commands
 * each send one request and report the reply through the listener passed to that call, mostly
 * through notifyResult. The handler is created in the constructor, so capture continuations run on
 * the constructing thread's Looper.
 */
package com.evralix.api;

import android.os.Handler;
import android.os.Message;

import com.evralix.CameraStatus;
import com.evralix.api.listener.OnRecordListener;
import com.evralix.api.listener.OnTakePictureListener;
import com.evralix.api.listener.OnTakePictureStateListener;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.CameraMode;
import com.evralix.drone.Enum_FlyModel;
import com.evralix.drone.SwitchType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;

/**
 * 摄像机控制类
 */

public class GduControlManager {
	/**
	 * Handler message codes; MSG_STEP continues a capture and MSG_FAILED reports a failed preview
	 * open.
	 */
	private static final int MSG_STEP = 0x01;
	private static final int MSG_FAILED = 0x02;
	private static final int MSG_SUCCESS_STRING = 0x03;
	private static final int MSG_SUCCESS_CODE = 0x04;
	private static final int MSG_RESERVED_5 = 0x05;
	private  static final int MSG_RESERVED_6 =  0x06;

	private GduCommunication3 communication;
	private GduDroneApi droneApi;

	/**
	 * Values for the state field.
	 */
	private static final int STATE_TAKING_PICTURE=0x10;
	private static final int STATE_TAKING_VIDEO=0x11;
	private static final int STATE_IDLE=0x12;
	private static final int STATE_RESERVED_32=0x20;
	private static final int STATE_RESERVED_33=0x21;

	/**
	 * Capture state machine starting at STATE_IDLE. takePicture and takeVideo leave idle.
	 * startPictureCapture, stopVideo and a failed preview open are the only paths back to idle.
	 */
	private int state ;

	/**
	 * Singleton shared with other users; listeners registered through this class are stored there,
	 * not here.
	 */
	private RecordPhotoManager recordManager;
    private Handler handler;
	/**
	 * Capture listener, replaced by each takePicture or takeVideo that is accepted; the flight
	 * commands use their own listener argument instead.
	 */
	private OnControlListener listener;

    /**
     * Constructing off a thread without a Looper makes new Handler() in initHandler throw, so
     * create this on the main thread or another Looper thread.
     */
    public GduControlManager() {
		this.droneApi = GduDroneApi.getInstance();
        this.communication= droneApi.getCommunication2();
		state = STATE_IDLE;
        recordManager = RecordPhotoManager.getInstance();
        initHandler();
    }

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
                switch (msg.what) {
					// Posted once the preview request succeeds, or skipped entirely when the
					// stream is already open.
					case MSG_STEP:
						continueCapture();
						break;
					case MSG_FAILED:
						/*录像拍照时,打开视频通道发送失败的提醒*/
						if (state == STATE_TAKING_VIDEO|| state == STATE_TAKING_PICTURE) {
							state = STATE_IDLE;
							if (listener != null) {
								listener.onControlFailed(ErrorCode.PREVIEW_OPEN_FAILED);
							}
						}
						break;
					case MSG_SUCCESS_STRING:
						if (listener != null) {
							listener.onControlSucceed("");
						}
						break;
					case MSG_SUCCESS_CODE:
						if (listener != null) {
							listener.onControlSucceed(ErrorCode.RECORD_OPEN_FAILED);
						}
						break;
				}
			}
		};
	}


	/**
	 * Only STATE_TAKING_VIDEO leads to recording; every other state, including idle, takes the
	 * picture path.
	 */
	private void continueCapture(){
		if(state==STATE_TAKING_VIDEO){
			startVideoRecording();
		}else {
			startPictureCapture();
		}
	}

	private void beginPreCamera() {
		// The reply is posted to the handler instead of handled here, so the capture continues on
		// the handler's thread; MSG_STEP needs both code 0 and a non-null frame.
		communication.beginOrPausePreCamera(false, new SocketCallBack3() {
			@Override
			public void callBack(byte resultCode, GduFrame3 frame) {
				Message msg = new Message();
				msg.what = MSG_FAILED;
				if (resultCode == 0 && frame != null) {
					msg.what = MSG_STEP;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Results arrive later through recordManager; the callback reads the listener field when it
	 * fires, so the listener of whichever takePicture came last receives them.
	 */
	private void startPictureCapture(){
	    recordManager.setPictureCallBack(new OnTakePictureStateListener() {
            @Override
            public void onTakePictureSucceed() {
                if (GduControlManager.this.listener != null) {
                    GduControlManager.this.listener.onControlSucceed(0);
                }
            }

            @Override
            public void onTakePictureFailed(int code) {
                if (GduControlManager.this.listener != null) {
                    GduControlManager.this.listener.onControlFailed(code);
                }
            }
        });
	    // Idle is restored right after registering, so a new takePicture can be accepted before
	    // this one's result arrives.
	    state=STATE_IDLE;
	}


	private void startVideoRecording(){
		// Success (Integer 0) is reported before startRecord is called, and state stays
		// STATE_TAKING_VIDEO until stopVideo.
		listener.onControlSucceed(0);
        recordManager.startRecord();
  	}

	/**
	 * Code 0 reports onControlSucceed(true); any other code goes to onControlFailed as the drone
	 * gave it.
	 */
	private void notifyResult(byte resultCode, OnControlListener listener){
		// The byte code is widened to int, so a reply byte of -1 reaches onControlFailed as -1.
		if(resultCode == 0){
			listener.onControlSucceed(true);
		}else{
			listener.onControlFailed(resultCode);
		}
	}
	/**
	 * 获取飞行模式
	 * @return 飞行模式
	 */
	public Enum_FlyModel getFlyModel(){
		// Reads the global value set elsewhere; no request is sent.
		return GlobalVariable.sCurrentFlyModel;
	}

    /**
     * 设置相机模式
     */
    public void setCameraMode(CameraMode mode, OnControlListener listener) {
        // PICTURE sends true and any other mode sends false.
        boolean model = mode == CameraMode.PICTURE;
        communication.switchCameraRecordModel(model, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame4) {
                // The global camera status changes only on success, so a failed switch leaves the
                // old status in place.
                if (resultCode == 0) {
                    if (mode == CameraMode.PICTURE) {
                        GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
                    } else {
                        GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
                    }
                    listener.onControlSucceed(resultCode);
                } else {
                    listener.onControlFailed(resultCode);
                }
            }
        });
    }

	/**
	 * 获取当前相机模式
	 * @param listener -
	 */
	public void getCameraMode(OnControlListener<CameraMode> listener) {
		communication.getCameraArgs(new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                CameraMode recordModel;
                // Byte 11 is read, so at least 12 bytes are needed; an 11-byte frame fails and may
                // report resultCode 0, since only the code is passed.
                if (resultCode != 0 || frame == null || frame.frameContent == null || frame.frameContent.length <= 11) {
                    listener.onControlFailed(resultCode);
                    return;
                }
                // 0 means picture mode and any other value means video mode.
                if (frame.frameContent[11] == 0) {
                    recordModel = CameraMode.PICTURE;
                    GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
                } else {
                    recordModel = CameraMode.VIDEO;
                    GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
                }
                listener.onControlSucceed(recordModel);
            }
        });
      }

	/**
	 * 拍照
	 * @param listener callback for control result.
	 */
	public void takePicture(OnControlListener listener) {
		// Any non-idle state is rejected with -1, and the stored listener is left unchanged.
		if(state != STATE_IDLE){
			listener.onControlFailed(-1);
			return;
		}else{
			state = STATE_TAKING_PICTURE;
			this.listener = listener;
			// When the stream is already open the preview request is skipped and capture continues
			// at once on the caller's thread.
			if(GlobalVariable.isOpenVideoStream){
				continueCapture();
			}else{
				beginPreCamera();
			}
		}
	}

	/**
	 * 录制视频
	 * @param listener callback for control result.
	 */
	public void takeVideo(OnControlListener listener) {
		// A second takeVideo while recording does nothing and calls no callback.
		switch ( state){
			case STATE_IDLE:
				state = STATE_TAKING_VIDEO;
				this.listener = listener;
				if(GlobalVariable.isOpenVideoStream){
					continueCapture();
				}else{
					beginPreCamera();
				}
				break;
			case STATE_TAKING_PICTURE:
				if(listener != null){
					listener.onControlFailed(ErrorCode.TAKING_PICTURE);
				}
				break;
			case STATE_TAKING_VIDEO:
				break;
			default:
				break;
		}
	}

	/**
	 * 录像的状态回调
	 * @param recordListener -
	 */
	public void setOnRecordListener(OnRecordListener recordListener) {
		// The listener-registration methods below only forward to the shared RecordPhotoManager.
		recordManager.addRecordListener(recordListener);
	}
	/**
	 * 录像的状态回调 移除
	 * @param recordListener -
	 */
	public  void removeRecordListener(OnRecordListener recordListener) {
		recordManager.removeRecordListener(recordListener);
	}
	/**
	 * 拍照成功的回调
	 * @param takePictureListener -
	 */
    public void setOnTakePictureListener(OnTakePictureListener takePictureListener) {
        recordManager.addTakePictureListener(takePictureListener);
    }

	/**
	 * 拍照成功的回调 移除
	 * @param takePictureListener -
	 */
	public void removeTakePictureListener(OnTakePictureListener takePictureListener) {
		recordManager.removeTakePictureListener(takePictureListener);
    }

	/**
	 * 一键起飞
	 * @param listener -
	 */
	public void oneKeyFly(OnControlListener listener) {
        // Each flight command sends one request and reports through the listener it was given,
        // without touching state or the stored listener.
        communication.oneKeyFly(new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                notifyResult(resultCode, listener);
            }
        });
    }

	/**
	 * 一键降落
	 * @param listener -
	 */
	public void oneKeyLand(OnControlListener listener) {
        communication.verticalLanding(new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                notifyResult(resultCode, listener);
            }
        });
    }

	/**
	 * 一键返航
	 * @param listener -
	 */
	public void oneKeyBack(OnControlListener listener) {
        communication.oneKeyBack(new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                notifyResult(resultCode, listener);
            }
        });
    }

	/**
     * 取消返航
     * @param listener -
     */
    public void cancelBack(OnControlListener listener) {
        communication.breakBackModel((byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                notifyResult(resultCode, listener);
            }
        });
    }

	/**
	 * 取消低电量返航
	 * @param listener -
	 */
	public void cancelLowPowerBack(OnControlListener listener) {
		communication.lowBatteryBack(false, new SocketCallBack3() {
			@Override
			public void callBack(byte resultCode, GduFrame3 frame) {
				notifyResult(resultCode, listener);
			}
		});
	}

	/**
	 * 立即低电量返航
	 * @param listener -
	 */
	public void immediatelyLowPowerBack(OnControlListener listener) {
		communication.lowBatteryBack(true, new SocketCallBack3() {
			@Override
			public void callBack(byte resultCode, GduFrame3 frame) {
				notifyResult(resultCode, listener);
			}
		});
	}

	/**
	 * 一键锁桨
	 */
	public void oneKeyLock() {
		// No listener is taken and the reply is ignored, so the caller cannot learn whether the
		// lock succeeded.
		communication.oneKeyLockDrone(new SocketCallBack3() {
			@Override
			public void callBack(byte resultCode, GduFrame3 frame) {
			}
		});
	}

	/**
     * 停止录像
     */
    public void stopVideo() {
		// Idle is set before the request and whatever the reply, so a failed stop still allows a
		// new capture.
		state = STATE_IDLE;
        communication.recordVideo((byte) 1, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {

            }
        });
    }

	/**
	 * Moves the gimbal's up/down stick (centre 128, left/right at its centre) up by speed (1..127)
	 * until fixedHolder; downHolder moves it down the same way.
	 */
	public void riseHolder(byte speed){
		// The sum is narrowed to a byte: speed 20 gives 148, sent as bit pattern 0x94, and speed
		// 127 gives 255 (0xFF); a negative speed reverses the direction.
		communication.beginControlHolder((byte) 0, (byte) 128, (byte) (128 + speed));
	}

	public void downHolder(byte speed){
		// Speed 20 gives 108 and speed 127 gives 1, below the centre of 128.
		communication.beginControlHolder((byte) 0, (byte) 128, (byte) (128 - speed));
	}

	/**
	 * 设置云台角度
	 * @param pitchAngle The gimbal pitch angle, in degrees.
	 * @param listener The callback for control result.
	 */
	public void setGimbalPitchAngle(int pitchAngle, OnControlListener listener) {
		// The int is narrowed to a byte, so values outside -128..127 wrap; for example 200 is sent
		// as -56.
		communication.setGimbalPitchAngle((byte) pitchAngle, (resultCode, frame) -> notifyResult(resultCode, listener));
	}
	public void fixedHolder() {
		// Ends the movement started by riseHolder or downHolder.
		communication.stopControlHolder();
	}

    public void backHolderToCenter(OnControlListener listener) {
        // Sends 0 and 0 as the two angles to return the gimbal to centre.
        communication.setHolderAngle((short) 0, (short) 0, (resultCode, frame) -> notifyResult(resultCode, listener));
    }

	/**
	 * 设置云台拨轮速度
	 * @param step The thumb wheel speed.
	 * @param listener The callback for control result.
	 */
	public void setThumbWheelSpeed(final byte step, final OnControlListener listener) {
		communication.setThumbWheelSpeed(step,new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                // Unlike notifyResult, this also fails when the code is 0 but the frame is null;
                // success passes the byte code as the payload.
                if (resultCode == 0 && frame != null) {
                    listener.onControlSucceed(resultCode);
                } else {
                    listener.onControlFailed(resultCode);
                }
            }
        });
	}

	/**
	 * 摄像头校准
	 * @param listener The callback for control result.
	 */
	public void calibrationRcHolderControler(OnControlListener listener) {
		communication.calibrateHolder((resultCode, frame) -> notifyResult(resultCode, listener));
	}

    /**
     * 打开和关闭避障算法
     * @param fpvEnable 是否打开
     * @param listener The callback for control result.
     */
    public void toggleObstacleALG(final boolean fpvEnable, SwitchType type, final OnControlListener listener) {
        communication.obstacleALG(fpvEnable,type, new SocketCallBack3() {
            @Override
            public void callBack(byte resultCode, GduFrame3 frame) {
                // A null frame fails with -1 whatever the code.
                if (frame == null) {
                    listener.onControlFailed(-1);
                    return;
                }
                boolean result =false;
                // Codes 0 to 5 all count as success; any other code is replaced by -1.
                switch (resultCode) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        result= true;
                        break;
                }
                if(result){
                    // Reports the requested fpvEnable value, not a state read back from the drone.
                    listener.onControlSucceed(fpvEnable);
                }else{

                    listener.onControlFailed(-1);
                }
            }
        });

	}

    /**
     * Asks the shared recordManager to clear its listeners; the capture listener field here is
     * left as it is.
     */
    public void removeListener() {
        if (recordManager != null) {
            recordManager.clearListeners();
        }
    }


    /**
     * Mostly used as a raw type, so the payload depends on the call: Boolean from notifyResult,
     * CameraMode from getCameraMode, a boxed Byte or Integer code, or a String from
     * MSG_SUCCESS_STRING.
     */
    public interface OnControlListener<T> {
		void onControlSucceed(T object);
		void onControlFailed(int errCode);
	}


}
