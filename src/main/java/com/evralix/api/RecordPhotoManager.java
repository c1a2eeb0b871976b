/*
 * Runs photo, timed-photo and video-recording requests over one GduCommunication3 and passes the
 * drone's replies to registered listeners. startPreview, startTimedPhoto and startRecord accept a
 * request only in STATE_IDLE and set a state. They then send the capture command at once if the
 * video stream is open, or else first ask for preview, whose reply goes through the handler to
 * dispatchStart. The single state field picks recording or photo at dispatch time, and failures,
 * replies and RecordStatusCallBack set it back to idle. Cycle callbacks registered at construction
 * deliver photo file names and recording status, while a background thread counts recording
 * seconds as long as the recording flag is set.
 */
package com.evralix.api;

import android.os.Handler;
import android.os.Message;

import com.evralix.CameraStatus;
import com.evralix.api.Util.DroneUtils;
import com.evralix.api.listener.OnRecordListener;
import com.evralix.api.listener.OnTakePictureListener;
import com.evralix.api.listener.OnTakePictureStateListener;
import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.DataUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 录像、拍照管理类<br>
 * 实现区域与功能：<br>
 * <ol>
 *     <li>提供拍照功能</li>
 *     <li>提供定时拍照功能</li>
 *     <li>提供录像、停止录像功能</li>
 *     <li>返回录像进度，即当前录制时长</li>
 *     <li>预览状态说明：当调用“开始录像”、“定时拍照”时，先判断预览状态，
 *     如果没打开就打开预览，回调中执行“开始录像”、“定时拍照”动作</li>
 * </ol>
 * 调用流程：<br>
 * <ol>
 *     <li>获取实例：getInstance</li>
 *     <li>添加拍照状态回调：addTakePictureListener</li>
 *     <li>添加录像状态回调：addRecordListener</li>
 * </ol>
 */
public class RecordPhotoManager {
    /**处理器消息：开始录像、开始拍照*/
    private static final int MSG_START_CAPTURE = 1;
    /**处理器消息：拍照、录像时预览开启失败*/
    private static final int MSG_PREVIEW_ERROR = 2;
    /**处理器消息：预留*/
    private static final int MSG_SPARE_3 = 3;
    /**处理器消息：录像失败，未知原因*/
    private static final int MSG_RECORD_ERROR_DEFAULT = 4;
    /**处理器消息：录像失败*/
    private static final int MSG_RECORD_ERROR_ARG = 5;
    /**处理器消息：预留*/
    private static final int MSG_SPARE_6 = 6;
    /**处理器消息：拍照成功*/
    private static final int MSG_TAKE_PICTURE_SUCCEED = 7;
    /**处理器消息：拍照失败*/
    private static final int MSG_TAKE_PICTURE_FAILED = 8;

    /**管理器状态：预览中，过渡状态*/
    private static final int STATE_PREPARING = 1 << 4;
    /**管理器状态：录像中*/
    private static final int STATE_RECORDING = 1 << 4 | 1;
    /**管理器状态：空闲*/
    static final int STATE_IDLE = 1 << 4 | 1 << 1;
    /**管理器状态：定时拍照中*/
    private static final int STATE_TIMED_PHOTO = 1 << 4 | 1 << 1 | 1;
    /**管理器状态：预留*/
    private static final int STATE_SPARE_20 = 1 << 4 | 1 << 2;

    private static RecordPhotoManager instance;
    /**
     * Lazily creates the single manager on first call. It binds to whatever communication object
     * GduDroneApi returns at that moment, and a new manager is made once a new SDK start brings
     * another.
     */
    public static RecordPhotoManager getInstance(){
        // The check compares by reference. A replacement manager registers its own cycle callbacks
        // on the new communication object and starts with empty listener lists, so listeners added
        // to the old instance are not carried over.
        if (instance == null || instance.communication != GduDroneApi.getInstance().getCommunication2()){
            instance = new RecordPhotoManager();
        }
        return instance;
    }

