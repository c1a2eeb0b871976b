/*
 * Shows the drone's decoded video on a TextureView and connects camera events to the caller's
 * listeners. initPreview must run first: it creates the handler, fetches the socket communication
 * and the shared decoder, and registers picture and record listeners with the manager.
 * startPreview loads SPS/PPS data into the decoder for this view's surface and asks the camera to
 * resume its stream. Socket, manager and decoder callbacks only store values and post message
 * codes, and the handler turns them into listener calls on its own thread. The view also reads and
 * writes GlobalVariable flags and GduDroneApi.linkReady, which other code shares.
 */
package com.evralix.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Toast;

import com.evralix.CameraStatus;
import com.evralix.api.listener.OnGetH264CallBack;
import com.evralix.api.listener.OnPreviewListener;
import com.evralix.api.listener.OnRecordListener;
import com.evralix.api.listener.OnTakePictureListener;
import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.config.GduConfig;
import com.evralix.drone.GimbalType;
import com.evralix.drone.PlanType;
import com.evralix.gdudecoder.GduMultipleDecoder;
import com.evralix.gdudecoder.OnDecoderListener;
import com.evralix.util.SpsPpsUtils;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.math.Rectangle;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.RectUtil;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2FileApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own SurfaceTextureListener, so surfaceReady follows whether a surface exists for
 * the decoder to draw on.
 */
public final class PreviewTextureView extends TextureView implements TextureView.SurfaceTextureListener {
	/**
	 * These are the message codes posted to the handler, and each case in createHandler turns one
	 * of them into a listener call. msgReserved3 has no case, so it reaches default.
	 */
	private final int msgPreviewReady = 1;
	private final int msgPreviewFailed = 2;
	private final int msgReserved3 = 3;
	private final int msgStartPreviewFailed = 4;
	private final int msgStopPreviewOk = 5;
	private final int msgStopPreviewFailed = 6;
	private final int msgTakePictureOk = 7;
	private final int msgTakePictureFailed = 8;
	private final int msgRecordStart = 9;
	private final int msgRecording = 16;
	private final int msgRecordEnd = 17;
	private final int msgRecordError = 18;
	private final int msgH264Changed = 33;
	private OnPreviewListener previewListener;
	private RecordPhotoManager previewController;
	private OnTakePictureListener pictureListener;
	/**
	 * This listener is registered with the manager and forwards its results to pictureListener
	 * through the handler.
	 */
	private OnTakePictureListener internalPictureListener;
	private OnRecordListener recordListener;
	private OnRecordListener internalRecordListener;
	private OnGetH264CallBack h264Callback;
	private GduCommunication3 communication;
	private GduMultipleDecoder decoder;
	private Handler handler;
	private Context context;
	private int lostCount = 0;
	/**
	 * Written on the callback thread and read on the handler thread when msgRecording is
	 * processed.
	 */
	private short recordingValue;
	/**
	 * When true, the handler saves a 1280x720 frame on each picture success and starts decoder
	 * recording on record start. It is true by default and set through setSaveEnabled.
	 */
	private boolean saveScreenshot;
	/**
	 * onPause sets this so that the next onResume restarts decoding.
	 */
	private boolean needResume;
	private String videoDir;
	private String photoDir;
	private String lastPhotoName;
	private String lastVideoName;
	/**
	 * stopPreview sets this, and only restartPreview reads and clears it.
	 */
	private boolean resumePreviewPending;
	/**
	 * Stays false until startPreview runs; before that, onResume only resumes the decoder.
	 */
	private boolean previewRequested;
	private boolean surfaceReady;
	/**
	 * True only between beginRecording and endRecording, and it decides which stop path
	 * endRecording takes.
	 */
	private boolean isRecording;
	private boolean previewPaused;
	private boolean pendingFlag;
	private RectUtil rectUtil;

	/**
	 * -1 means no heartbeat index has been seen yet; the first onH264Got adopts it without
	 * reconfiguring.
	 */
	private int currentPpsSpsIndex = -1;

	public PreviewTextureView(Context context) {
		this(context, null);
	}

