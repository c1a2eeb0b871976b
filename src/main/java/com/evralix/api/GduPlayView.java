/*
 * Shows drone video decoded by the shared GduMultipleDecoder on this TextureView, and turns camera
 * capture results into calls on listeners the app sets. init must run first: it fetches the
 * decoder and link from GduDroneApi, attaches decoderListener, and registers forwarding listeners
 * with the RecordPhotoManager singleton. startPreview configures the decoder from an SPS/PPS table
 * and asks the link to start the stream. Stream replies and capture callbacks only post message
 * codes, with data left in fields, to handler; its switch then notifies listeners, saves frame
 * copies and starts or stops decoder recording. GlobalVariable flags and GduDroneApi.linkReady are
 * shared state written along these paths.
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
 * 视频解码显示控件，可接收云台视频流并解码显示{@link GduMultipleDecoder}<br>
 * 还可截图、摄像以及录制视频<br>
 * 此控件是TextureView， 在Activity的生命周期结束时注意调用{@link #onDestroy()}<br>
 */

public final class GduPlayView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * Shared decoder from GduDroneApi, null until init and still null if the API has none;
     * reSetDecoderConfig, takeLocalVideo and stopVideo use it without a null check, so they need
     * init to have found one.
     */
    private GduMultipleDecoder decoder;
    private Context context;

    private GduDroneApi droneApi;

    private GduCommunication3 communication;

    /**
     * Built by createHandler in init; every forwarding listener and stream reply calls
     * handler.sendMessage directly, so init must run before any preview or capture request.
     */
    private Handler handler;
    /**
     * Message codes dispatched by the switch in createHandler; they only need to stay distinct
     * from each other.
     */
    private final int msgPreviewStarted = 1;
    private final int msgSocketPreviewFailed = 2;
    private final int msgUnusedThree = 3;
    private final int msgPreviewFailed = 4;
    private final int msgPreviewStopped = 5;
    private final int msgPreviewStopFailed = 6;
    private final int msgPictureTaken = 7;
    private final int msgPictureFailed = 8;
    private final int msgRecordStarted = 9;
    private final int msgRecording = 16;
    private final int msgRecordEnded = 17;
    private final int msgRecordError = 18;
    private final int msgResetDecoder = 33;

    /**
     * Last PPS/SPS index seen by decoderListener, -1 until the first frame; e.g. the first frame
     * with heartPpsSps 2 stores 2, and a later frame with 5 stores 5 and posts msgResetDecoder.
     */
    private int lastPpsSpsIndex = -1;
    private int unusedCounter = 0;

    private OnPreviewListener previewListener;
    /**
     * Tracked by the surface texture callbacks; when a start-stream reply arrives while this is
     * false, the preview listener gets -100 instead of success.
     */
    private boolean surfaceAvailable;
    /**
     * True by default; while true, a taken picture also saves a 1280x720 JPEG under picDirectory
     * and a started record also records through the decoder into videoFolder.
     */
    private boolean saveCopies;
    private boolean unusedFlag;

    /**
     * RecordPhotoManager singleton, set in registerCaptureListeners; the takePicture, takeVideo
     * and stopPicture calls use it, so they need init to have succeeded.
     */
    private RecordPhotoManager captureController;
    private OnTakePictureListener pictureListener;
    private OnRecordListener recordListener;

    /**
     * This view's own listeners held by captureController; they forward into pictureListener and
     * recordListener and are kept so onDestroy and the remove methods can unregister them.
     */
    private OnTakePictureListener pictureCallbackListener;
    private OnRecordListener recordCallbackListener;

    private String videoFolder;
    private String picDirectory;
    /**
     * Set by startPreview and not cleared here; onResume skips reinitialising the surface until a
     * preview has been requested.
     */
    private boolean previewRequested;
    private boolean resumeSkipped;
    /**
     * Set by onPause and cleared by the next onResume, so the surface is reinitialised once per
     * pause.
     */
    private boolean resumePending;
    /**
     * Set by stopPreview when a stop is requested.
     */
    private boolean previewStopping;
    private OnGetH264CallBack h264Callback;
    private RectUtil rectUtil;

    /**
     * Values handed from controller callbacks to the handler, since the messages carry only a code
     * and arg1; the handler reads whatever value is stored when it runs.
     */
    private String lastVideoName;
    private short lastRecordedSize;
    private String lastPictureName;
    /**
     * True while a recording started by takeLocalVideo runs; stopVideo uses it to pick the decoder
     * path over the controller path.
     */
    private boolean externalRecording;

    public GduPlayView(Context context) {
        this(context, null);
    }

    public GduPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers itself as its own surface texture listener so surfaceAvailable follows the
     * texture; the default folders are GduConfig.BaseDirectory with "SDKVIDEO" or "SDKPHOTO"
     * appended and no separator added.
     */
    public GduPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        saveCopies = true;
        setSurfaceTextureListener(this);
        videoFolder = GduConfig.BaseDirectory + "SDKVIDEO";
        picDirectory = GduConfig.BaseDirectory + "SDKPHOTO";
    }

    /**
     * Each forwarding callback sets GlobalVariable.sCameraStatus at once on the caller's thread,
     * stores any name or size in a field, then posts a code so listener calls happen on the
     * handler; called from init only after createHandler.
     */
    private void registerCaptureListeners() {
        captureController = RecordPhotoManager.getInstance();

        pictureCallbackListener = new OnTakePictureListener() {
            @Override
            public void onTakePictureSucceed(String picName) {
                GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
                Message message = new Message();
                message.what = msgPictureTaken;
                // Stored before the send so the handler's msgPictureTaken case finds this name.
                lastPictureName = picName;
                handler.sendMessage(message);
            }

            @Override
            public void onTakePictureFailed(int error) {
                GlobalVariable.sCameraStatus = CameraStatus.PREPARE_TAKE_PICTURE;
                Message message = new Message();
                message.what = msgPictureFailed;
                message.arg1 = error;
                handler.sendMessage(message);
            }

            @Override
            public String getPictureName() {
                return null;
            }
        };
        captureController.addTakePictureListener(pictureCallbackListener);

        recordCallbackListener = new OnRecordListener() {
            @Override
            public void onRecordStart(String videoName) {
                GlobalVariable.sCameraStatus = CameraStatus.IS_VIDEOING;
                lastVideoName = videoName;

                Message message = new Message();
                message.what = msgRecordStarted;
                handler.sendMessage(message);
            }

            @Override
            public void onRecording(short size) {
                Message message = new Message();
                message.what = msgRecording;
                // The size goes through a field, so if several onRecording calls arrive before the
                // handler runs, each message reports the latest stored size.
                lastRecordedSize = size;
                handler.sendMessage(message);
            }

            @Override
            public void onRecordEnd(String path) {
                GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
                Message message = new Message();
                message.what = msgRecordEnded;
                handler.sendMessage(message);
            }

            @Override
            public void onRecordError(int error) {
                GlobalVariable.sCameraStatus = CameraStatus.PREPARE_VIDEO;
                Message message = new Message();
                message.what = msgRecordError;
                message.arg1 = error;
                handler.sendMessage(message);
            }
        };
        captureController.addRecordListener(recordCallbackListener);
    }

    private void createHandler() {
        // The no-argument Handler binds to the Looper of the thread calling init, so that thread
        // needs one and all listener calls below run there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case msgPreviewStarted:
                        // Surface readiness is checked when the reply is handled, not when the
                        // request is sent; with no listener the case falls through to a null check
                        // and does nothing.
                        if (!surfaceAvailable && previewListener != null) {
                            previewListener.onStartPreviewFailed(-100);
                            return;
                        }
                        if (previewListener != null) {
                            previewListener.onStartPreviewSucceed();
                        }
                        break;

                    // Error codes reported to previewListener: CAMERA_OPEN_ERROR when the socket start
                    // fails, PPS_SPS_ERROR when preview fails, CAMERA_STOP_ERROR when the stop fails,
                    // DRONE_NOT_CONNECT when not connected, DECODER_NOT_INIT when the decoder is missing.
                    case msgSocketPreviewFailed:
                        GduDroneApi.getInstance().linkReady = false;
                        if (previewListener != null) {
                            previewListener.onStartPreviewFailed(ErrorCode.CAMERA_OPEN_ERROR);
                        }
                        break;

                    case msgPreviewFailed:
                        GduDroneApi.getInstance().linkReady = false;
                        if (previewListener != null) {
                            previewListener.onStartPreviewFailed(ErrorCode.PPS_SPS_ERROR);
                        }
                        break;

                    case msgPreviewStopped:
                        GduDroneApi.getInstance().linkReady = false;
                        if (previewListener != null) {
                            previewListener.onStopPreviewSucceed();
                        }
                        break;

                    case msgPreviewStopFailed:
                        if (previewListener != null) {
                            previewListener.onStopPreviewFailed(ErrorCode.CAMERA_STOP_ERROR);
                        }
                        break;

                    case msgPictureTaken:
                        // The app listener's getPictureName wins when non-empty, else the
                        // controller's name: controller "p1" with app "" gives "p1"; app "x" saves
                        // picDirectory/x.jpg and reports "x.jpg".
                        String picName = lastPictureName;
                        if (pictureListener != null) {
                            //回调id
                            picName = pictureListener.getPictureName();
                        }
                        if (TextUtils.isEmpty(picName)) {
                            //默认名字
                            picName = lastPictureName;
                        }

                        if (saveCopies) {
                            // TextureView.getBitmap returns null when no texture is available;
                            // saveBitmapAsync then returns without writing, but the listener is
                            // still told of success.
                            Bitmap bitmap = getBitmap(1280, 720);
                            String picPath = picDirectory + File.separator + picName + ".jpg";
                            saveBitmapAsync(bitmap, picPath, null);
                        }
                        if (pictureListener != null) {
                            pictureListener.onTakePictureSucceed(picName + ".jpg");
                        }
                        break;

                    case msgPictureFailed:
                        if (pictureListener != null) {
                            pictureListener.onTakePictureFailed(msg.arg1);
                        }
                        break;

                    case msgRecordStarted:
                        // Decoder recording starts only when copies are on, yet the record
                        // listener is told of the start with ".mp4" added either way.
                        if (decoder != null) {
                            if (saveCopies) {
                                decoder.startVideo(videoFolder, lastVideoName + ".mp4");
                            }
                        }
                        if (recordListener != null) {
                            recordListener.onRecordStart(lastVideoName + ".mp4");
                        }
                        break;

                    case msgRecording:
                        if (recordListener != null) {
                            recordListener.onRecording(lastRecordedSize);
                        }
                        break;

                    case msgRecordEnded:
                        if (decoder != null) {
                            // Decoder recording is stopped whether or not saveCopies started one.
                            decoder.stopVideo();
                        }
                        if (recordListener != null) {
                            recordListener.onRecordEnd(lastVideoName + ".mp4");
                        }
                        break;

                    case msgRecordError:
                        if (recordListener != null) {
                            recordListener.onRecordError(msg.arg1);
                        }
                        break;

                    case msgResetDecoder:
                        // lastPpsSpsIndex already holds the new index when the message is posted,
                        // so it is passed back as a byte.
                        reSetDecoderConfig((byte) lastPpsSpsIndex);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    //初始化解码器
    private synchronized void initSurface() {
        // Needs a live connection; linkReady is set before the texture and decoder checks, so
        // those later early returns leave it true.
        if (!isConneced()) {
            RonLog.LogE("initSurfaceView2 err==> no connect");
            return;
        }

        RonLog2FileApi.getSingle().saveData("initSurfaceView2:");
        RonLog.LogD("initSurfaceView2:");

        // Index 103 for the MGP12 plan with the ByrT_6k gimbal, otherwise 2; it selects the
        // SPS/PPS entries, width and height read from SpsPpsUtils.
        int ppsspsIndex = (GlobalVariable.planType == PlanType.MGP12 && GlobalVariable.gimbalType == GimbalType.ByrT_6k) ? 103 : 2;
        if (ppsspsIndex < 0) {
            return;
        } else {
            GduDroneApi.getInstance().linkReady = true;
        }

        //sps,pps
        SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
        List<byte[]> spsppsList = spsPpsUtils.getSpsAndPPS((byte) ppsspsIndex);
        SurfaceTexture secondSurface = getSurfaceTexture();
        if (secondSurface == null) {
            return;
        }
        // A new Surface wraps the current texture on each call; the decoder renders into it.
        Surface surface = new Surface(secondSurface);

        if (decoder == null) {
            return;
        }
        // Two entries are passed as SPS and PPS; any other size is read as three entries, so such
        // a list must hold at least three.
        if (spsppsList.size() == 2) {
            decoder.initSurfaceView(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex), spsppsList.get(0), spsppsList.get(1), surface);
        } else {
            decoder.initSurfaceView(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex), spsppsList.get(0), spsppsList.get(1), spsppsList.get(2), surface);
        }

        // The decoder is configured with the surface first, then started by init and begin.
        decoder.init();
        decoder.begin();
    }

    @Deprecated
    private void startPreviewInternal() {
        if (!surfaceAvailable && previewListener != null) {
            previewListener.onStartPreviewFailed(-100);
            return;
        }

        if (previewStopping) {
            previewStopping = false;
            if (previewListener != null) {
                previewListener.onStartPreviewSucceed();
            }
            return;
        }

        byte ppsspsIndex = GlobalVariable.ppsspsIndex;
        GduDroneApi.getInstance().linkReady = true;

        //sps,pps
        SpsPpsUtils spsPpsUtils = new SpsPpsUtils();
        List<byte[]> spsppsList = spsPpsUtils.getSpsAndPPS((byte) ppsspsIndex);
        Surface surface = new Surface(getSurfaceTexture());

        decoder.initSurfaceView(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex), spsppsList.get(0), spsppsList.get(1), surface);

        if (previewListener != null) {
            previewListener.onStartPreviewSucceed();
        }
    }

    private void showToast(final String txt) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, txt, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 开启视频流
     */
    private void startStream() {
        // false asks the link to start the stream (stopPreview passes true); only result 0 with a
        // non-null frame counts as success and marks isOpenVideoStream.
        communication.beginOrPausePreCamera(false, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                Message message = new Message();
                message.what = msgSocketPreviewFailed;
                if (result == 0 && frame != null) {
                    GlobalVariable.isOpenVideoStream = true;
                    message.what = msgPreviewStarted;
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Writes on a new thread so the caller is not blocked; parent folders are created as needed,
     * an existing file is truncated by FileOutputStream, the JPEG quality is 100, and an
     * IOException is only printed, so callers learn nothing of a failed write.
     */
    private void saveBitmapAsync(final Bitmap bitmap, final String path, final Rectangle rectangle) {
        if (bitmap == null) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    File picFile = new File(path);
                    if (!picFile.exists()) {
                        File parent = picFile.getParentFile();
                        parent.mkdirs();
                        picFile.createNewFile();
                    }
                    FileOutputStream picOut = new FileOutputStream(picFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, picOut);
                        picOut.flush();
                    } finally {
                        picOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void saveBitmap(Bitmap bitmap, String path) {
        saveBitmapAsync(bitmap, path, null);
    }

    /**
     * Draws green 6-pixel outlines onto the given bitmap in place and returns that same bitmap;
     * rectUtil maps each rectangle's video coordinates to four values used as left, top, right and
     * bottom.
     */
    private Bitmap drawRectangles(Bitmap bitmap, List<Rectangle> list) {
        if (rectUtil == null) {
            rectUtil = new RectUtil();
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        for (Rectangle rectangle : list) {
            List<Short> point = rectUtil.videoPoint2ScreenArgWithHW((int) rectangle.x, (int) rectangle.y, (int) rectangle.width, (int) rectangle.height, 720, 1280,3);
            canvas.drawRect(point.get(0), point.get(1), point.get(2), point.get(3), paint);
        }

        return bitmap;
    }

    /**
     * Order matters: the handler exists before any listener can post, and the decoder listener is
     * attached before capture listeners are registered.
     */
    public void init(OnPreviewListener listener) {
        createHandler();
        // With no decoder it reports DECODER_NOT_INIT and returns before communication,
        // previewListener and the capture listeners are set.
        decoder = (droneApi = GduDroneApi.getInstance()).getMultipleDecoder();
        if (decoder == null) {
            if (listener != null) {
                listener.onStartPreviewFailed(ErrorCode.DECODER_NOT_INIT);
            }
            return;
        }
        decoder.setOnDecoderListener(decoderListener);
        communication = droneApi.getCommunication2();
        previewListener = listener;
        registerCaptureListeners();
    }

    public void setPicPath(String picPath) {
        this.picDirectory = picPath;
    }

    public void setVideoFolderPath(String videoFolder) {
        this.videoFolder = videoFolder;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    /**
     * Unregisters this view's forwarding listener, so controller record events stop reaching the
     * listener set with setOnRecordListener.
     */
    public void removeRecordListener(OnRecordListener removeListener) {
        if (captureController != null && recordCallbackListener != null) {
            captureController.removeRecordListener(recordCallbackListener);
        }
    }

    public void setOnTakePictureListener(OnTakePictureListener listener) {
        this.pictureListener = listener;
    }

    /**
     * Unregisters this view's forwarding listener, so controller picture results stop reaching the
     * listener set with setOnTakePictureListener.
     */
    public void removeTakePictureListener(OnTakePictureListener listener) {
        if (captureController != null && pictureCallbackListener != null) {
            captureController.removeTakePictureListener(pictureCallbackListener);
        }
    }

    /**
     * 将视频帧实时回调
     * @param callBack 返回的视频数据
     */
    public void setOnGetH264Cb(OnGetH264CallBack callBack) {
        h264Callback = callBack;
    }

    /**
     * 从控件中实时回调数据
     */
    private OnDecoderListener decoderListener = new OnDecoderListener() {
        @Override
        public void onH264Got(byte[] bytes, int size) {
            if (h264Callback != null) {
                h264Callback.onGetH264(bytes, size);
            }
            byte ppsspsIndex = GlobalVariable.heartPpsSps;
            if (lastPpsSpsIndex == -1) {
                lastPpsSpsIndex = ppsspsIndex;
            }
            // Without a handler the stored index is left unchanged, so the change is seen again on
            // a later frame once init has run.
            if (lastPpsSpsIndex != ppsspsIndex) {
                if (handler != null) {
                    lastPpsSpsIndex = ppsspsIndex;
                    handler.obtainMessage(msgResetDecoder).sendToTarget();
                }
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
     * 播放
     */
    public void startPreview() {
        previewRequested = true;
        GlobalVariable.stopPreViewByUser = false;
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            // initSurface returns quietly on a missing texture or decoder, but the stream is still
            // requested; the outcome is reported only through the reply message.
            initSurface();
            startStream();
        } else {
            if (previewListener != null) {
                previewListener.onStartPreviewFailed(ErrorCode.DRONE_NOT_CONNECT);
            }
        }
    }

    /**
     * 切换解码器
     *
     * @param ppsspsIndex 解码配置索引，-1 时不处理
     */
    public void reSetDecoderConfig(byte ppsspsIndex) {
        // -1 means no configuration; e.g. index 1 with protocalVersion above 0 becomes 101 and is
        // stored in GlobalVariable.ppsspsIndex before the decoder is reconfigured.
        if (ppsspsIndex == -1) {
            return;
        }

        if (ppsspsIndex == 1 && GlobalVariable.protocalVersion > 0) {
            ppsspsIndex = 101;
        }
        GlobalVariable.ppsspsIndex = ppsspsIndex;
        RonLog.LogE("重新配置解码器:" + ppsspsIndex);
        // This is com.evralix.util.SpsPpsUtils, not the gdudecoder class used in initSurface. Its list
        // is always read at entries 0 to 2, so it must hold at least three entries.
        com.evralix.util.SpsPpsUtils spsPpsUtils = new com.evralix.util.SpsPpsUtils();
        List<byte[]> spsppsList = spsPpsUtils.getSpsAndPPS((byte) ppsspsIndex);
        // Reconfigures the running decoder with the table's width, height and three entries.
        decoder.changeDecoderConfig(spsPpsUtils.getVideoW((byte) ppsspsIndex), spsPpsUtils.getVideoH((byte) ppsspsIndex), spsppsList.get(0), spsppsList.get(1), spsppsList.get(2));
    }

    /**
     * 返回是否连接成功
     *
     * @return 是否已连接
     */
    public boolean isConneced() {
        if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
            return true;
        }
        return false;
    }

    public void openGimbal() {
    }

    public void closeGimbal() {
    }

    public void openGimbalFPV() {
    }

    public void closeGimbalFPV() {
    }

    /**
     * 停止播放
     */
    public void stopPreview() {
        // Needs init to have set communication; on success the reply clears isOpenVideoStream, and
        // the handler clears linkReady before telling the listener.
        previewStopping = true;
        GlobalVariable.stopPreViewByUser = true;
        communication.beginOrPausePreCamera(true, new SocketCallBack3() {
            @Override
            public void callBack(byte result, GduFrame3 frame) {
                Message message = new Message();
                message.what = msgPreviewStopFailed;
                if (result == 0 && frame != null) {
                    GlobalVariable.isOpenVideoStream = false;
                    message.what = msgPreviewStopped;
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 设置页面在onResume()状态
     */
    public void onResume() {
        // The view is shown and the decoder resumed on every call; the surface is reinitialised
        // only after a requested preview followed by an onPause.
        setVisibility(VISIBLE);
        if (decoder != null) {
            decoder.onResume();
        }
        if (!previewRequested) {
            return;
        }
        if (resumePending) {
            if (GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess) {
                // initSurface runs on the handler 500 ms later; the connection is checked now and
                // again inside initSurface.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initSurface();
                    }
                }, 500);
            }
            resumePending = false;
        }
        GlobalVariable.stopPreViewByUser = false;
    }

    /**
     * 设置页面在onPause()状态
     */
    public void onPause() {
        // Marks that the next onResume must reinitialise the surface, and sets stopPreViewByUser
        // so shared code sees the preview as stopped.
        resumePending = true;
        resumeSkipped = false;
        if (decoder != null) {
            decoder.onPause();
        }
        GlobalVariable.stopPreViewByUser = true;
    }

    /**
     * 返回丢包数量
     *
     * @return 解码器为空时返回 -1
     */
    public int getLostData() {
        // Passes on the decoder's lost-packet figure.
        if (decoder != null) {
            return decoder.getLostPacent();
        }
        return -1;
    }

    /**
     * 设置页面在onDestroy()状态
     */
    public void onDestroy() {
        // A stop is sent only while linkReady is true; the flags below are cleared at once without
        // waiting for the reply, and a later reply still reaches the preview listener through the
        // handler.
        if (GduDroneApi.getInstance().linkReady)
            stopPreview();

        GlobalVariable.isOpenVideoStream = false;
        GduDroneApi.getInstance().linkReady = false;
        if (captureController != null) {
            if (pictureCallbackListener != null)
                captureController.removeTakePictureListener(pictureCallbackListener);
            if (recordCallbackListener != null)
                captureController.removeRecordListener(recordCallbackListener);
        }
    }

    /**
     * 开启视频客户端录制
     *
     * @param folder 绝对路径
     * @param name   名称
     */
    @Deprecated
    public void beginRecord(String folder, String name) {
        if (decoder != null) {
            decoder.startVideo(folder, name);
        }
    }

    /**
     * 结束视频客户端录制
     */
    @Deprecated
    public void stopRecord() {
        if (decoder != null) {
            decoder.stopVideo();
        }
    }

    /**
     * 保存图片
     *
     * @param path
     */
    public void savePic(String path) {
        // Grabs the current frame at 1280x720 and writes it as a JPEG in the background; a null
        // frame writes nothing.
        Bitmap bitmap = getBitmap(1280, 720);
        saveBitmap(bitmap, path);
    }

    /**
     * Same as savePic(String) but with the one rectangle outlined on the frame; returns early when
     * no frame is available.
     */
    public void savePic(String path, Rectangle rectangle) {
        Bitmap bitmap = getBitmap(1280, 720);
        if (bitmap == null) {
            return;
        }
        List<Rectangle> list = new ArrayList<>();
        list.add(rectangle);
        bitmap = drawRectangles(bitmap, list);
        saveBitmap(bitmap, path);
    }

    public void isSaveCopy(boolean isSaveCopy) {
        saveCopies = isSaveCopy;
    }

    /**
     * 取图
     */
    public void takePicture() {
        // Asks the controller for a picture; the result comes back through pictureCallbackListener
        // as msgPictureTaken or msgPictureFailed.
        captureController.startPreview();
    }

    /**
     * 连拍
     *
     * @param second 时间
     * @param time   次数
     */
    public void takePicture(int second, int time) {
        // Passes both values to the controller unchanged; each picture reports through the same
        // forwarding listener.
        captureController.startTimedPhoto(second, time);
    }

    /**
     * 停止连拍
     */
    public void stopPicture() {
        captureController.stopTimedPhoto();
    }

    /**
     * 智能模式获取图片
     *
     * @param random
     */
    public void takePicture(int random) {
        // Hands the value to the controller's onIdle; any picture taken reports through the
        // forwarding listener.
        captureController.onIdle(random);
    }

    /**
     * The listener is told of success as soon as the background save starts, before the file is
     * written; the name is the text after the last "/", e.g. "/a/b/c.jpg" gives "c.jpg", and a
     * path with no "/" is used whole.
     */
    public void takeLocalPicture(String path) {
        Bitmap bitmap = getBitmap(1280, 720);
        saveBitmap(bitmap, path);
        String name = path.substring(path.lastIndexOf("/") + 1);
        if (pictureListener != null) {
            pictureListener.onTakePictureSucceed(name);
        }
    }

    /**
     * Records through the decoder directly, with no controller request, and reports the name
     * unchanged to the record listener.
     */
    public void takeLocalVideo(String folder, String name) {
        decoder.startVideo(folder, name);
        lastVideoName = name;
        if (recordListener != null) {
            recordListener.onRecordStart(name);
        }
        externalRecording = true;
    }

    /**
     * 开启视频客户端录制
     */
    public void takeVideo() {
        // Asks the controller to record; its start, progress and end come back through
        // recordCallbackListener and the handler.
        captureController.startRecord();
    }

    /**
     * A recording started with takeLocalVideo ends here, in the decoder, without a request to the
     * capture controller. The listener receives the name exactly as passed, with no ".mp4" added.
     */
    public void stopVideo() {
        // For a controller recording, the end is reported later by onRecordEnd through
        // msgRecordEnded, which also stops decoder recording.
        if (!externalRecording) {
            captureController.sendRecordStop();
        } else {
            decoder.stopVideo();
            if (recordListener != null) {
                recordListener.onRecordEnd(lastVideoName);
            }
            externalRecording = false;
        }
    }

    /**
     * Only marks the surface as ready; the decoder is configured later by startPreview or
     * onResume.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        RonLog.LogE("test onSurfaceTextureAvailable ");
        RonLog2FileApi.getSingle().saveData("test onSurfaceTextureAvailable");
        surfaceAvailable = true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
        RonLog.LogE("test onSurfaceTextureSizeChanged:" + i);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        RonLog.LogE("test onSurfaceTextureDestroyed ");
        RonLog2FileApi.getSingle().saveData("test onSurfaceTextureDestroyed");
        // The decoder is stopped with its surface; returning false leaves releasing the
        // SurfaceTexture to the app rather than to the TextureView.
        surfaceAvailable = false;
        if (decoder != null) {
            decoder.stopDecoder();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