    /**指令收发*/
    GduCommunication3 communication;
    /**当前状态，现用于拍照、定时拍照与录像，互斥*/
    int state;
    /**是否在录像，否则表示录像已结束*/
    boolean recording;

    /**
     * Binds to the given communication object instead of the one GduDroneApi holds. Otherwise it
     * is set up the same way as the no-argument constructor.
     */
    private RecordPhotoManager(GduCommunication3 communication){
        init(communication);
    }

    private RecordPhotoManager(){
        init(GduDroneApi.getInstance().getCommunication2());
    }

    /**
     * Sets the state that every request checks and creates both listener lists as copy-on-write
     * lists, so callback threads can iterate them while listeners are added or removed. It then
     * registers the two cycle callbacks and creates the handler that delivers results.
     */
    private void init(GduCommunication3 communication){
        this.communication = communication;
        state = STATE_IDLE;
        recordListeners = new CopyOnWriteArrayList<>();
        takePictureListeners = new CopyOnWriteArrayList<>();

        registerCallBacks();
        createHandler();
    }

    /**存储所有录像过程的监听器*/
    List<OnRecordListener> recordListeners;
    /**
     * Photo listeners learn of success only from fileNameCallBack, through the handler, and of
     * failures from several paths, some of which call them directly on the reply thread.
     */
    private List<OnTakePictureListener> takePictureListeners;

    /**
     * 注册回调
     */
    private void registerCallBacks(){
        //监听录像状态
        communication.addCycleACKCB((byte)0x26, recordStatusCallBack);
        //拍照
        communication.addCycleACKCB((byte) 0x24, fileNameCallBack);
    }

    /**
     * 录像状态回调
     *
     */
    public SocketCallBack3 recordStatusCallBack = new RecordStatusCallBack(this);

    /**
     * Written by fileNameCallBack just before MSG_TAKE_PICTURE_SUCCEED is posted. The message
     * carries its own copy in obj, which the handler reads when that message runs.
     */
    private String pictureName;
    /**
     * A single per-shot callback that setPictureCallBack replaces rather than adds to. It hears
     * that the shot command was accepted, via onTakePictureSucceed with no name, but never gets
     * the file name.
     */
    private OnTakePictureStateListener pictureCallBack;

    /**
     * 录制时间，单位：秒
     */
    private short recordDuration = 0;