	public PreviewTextureView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The handler, decoder and manager stay null until initPreview, so only the directory and save
	 * settings are ready after construction.
	 */
	public PreviewTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		saveScreenshot = true;
		setSurfaceTextureListener(this);
		videoDir = GduConfig.BaseDirectory + "SDKVIDEO";
		photoDir = GduConfig.BaseDirectory + "SDKPHOTO";
	}

	/**
	 * The listeners post through handler, so this must run after createHandler, which is the order
	 * initPreview uses.
	 */
	private void registerListeners() {
		previewController = RecordPhotoManager.getInstance();
		internalPictureListener = new OnTakePictureListener() {
			public String getPictureName() {
				return null;
			}

			@SuppressWarnings("unused")
			@Override
			public void onTakePictureSucceed(String picFileName) {
				// Camera status returns to the picture-ready state on both success and failure.
				GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
				Message msg = new Message();
				msg.what = msgTakePictureOk;
				// The name is stored before the send so the handler can read it when it processes
				// msgTakePictureOk.
				lastPhotoName = picFileName;
				handler.sendMessage(msg);
			}

			@SuppressWarnings("unused")
			@Override
			public void onTakePictureFailed(int errCode) {
				GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
				Message msg = new Message();
				msg.what = msgTakePictureFailed;
				msg.arg1 = errCode;
				handler.sendMessage(msg);
			}
		};
		previewController.addTakePictureListener(internalPictureListener);
		internalRecordListener = new OnRecordListener() {
			@SuppressWarnings("unused")
			@Override
			public void onRecordStart(String videoName) {
				// Status is IS_VIDEOING from the start of a recording until end or error sets
				// PREPARE_VIDEO.
				GlobalVariable.sCameraStatus = CameraStatus.IS_VIDEOING;
				lastVideoName = videoName;
				Message msg = new Message();
				msg.what = msgRecordStart;
				handler.sendMessage(msg);
			}

			@SuppressWarnings("unused")
			@Override
			public void onRecording(short seconds) {
				Message msg = new Message();
				msg.what = msgRecording;
				recordingValue = seconds;
				handler.sendMessage(msg);
			}

			@SuppressWarnings("unused")
			@Override
			public void onRecordEnd(String videoName) {
				GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
				Message msg = new Message();
				msg.what = msgRecordEnd;
				handler.sendMessage(msg);
			}

			@SuppressWarnings("unused")
			@Override
			public void onRecordError(int errCode) {
				GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
				Message msg = new Message();
				msg.what = msgRecordError;
				msg.arg1 = errCode;
				handler.sendMessage(msg);
			}
		};
		previewController.addRecordListener(internalRecordListener);
	}

	private void createHandler() {
		// A Handler built with no arguments binds to the Looper of the thread that calls
		// initPreview, so every listener call below runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case msgPreviewReady:
					// Success is reported only while a surface exists; otherwise the listener gets
					// -100.
					if (!surfaceReady && previewListener != null) {
						previewListener.onStartPreviewFailed(-100);
					} else {
						if (previewListener != null)
							previewListener.onStartPreviewSucceed();
					}
					break;
				case msgPreviewFailed:
					// Clearing linkReady here means that release will not send another stop
					// request.
					GduDroneApi.getInstance().linkReady = false;
					if (previewListener != null)
						previewListener.onStartPreviewFailed(ErrorCode.CAMERA_OPEN_ERROR);
					break;
				case msgStartPreviewFailed:
					GduDroneApi.getInstance().linkReady = false;
					if (previewListener != null)
						previewListener.onStartPreviewFailed(ErrorCode.PPS_SPS_ERROR);
					break;
				case msgStopPreviewOk:
					GduDroneApi.getInstance().linkReady = false;
					if (previewListener != null)
						previewListener.onStopPreviewSucceed();
					break;
				case msgStopPreviewFailed:
					if (previewListener != null)
						previewListener.onStopPreviewFailed(ErrorCode.CAMERA_STOP_ERROR);
					break;
				case msgTakePictureOk:
					// The name from the user's getPictureName wins when it is non-empty; otherwise
					// the manager's name is used. For example, if the manager reports IMG1 and
					// getPictureName returns null, the file is photoDir/IMG1.jpg and the listener
					// receives IMG1.jpg.
					String picFileName = lastPhotoName;
					if (pictureListener != null) {
						picFileName = pictureListener.getPictureName();
					}
					if (TextUtils.isEmpty(picFileName)) {
						picFileName = lastPhotoName;
					}
					if (saveScreenshot) {
						// getBitmap returns null when no surface is available, and saveBitmapAsync
						// then writes nothing.
						Bitmap pic = PreviewTextureView.this.getBitmap(1280, 720);
						String picPath = photoDir + File.separator + picFileName + ".jpg";
						saveBitmap(pic, picPath);
					}
					if (pictureListener != null)
						pictureListener.onTakePictureSucceed(picFileName + ".jpg");
					break;
				case msgTakePictureFailed:
					if (pictureListener != null) {
						pictureListener.onTakePictureFailed(msg.arg1);
					}
					break;
				case msgH264Changed:
					// Reconfiguring runs on the handler thread, and onH264Got has already updated
					// the index. A value of -1 survives the byte cast and is ignored by
					// updateDecoderConfig.
					updateDecoderConfig((byte) currentPpsSpsIndex);
					break;
				case msgRecordStart:
					if (decoder != null && saveScreenshot) {
						// Decoder recording starts only when saving is enabled, but the listener
						// hears about the start either way, with .mp4 appended.
						decoder.startVideo(videoDir, lastVideoName + ".mp4");
					}
					if (recordListener != null)
						recordListener.onRecordStart(lastVideoName + ".mp4");
					break;
				case msgRecording:
					if (recordListener != null)
						recordListener.onRecording(recordingValue);
					break;
				case msgRecordEnd:
					// The decoder's recording stops before the listener is told, and the name is
					// the one stored at record start.
					if (decoder != null) {
						decoder.stopVideo();
					}
					if (recordListener != null)
						recordListener.onRecordEnd(lastVideoName + ".mp4");
					break;
				case msgRecordError:
					if (recordListener != null)
						recordListener.onRecordError(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化解码器并开始解码
	 */
	private synchronized void startDecoding() {
		// When not connected it returns without touching linkReady or the decoder.
		if (!isConnected()) {
			RonLog.LogE("initSurfaceView2 err==> no connect");
			return;
		}
		
		RonLog2FileApi.getSingle().saveData("initSurfaceView2:");
		RonLog.LogD("initSurfaceView2:");

		int ppsspsIndex;
		// The index is 103 for MGP12 with ByrT_6k and 2 otherwise. SpsPpsUtils uses it to pick the
		// parameter sets, width and height.
		if (GlobalVariable.planType == PlanType.MGP12 && GlobalVariable.gimbalType == GimbalType.ByrT_6k) {
			ppsspsIndex = 103;
		} else {
			ppsspsIndex=2;
		}
		if (ppsspsIndex < 0) {
			return;
		}
		// linkReady is set before the surface and decoder checks, so it stays true even if one of
		// the returns below is taken.
		GduDroneApi.getInstance().linkReady = true;
		SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
		List<byte[]> bytes = spsPpsUtils.getSpsAndPPS((byte) ppsspsIndex);
		SurfaceTexture st = getSurfaceTexture();

		if (st == null) {
			return;
		}
		// Each call wraps the current SurfaceTexture in a new Surface.
		Surface surface = new Surface(st);

		if (decoder == null) {
			return;
		}

		// Two entries use the overload with two parameter sets; any other count reads three
		// entries, so the list must hold at least two.
		if (bytes.size() == 2) {
			decoder.initSurfaceView(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex),
					bytes.get(0), bytes.get(1), surface);
		} else {
			decoder.initSurfaceView(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex),
					bytes.get(0), bytes.get(1), bytes.get(2), surface);
		}

		// The decoder is initialised before it begins, and both calls follow the surface setup.
		decoder.init();
		decoder.begin();
	}

	@Deprecated
	private void restartPreview() {
		if (!surfaceReady && previewListener != null) {
			previewListener.onStartPreviewFailed(-100);
		} else {
			if (resumePreviewPending) {
				resumePreviewPending = false;
				if (previewListener != null) {
					previewListener.onStartPreviewSucceed();
				}
				return;
			}
			int ppsspsIndex = GlobalVariable.ppsspsIndex;
			GduDroneApi.getInstance().linkReady = true;
			SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
			List<byte[]> bytes = spsPpsUtils.getSpsAndPPS((byte) ppsspsIndex);
			Surface surface = new Surface(getSurfaceTexture());
			decoder.initSurfaceView(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex),
					bytes.get(0), bytes.get(1), surface);
			if (previewListener != null) {
				previewListener.onStartPreviewSucceed();
			}
		}
	}

	/**
	 * Posting to the handler makes the Toast appear on the handler's thread whichever thread calls
	 * this.
	 */
	private void showToast(final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * It passes false, where stopPreview passes true. A reply of type 0 with a frame sets
	 * isOpenVideoStream and posts msgPreviewReady; any other reply posts msgPreviewFailed.
	 */
	private void resumePreCamera() {
		communication.beginOrPausePreCamera(false, new SocketCallBack3() {
			@Override
			public void callBack(byte type, GduFrame3 data) {
				Message msg = new Message();
				msg.what = msgPreviewFailed;
				if (type == 0 && data != null) {
					GlobalVariable.isOpenVideoStream = true;
					msg.what = msgPreviewReady;
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void saveBitmapAsync(final Bitmap bitmap, final String fileName, Rectangle rect) {
		if (bitmap == null) {
			return;
		}
		// Each call starts its own thread, creates missing parent directories and the file, and
		// writes a JPEG at quality 100. An IOException is only printed.
		Thread t = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					final File file = new File(fileName);
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					FileOutputStream out = new FileOutputStream(file);
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
					} finally {
						// The finally block closes the stream even if compress or flush throws.
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}

	private void saveBitmap(final Bitmap bitmap, String fileName) {
		saveBitmapAsync(bitmap, fileName, null);
	}

	/**
	 * The rectangles are drawn in green, 6-pixel outlines straight onto bm, and the same bitmap is
	 * returned, so bm must be mutable for Canvas to accept it.
	 */
	private Bitmap drawRects(Bitmap bm, List<Rectangle> rects) {
		if (rectUtil == null) {
			rectUtil = new RectUtil();
		}
		Canvas canvas = new Canvas(bm);
		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		/* 空心 */
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6.0f);
		for (Rectangle rect : rects) {
			// RectUtil maps each video rectangle with 720, 1280 and 3 as its size arguments. The
			// four returned values feed drawRect as left, top, right and bottom.
			List<Short> points = rectUtil.videoPoint2ScreenArgWithHW((int) rect.x, (int) rect.y, (int) rect.width,
					(int) rect.height, 720, 1280, 3);
			canvas.drawRect(points.get(0), points.get(1), points.get(2), points.get(3), paint);
		}
		return bm;
	}

	/**
	 * handler and communication are assigned before the decoder check. So when no decoder exists,
	 * the listener gets DECODER_NOT_INIT, while previewListener and the manager listeners stay
	 * unset.
	 */
	public void initPreview(OnPreviewListener listener) {
		createHandler();
		communication = GduSocketManager.getInstance().getCommunication();
		decoder = GduDroneApi.getInstance().getMultipleDecoder();
		if (decoder == null) {
			if (listener != null) {
				listener.onStartPreviewFailed(ErrorCode.DECODER_NOT_INIT);
			}
			return;
		} else {
			// decoderListener is a field initialiser, so it is already non-null when this runs.
			decoder.setOnDecoderListener(decoderListener);
		}
		this.previewListener = listener;
		registerListeners();
	}

	public void setPhotoDir(String dir) {
		photoDir = dir;
	}

	public void setVideoDir(String dir) {
		videoDir = dir;
	}

	public void setRecordListener(OnRecordListener listener) {
		recordListener = listener;
	}

	public void removeRecordListener(OnRecordListener listener) {
		// This removes the internal listener, which stops manager record events reaching this
		// view; recordListener itself stays set.
		if (previewController != null && internalRecordListener != null) {
			previewController.removeRecordListener(internalRecordListener);
		}
	}

	public void setPictureListener(OnTakePictureListener listener) {
		pictureListener = listener;
	}

	public void removePictureListener(OnTakePictureListener listener) {
		if (previewController != null && internalPictureListener != null) {
			previewController.removeTakePictureListener(internalPictureListener);
		}
	}

	public void setH264Callback(OnGetH264CallBack callback) {
		h264Callback = callback;
	}

	/**
	 * The decoder calls this for each H.264 chunk. For example, with the current index 2 and a
	 * heartbeat of 103, the current index becomes 103 and msgH264Changed is posted once; later
	 * calls with 103 post nothing.
	 */
	private OnDecoderListener decoderListener = new OnDecoderListener() {
		@Override
		public void onH264Got(byte[] data, int length) {
			if (h264Callback != null) {
				h264Callback.onGetH264(data, length);
			}
			/* 如果从心跳包获取到的ppsspsIndex与当前不一样,需要重新配置解码器 */
			int index = GlobalVariable.heartPpsSps;
			if (currentPpsSpsIndex == -1) {
				currentPpsSpsIndex = index;
			}
			if ((currentPpsSpsIndex != index) && handler != null) {
				currentPpsSpsIndex = index;
				handler.obtainMessage(msgH264Changed).sendToTarget();
			}
		}

		@Override
		public void onSpsPpsGot(byte[] sps, byte[] pps) {
			if (h264Callback != null) {
				h264Callback.onGetSpsPps(sps, pps);
			}
		}
	};

	/**
	 * 是否已连接
	 * @return
	 */
	public boolean isConnected() {
		if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
			return true;
		} else {
			return false;
		}
	}

	public void updateDecoderConfig(byte newConfigIndex) {
		// For example, index 1 becomes 101 when protocalVersion is above 0. The result is stored
		// globally and needs three entries from getSpsAndPPS and a non-null decoder.
		if (newConfigIndex == -1) {
			return;
		}
		if (newConfigIndex == 1 && GlobalVariable.protocalVersion > 0) {
			newConfigIndex = 101;
		}
		GlobalVariable.ppsspsIndex = newConfigIndex;
		RonLog.LogE("重新配置解码器:" + newConfigIndex);
		com.evralix.util.SpsPpsUtils spsPpsUtils = new com.evralix.util.SpsPpsUtils();
		List<byte[]> bytes = spsPpsUtils.getSpsAndPPS(newConfigIndex);
		decoder.changeDecoderConfig(spsPpsUtils.getVideoW(newConfigIndex), spsPpsUtils.getVideoH(newConfigIndex),
				bytes.get(0), bytes.get(1), bytes.get(2));
	}

	public void onSurfaceHook() {
	}

	public void onSizeHook() {

	}

	public void onVisibilityHook() {
	}

	public void onDetachedHook() {

	}

	public void startPreview() {
		// previewRequested is set even when not connected, so a later onResume can still restart
		// decoding. startDecoding and the resume request run only when connected, otherwise the
		// listener gets DRONE_NOT_CONNECT.
		previewRequested = true;
		GlobalVariable.stopPreViewByUser = false;
		if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
			startDecoding();
			resumePreCamera();
		} else {
			if (previewListener != null)
				previewListener.onStartPreviewFailed(ErrorCode.DRONE_NOT_CONNECT);
		}
	}

	/**
	 * 停止预览
	 */
	public void stopPreview() {
		// This flag makes the next restartPreview skip reconfiguration.
		resumePreviewPending = true;
		GlobalVariable.stopPreViewByUser = true;
		// A reply of type 0 with a frame clears isOpenVideoStream and posts msgStopPreviewOk; any
		// other reply posts msgStopPreviewFailed.
		communication.beginOrPausePreCamera(true, new SocketCallBack3() {
			@Override
			public void callBack(byte type, GduFrame3 data) {
				Message msg = new Message();
				msg.what = msgStopPreviewFailed;
				if (type == 0 && data != null) {
					GlobalVariable.isOpenVideoStream = false;
					msg.what = msgStopPreviewOk;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 请在{@link #initPreview(OnPreviewListener)}之后使用
	 */
	public void onResume() {
		setVisibility(View.VISIBLE);
		// The decoder resumes on every call, even before startPreview.
		if (decoder != null) {
			decoder.onResume();
		}
		if (!previewRequested) {
			return;
		}
		if (needResume) {
			if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
				// Decoding restarts after 500 ms, and only if the link is connected at resume
				// time; needResume is cleared either way.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startDecoding();
					}
				}, 500);
			}
			needResume = false;
		}
		GlobalVariable.stopPreViewByUser = false;
	}

	public void onPause() {
		// onResume reads this flag only after startPreview has set previewRequested.
		needResume = true;
		previewPaused = false;
		if (decoder != null) {
			decoder.onPause();
		}
		GlobalVariable.stopPreViewByUser = true;
	}

	/**
	 * 获取丢包数
	 *
	 * @return
	 */
	public int getLostPacketCount() {
		if (decoder != null) {
			// -1 is returned when no decoder exists, which sets it apart from a real count.
			return decoder.getLostPacent();
		}
		return -1;
	}

	public void release() {
		// The stop request goes out only while linkReady is true. Its reply still arrives later
		// through the handler, after the listeners below have been removed.
		if (GduDroneApi.getInstance().linkReady) {
			stopPreview();
		}
		GlobalVariable.isOpenVideoStream = false;
		GduDroneApi.getInstance().linkReady = false;
		if (previewController != null) {
			if (internalPictureListener != null) {
				previewController.removeTakePictureListener(internalPictureListener);
			}
			if (internalRecordListener != null) {
				previewController.removeRecordListener(internalRecordListener);
			}
		}
	}

	@Deprecated
	public void startRecording(String dir, String videoName) {
		if (decoder != null) {
			decoder.startVideo(dir, videoName);
		}
	}

	@Deprecated
	public void stopRecording() {
		if (decoder != null) {
			decoder.stopVideo();
		}
	}

	/**
	 * The current frame is saved to fileName as a full path, and no listener is called.
	 */
	public void takePicture(String fileName) {
		Bitmap pic = PreviewTextureView.this.getBitmap(1280, 720);
		saveBitmap(pic, fileName);
	}

	public void takePictureWithRect(String fileName, Rectangle rect) {
		Bitmap pic = PreviewTextureView.this.getBitmap(1280, 720);
		// A null bitmap is checked here because drawRects would otherwise fail on it.
		if (pic == null) {
			return;
		}
		List<Rectangle> rects = new ArrayList<Rectangle>();
		rects.add(rect);
		drawRects(pic, rects);
		saveBitmap(pic, fileName);
	}

	/**
	 * 设置保存或不保存截图
	 * @param switch1
	 */
	public void setSaveEnabled(boolean switch1) {
		saveScreenshot = switch1;
	}

	public void pauseCamera() {
		// These four methods forward directly to the manager, which stays null until initPreview
		// registers listeners.
		previewController.startPreview();
	}

	public void setCameraSize(int width, int height) {
		previewController.startTimedPhoto(width, height);
	}

	public void stopCamera() {
		previewController.stopTimedPhoto();
	}

	public void setCameraMode(int mode) {
		previewController.onIdle(mode);
	}

	/**
	 * @param path 图片保存路径
	 */
	public void savePhoto(String path) {
		Bitmap pic = PreviewTextureView.this.getBitmap(1280, 720);
		saveBitmap(pic, path);
		// The name after the last '/' is reported; for example, /a/b/p.jpg gives p.jpg. The
		// listener hears before the background write finishes.
		String fileName = path.substring(path.lastIndexOf("/") + 1);
		if (pictureListener != null) {
			pictureListener.onTakePictureSucceed(fileName);
		}
	}

	public void beginRecording(String dir, String name) {
		// The decoder records directly, and recordListener is called on the caller's thread, so it
		// must be set beforehand. The name is used as given, with no .mp4 appended.
		decoder.startVideo(dir, name);
		lastVideoName = name;
		recordListener.onRecordStart(name);
		isRecording = true;
	}

	public void endRecording() {
		// After beginRecording, this ends the decoder's recording and notifies the listener.
		// Otherwise it asks the manager to stop recording.
		if (isRecording) {
			// This ends the decoder's recording and reports the stored name unchanged.
			decoder.stopVideo();
			recordListener.onRecordEnd(lastVideoName);
			isRecording = false;
		} else {
			// Recordings started through the manager end here, and the manager then reports the
			// end through internalRecordListener.
			previewController.sendRecordStop();
		}
	}

	public void resumeCamera() {
		previewController.startRecord();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		RonLog.LogE("test onSurfaceTextureAvailable ");
		RonLog2FileApi.getSingle().saveData("test onSurfaceTextureAvailable");
		// The handler checks this flag before reporting that preview started.
		surfaceReady = true;
	}

	@SuppressWarnings("unused")
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		RonLog.LogE("test onSurfaceTextureSizeChanged:" + width);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		RonLog.LogE("test onSurfaceTextureDestroyed ");
		RonLog2FileApi.getSingle().saveData("test onSurfaceTextureDestroyed");
		// The decoder stops when the surface goes away. Returning false tells the framework that
		// this code, not the framework, releases the SurfaceTexture.
		surfaceReady = false;
		if (decoder != null) {
			decoder.stopDecoder();
		}
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