    /**
     * 后台录制定时器，用于记录录像时长
     */
    Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the thread RecordStatusCallBack starts when recording begins. Each pass
            // reports the current count, then advances it and sleeps about one second, so
            // listeners get roughly one onRecording per second while recording is true.
            while (recording){
                if (recordListeners != null){
                    for (OnRecordListener listener : recordListeners) {
                        listener.onRecording(recordDuration);
                    }
                }

                // The first pass reports 0. Once recordSeconds is positive, the count jumps to it
                // and then increases locally: for example, recordSeconds 4 gives 4, 5, 6 on later
                // passes. While recordSeconds stays 0, the count stays 0.
                if (recordDuration == 0 && recordSeconds > 0){
                    recordDuration = recordSeconds;
                } else if (recordDuration > 0){
                    recordDuration++;
                    // Once the local count is more than 6 ahead of the last reported seconds,
                    // onRecordEnd fires once, on the tick where the gap first reaches 7. Example:
                    // recordSeconds 10 and recordDuration 17 gives 7 > 6.
                    if (recordDuration - recordSeconds == 7 && recordListeners != null){
                        for (OnRecordListener listener : recordListeners){
                            listener.onRecordEnd(recordFileName);
                        }
                    }
                }

                try {
                    // An interrupt from RecordStatusCallBack only cuts this sleep short, and the
                    // exception is printed rather than rethrown. The loop stops only when it sees
                    // recording as false.
                    Thread.sleep(1000);
                } catch (InterruptedException e){
                    e.printStackTrace();
                }

            }
            // Reset so that the next recording starts at 0 and takes its value from recordSeconds
            // again.
            recordDuration = 0;
        }
    };

    /**
     * 处理消息列表，用于在主线程中回调录像、拍照成功、失败等监听器
     */
    private Handler handler;
    private void createHandler(){
        // The no-argument Handler constructor binds to the calling thread's Looper, so init must
        // run on a thread that has one. Every message below is handled on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Results arrive here only when a reply posts a message; some other reply paths
                // call listeners directly on the communication thread.
                switch (msg.what){
                    case MSG_START_CAPTURE:
                        // Reached after a successful preview reply. The state set by the original
                        // request still decides between recording and photo.
                        dispatchStart();
                        break;

                    case MSG_PREVIEW_ERROR:
                        // Preview failure is reported to record listeners when the pending action
                        // is recording, otherwise to pictureCallBack and photo listeners.
                        // Either way the manager is free again.
                        int failedState = state;
                        state = STATE_IDLE;
                        if (failedState == STATE_RECORDING && recordListeners != null){
                            for (OnRecordListener listener : recordListeners) {
                                listener.onRecordError(ErrorCode.PREVIEW_OPEN_FAILED);
                            }
                        } else if (failedState != STATE_RECORDING){
                            if (pictureCallBack != null){
                                pictureCallBack.onTakePictureFailed(ErrorCode.PREVIEW_OPEN_FAILED);
                            }
                            if (takePictureListeners != null){
                                for (OnTakePictureListener listener : takePictureListeners) {
                                    listener.onTakePictureFailed(ErrorCode.PREVIEW_OPEN_FAILED);
                                }
                            }
                        }
                        break;

                    // arg1 is not read here; listeners always receive RECORD_OPEN_FAILED.
                    case MSG_RECORD_ERROR_DEFAULT:
                        if (recordListeners != null){
                            for (OnRecordListener listener : recordListeners) {
                                listener.onRecordError(ErrorCode.RECORD_OPEN_FAILED);
                            }
                        }
                        break;

                    case MSG_RECORD_ERROR_ARG:
                        // arg1 carries the code chosen by the sender, for example 528 from
                        // sendRecordStop.
                        int errorCode = msg.arg1;
                        if (recordListeners != null){
                            for (OnRecordListener listener : recordListeners) {
                                listener.onRecordError(errorCode);
                            }
                        }
                        break;

                    case MSG_TAKE_PICTURE_SUCCEED:
                        if (takePictureListeners != null){
                            for (OnTakePictureListener listener : takePictureListeners) {
                                listener.onTakePictureSucceed((String) msg.obj);
                            }
                        }
                        break;

                    case MSG_TAKE_PICTURE_FAILED:
                        // arg1 holds NO_SD_CODE, 517 or the raw result byte, depending on the case
                        // fileNameCallBack took.
                        int errCode = msg.arg1;
                        if (takePictureListeners != null){
                            for (OnTakePictureListener listener : takePictureListeners) {
                                listener.onTakePictureFailed(errCode);
                            }
                        }
                        break;

                    default:break;
                }
            }
        };
    }

    /**拍照结果回调，成功时生成照片文件名称*/
    public SocketCallBack3 fileNameCallBack = new SocketCallBack3() {
        @Override
        public void callBack(byte address, GduFrame3 receiveFrame) {
            // Byte 0 of the frame is the result code; only 0x00 builds a picture name. A shot of a
            // running timed photo leaves it timed, so stopTimedPhoto can still end it.
            if (state != STATE_TIMED_PHOTO){
                state = STATE_IDLE;
            }
            switch (receiveFrame.frameContent[0]){
                case 0x00:// 无错误

                    Message msg = new Message();
                    msg.what = MSG_TAKE_PICTURE_SUCCEED;

                    // The value read from offset 3 of the frame content is in seconds. For
                    // example, 1000 becomes 1,000,000 ms before formatTime builds the part of the
                    // name after the prefix.
                    long timestamp = DataUtil.byteToLong(receiveFrame.frameContent, 3);
                    timestamp *= 1000;// 无人机时间单位为秒，需要转化为毫秒
                    pictureName = "GDU_" + DroneUtils.formatTime(timestamp);
                    msg.obj = pictureName;
                    handler.sendMessage(msg);
                    break;

                case 0x09:// 无人机内置存储卡写入保护
                    msg = new Message();
                    msg.what = MSG_TAKE_PICTURE_FAILED;
                    msg.arg1 = ErrorCode.NO_SD_CODE;
                    handler.sendMessage(msg);
                    break;

                case 0x02:// 无效参数
                    msg = new Message();
                    msg.what = MSG_TAKE_PICTURE_FAILED;
                    msg.arg1 = 517;
                    handler.sendMessage(msg);
                    break;

                default:
                    msg = new Message();
                    msg.what = MSG_TAKE_PICTURE_FAILED;
                    // The result byte is sign-extended to int, so a code above 0x7F arrives at
                    // listeners as a negative number.
                    msg.arg1 = receiveFrame.frameContent[0];
                    handler.sendMessage(msg);
                    break;
            }

        }
    };

    /**
     * The latest elapsed seconds reported by the drone. RecordStatusCallBack writes it and the
     * timer thread reads it.
     */
    short recordSeconds;
    /**录像文件名称*/
    String recordFileName;
    /**
     * The timer thread. RecordStatusCallBack starts a new one only when this is null or has
     * finished.
     */
    Thread recordThread;

    /**
     * 将CString转换为String
     *
     * @param value
     * @return
     */
    private String readCString(byte[] value){
        // Decodes the bytes up to the first zero as UTF-8, or the whole array if there is no zero.
        // Any exception, including one from a null array, yields an empty string.
        try {
            int count = value.length;
            for (int i = 0; i < value.length; i++) {
                if (value[i] == 0){
                    count = i;
                    break;
                }
            }
            return new String(value, 0, count, "UTF-8");
        } catch (Exception e){
            return "";
        }
    }

    /**
     * 请求打开预览
     */
    public void startPreview(){
        // A request made while another is in progress is dropped without any callback.
        if (state != STATE_IDLE){
            return;
        }

        // PREPARING is not RECORDING, so dispatchStart later takes the photo branch, and
        // sendTakePhoto sends a single shot in mode 0.
        state = STATE_PREPARING;
        // If the video stream is already open, preview is skipped and the command goes out on the
        // calling thread. Otherwise the preview reply posts MSG_START_CAPTURE or
        // MSG_PREVIEW_ERROR.
        if (GlobalVariable.isOpenVideoStream){
            dispatchStart();
        } else {
            sendPreviewCmd();
        }
    }

    /**
     * 设置拍照回调并拍照
     * @param callBack
     */
    public void setPictureCallBack(OnTakePictureStateListener callBack){
        // The callback is set before startPreview so the shot started there reports to it. If the
        // manager is busy, the callback is still replaced but no shot is taken.
        this.pictureCallBack = callBack;
        startPreview();
    }

    /**存储：拍摄参数*/
    private int photoParam;
    /**存储：拍摄间隔参数*/
    private int photoDelay;

    /**
     * Only RECORDING leads to the record command. PREPARING and TIMED_PHOTO both go to
     * sendTakePhoto, which tells them apart by state.
     */
    private void dispatchStart(){
        if (state == STATE_RECORDING){
            sendRecordStart();
        } else {
            sendTakePhoto();
        }
    }

    /**
     * 定时拍照任务
     * @param param 拍摄参数
     * @param delay 拍摄间隔参数
     */
    public void startTimedPhoto(int param, int delay){
        if (state != STATE_IDLE){
            return;
        }

        // These values are kept for sendTakePhoto, which may run later from the preview reply.
        // photoParam is sent as a single byte, so 300 becomes 44.
        photoParam = param;
        photoDelay = delay;
        state = STATE_TIMED_PHOTO;
        if (GlobalVariable.isOpenVideoStream){
            dispatchStart();
        } else {
            sendPreviewCmd();
        }
    }

    public void onIdle(int state){
    }

    /**
     * 定时拍照停止拍照
     */
    public void stopTimedPhoto(){
        // State returns to idle before the reply, so a new request can start while this stop is
        // still outstanding. A nonzero address or missing frame reports SEND_CODE_ERROR to the photo
        // listeners; success is silent.
        if (state == STATE_TIMED_PHOTO){
            state = STATE_IDLE;
            // Uses mode 0xFF, unlike the modes 0 and 1 that sendTakePhoto sends, with a parameter
            // of 0.
            communication.takePhoto((byte)(0xFF), (byte)0, new SocketCallBack3() {
                @Override
                public void callBack(byte address, GduFrame3 receiveFrame) {
                    if (takePictureListeners != null){
                        if (address != 0 || receiveFrame == null){
                            for (OnTakePictureListener listener : takePictureListeners) {
                                listener.onTakePictureFailed(ErrorCode.SEND_CODE_ERROR);
                            }
                        }
                    }
                }
            });
        }
    }

    private void sendTakePhoto(){
        // Without a card, listeners and pictureCallBack get NO_SD_CODE, no command is sent and the
        // manager is free again.
        if (!GlobalVariable.insertSD && takePictureListeners != null){
            state = STATE_IDLE;
            if (pictureCallBack != null){
                pictureCallBack.onTakePictureFailed(ErrorCode.NO_SD_CODE);
            }
            for (OnTakePictureListener listener : takePictureListeners) {
                listener.onTakePictureFailed(ErrorCode.NO_SD_CODE);
            }
            return;
        }

        byte mode;
        byte param;

        // TIMED_PHOTO sends mode 1 with the stored parameter. Any other state reaching this point
        // sends mode 0 with parameter 0.
        if (state == STATE_TIMED_PHOTO){
            mode = 1;
            param = (byte) photoParam;
        } else {
            mode = 0;
            param = 0;
        }
        // The global camera status is set before the reply arrives, and nothing in this class sets
        // it back.
        GlobalVariable.sCameraStatus = CameraStatus.IS_TAKING_PICTURES;
        communication.takePhoto(mode, param, new SocketCallBack3() {
            @Override
            public void callBack(byte address, GduFrame3 receiveFrame) {
                // Success reaches only pictureCallBack; photo listeners learn of success from
                // fileNameCallBack. Failure goes to both, as SEND_CODE_ERROR.
                if (address == 0){
                    if (pictureCallBack != null){
                        pictureCallBack.onTakePictureSucceed();
                    }
                } else {
                    // 统一处理：拍照失败; no file name will follow, so the manager is free again.
                    state = STATE_IDLE;
                    if (pictureCallBack != null){
                        pictureCallBack.onTakePictureFailed(ErrorCode.SEND_CODE_ERROR);
                    }

                    if (takePictureListeners != null){
                        for (OnTakePictureListener listener : takePictureListeners) {
                            listener.onTakePictureFailed(ErrorCode.SEND_CODE_ERROR);
                        }
                    }
                }
            }
        });
    }

    private void sendPreviewCmd(){
        // The call with false is the request this step sends for preview. Success needs both
        // address 0 and a frame, and the result is posted so dispatchStart and error reporting run
        // on the handler's thread.
        communication.beginOrPausePreCamera(false, new SocketCallBack3() {
            @Override
            public void callBack(byte address, GduFrame3 receiveFrame) {
                Message msg = new Message();
                msg.what = MSG_PREVIEW_ERROR;
                if (address == 0 && receiveFrame != null){
                    msg.what = MSG_START_CAPTURE;
                }
                handler.sendMessage(msg);
            }
        });
    }

    private void sendRecordStart(){
        // SD卡未插入
        if (!GlobalVariable.insertSD && recordListeners != null){
            state = STATE_IDLE;
            for (OnRecordListener listener : recordListeners) {
                listener.onRecordError(ErrorCode.NO_SD_CODE);
            }
            return;
        }

        GlobalVariable.sCameraStatus = CameraStatus.IS_VIDEOING;
        // Mode 0 here, against mode 1 in sendRecordStop. Acceptance alone changes nothing:
        // recording begins for this class only when the status callback reports 0x03 or 0x06.
        communication.recordVideo((byte)0, (byte)0, new SocketCallBack3() {
            @Override
            public void callBack(byte address, GduFrame3 receiveFrame) {
                if (address != 0 || receiveFrame == null){
                    state = STATE_IDLE;
                    Message msg = new Message();
                    msg.what = MSG_RECORD_ERROR_DEFAULT;
                    msg.arg1 = ErrorCode.SEND_CODE_ERROR;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    // ================== 录像 ===============================
    /**
     * 录像
     * 先检查预览状态，如果未开启则打开预览
     * 如果已开启则发送录像指令和接收录像回调
     */
    public void startRecord(){
        if (state != STATE_IDLE){
            return;
        }

        if (state == STATE_PREPARING){
            if (recordListeners != null){
                for (OnRecordListener listener : recordListeners) {
                    listener.onRecordError(ErrorCode.TAKING_PICTURE);
                }
            }
            return;
        }

        // Reports NO_SD_CODE while state is still idle. sendRecordStart checks the card again
        // after preview, and that check also resets the state.
        if (!GlobalVariable.insertSD && recordListeners != null){
            for (OnRecordListener listener : recordListeners) {
                listener.onRecordError(ErrorCode.NO_SD_CODE);
            }
            return;
        }

        state = STATE_RECORDING;
        if (GlobalVariable.isOpenVideoStream){
            dispatchStart();
        } else {
            sendPreviewCmd();
        }
    }

    /**
     * 发送录像停止
     */
    public void sendRecordStop(){
        // Sent whatever the current state is. Success is silent, and the end of recording is
        // reported by RecordStatusCallBack on 0x00 or 0x05. Failure posts the literal code 528.
        communication.recordVideo((byte)1, (byte)0, new SocketCallBack3() {
            @Override
            public void callBack(byte address, GduFrame3 receiveFrame) {
                if (address != 0 || receiveFrame == null){
                    Message msg = new Message();
                    msg.what = MSG_RECORD_ERROR_ARG;
                    msg.arg1 = 528;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * 添加录像状态监听器
     * @param listener
     */
    public void addRecordListener(OnRecordListener listener){
        // Adding is not checked for duplicates, so a listener added twice is called twice per
        // event.
        if (recordListeners != null){
            recordListeners.add(listener);
        }
    }

    /**
     * 添加拍照状态监听器
     * @param listener
     */
    public void addTakePictureListener(OnTakePictureListener listener){
        if (takePictureListeners != null){
            takePictureListeners.add(listener);
        }
    }

    /**
     * 移除所有监听器
     */
    public void clearListeners(){
        // Only the two lists are emptied; pictureCallBack stays set.
        if (takePictureListeners != null){
            takePictureListeners.clear();
        }
        if (recordListeners != null){
            recordListeners.clear();
        }
    }

    /**
     * 移除拍照状态监听器
     * @param listener
     */
    public void removeTakePictureListener(OnTakePictureListener listener){
        if (takePictureListeners != null){
            // Compares by identity and removes only the first match. Removing during the loop is
            // allowed because a copy-on-write iterator walks a snapshot.
            for (OnTakePictureListener every : takePictureListeners) {
                if (listener == every){
                    takePictureListeners.remove(every);
                    return;
                }
            }
        }
    }

    /**
     * 移除录像状态监听器
     * @param listener
     */
    public void removeRecordListener(OnRecordListener listener){
        if (recordListeners != null){
            // Same identity match and snapshot iteration as removeTakePictureListener.
            for (OnRecordListener every : recordListeners) {
                if (listener == every){
                    recordListeners.remove(every);
                    return;
                }
            }
        }
    }
}
