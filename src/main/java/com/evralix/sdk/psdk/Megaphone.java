/*
 * Drives a megaphone payload: it speaks text through text-to-speech or uploads a local audio file
 * and plays it, and it forwards status frames to a listener. Both paths send a start command, then
 * data packages of at most 220 bytes, then a second start command carrying the total length and an
 * MD5. Text packages go out on a new thread once the device acknowledges the first start command.
 * The audio upload runs on the calling thread, with sleeps between steps, and a timeout posted to
 * a Handler ends its loop if the last package is not acknowledged.
 */
package com.evralix.sdk.psdk;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.sdk.base.BaseComponent;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.MD5Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class Megaphone extends BaseComponent {


    /**
     * The next package index to read in playVoice, reset to 0 at the start of each upload.
     */
    private int curStartUpPackageIndex = 0;
    private final int LENGTH_ONE_PACKAGE = 220;
    private GduCommunication3 mGduCommunication3;
    private OnMegaPhoneStateListener listener;
    /**
     * Volatile because socket callbacks and the handler's runnable set it while the upload loop
     * reads it.
     */
    private volatile boolean isFinishUpload = false;

    // Ends the upload loop if the last package is not acknowledged in time
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isFinishUpload = true;
        }
    };
    private  Handler handler;
    public Megaphone() {
        // A Handler built with no arguments binds to the constructing thread's Looper, so
        // construction needs a thread that has one.
        handler = new Handler();
        mGduCommunication3 = GduSocketManager.getInstance().getCommunication();
        mGduCommunication3.addCycleACKCB(90571008, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 mResponseData) {
                if (mResponseData != null){
                    byte[] RespData =mResponseData.frameContent;
                    // A status frame carries four one-byte fields: state, location, file id and
                    // network state.
                    if (RespData != null && RespData.length >= 4){
                        byte state = RespData[0];
                        byte location = RespData[1];
                        byte fileId = RespData[2];
                        byte networkState = RespData[3];
                        Log.d("PSdkMegaphoneState","state = "+state+","+location+","+fileId+","+networkState);
                        if (listener != null){
                            listener.stateUpdate(state, location,fileId, networkState);
                        }
                    }
                }
            }
        });
    }

    private void sendData(final String data) {

        // Runs on its own thread because sendText blocks with sleeps between packages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                    sendText(data);
            }
        }).start();

    }

    private void sendText(String message){
        byte[] srcDataByte = message.getBytes(StandardCharsets.UTF_8);
        int totalLength = srcDataByte.length;
        // For example, 500 UTF-8 bytes give ceil(500/220)=3 packages of 220, 220 and 60 bytes.
        int needSendPkgNum = (int) Math.ceil(totalLength / (double) LENGTH_ONE_PACKAGE);

        for (int i = 0; i < needSendPkgNum; i++) {
            int length;
            // When the length divides evenly, as with 440 bytes, every package is a full 220
            // bytes.
            if (i == needSendPkgNum - 1 && totalLength % LENGTH_ONE_PACKAGE != 0) {
                length = totalLength % LENGTH_ONE_PACKAGE;
            } else {
                length = LENGTH_ONE_PACKAGE;
            }
            byte[] data = new byte[length];
            System.arraycopy(srcDataByte, i * LENGTH_ONE_PACKAGE, data, 0, length);

            mGduCommunication3.sendData((short) i, data, (byte) 0, new SocketCallBack3() {
                @Override
                public void callBack(byte cmdID, GduFrame3 data) {

                }
            });

            try {
                // Leaves 40 ms between packages.
                Thread.sleep(40);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The second start command (type 2) carries the byte length and the MD5 of the text.
        byte[] md5 = MD5Util.getStringMD5(message);
        Log.d("playText2Video", "md5 = " + md5);
        mGduCommunication3.startSend((byte) 2, (byte) 0, "", totalLength, md5, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 data) {

            }
        });
    }

    /**
     * Only the last package gets an acknowledgement callback; a success sets the finish flag and
     * cancels the pending timeout.
     */
    private void sendUploadCmd(int num, int readLength, byte[] buffer,boolean isEnd) {
        Log.d("uploadFile", "index = " + num + ", mLen = " + buffer.length);
        if (isEnd){

            mGduCommunication3.sendData(num, buffer, (byte) 1, new SocketCallBack3() {
                @Override
                public void callBack(byte cmdID, GduFrame3 mResponseData) {
                    if (cmdID == 0) {
                        isFinishUpload = true;
                        if (handler != null){
                            handler.removeCallbacks(runnable);
                        }
                    }
                }
            });
            if (handler != null) {
                // If no success reply comes within 3 seconds, the runnable ends the upload loop.
                handler.postDelayed(runnable, 3000);
            }
        }else {
            mGduCommunication3.sendData(num, buffer, (byte) 0, null);
        }
    }

    @Override
    public boolean isConnected() {
        // Reports connected when a PSDK component id is set and the pod is not a camera.
        return GlobalVariable.sPSDKCompId != 0 && !GlobalVariable.sPSDKPodIsCamera;
    }

    /**
     * 播放文字，文字转语音
     */
    public void playText(String message) {
        String text = message;
        if (TextUtils.isEmpty(text)){
            return;
        }

        byte[] srcDataByte = null;
        try {
            srcDataByte = message.getBytes(StandardCharsets.UTF_8);
        }catch (Exception e){

        }
        if (srcDataByte == null){
            return;
        }

        // Announces the UTF-8 byte length first; the text packages are sent only after this
        // command is acknowledged with cmdID 0.
        mGduCommunication3.startSend((byte) 1,(byte) 0, "", srcDataByte.length, null, (byte) 0, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 data) {
                if (cmdID == 0){
                    sendData(message);
                }
            }
        });
    }

    /**
     * 播放本地音频
     */
    public void playVoice(String path) {

        File file = new File(path);
        if (!file.exists()) {
            Log.d("uploadFile", "path = " + path + ", file not exit");
            return;
        }
        // Cancels a timeout left from an earlier upload so that it cannot end this one early.
        if (handler != null){
            handler.removeCallbacks(runnable);
        }
        curStartUpPackageIndex = 0;
        isFinishUpload = false;

        //配置第一条信息
        mGduCommunication3.startSend((byte) 1, (byte) 1, "", 0, null, (byte) 1, new SocketCallBack3() {
            @Override
            public void callBack(byte cmdID, GduFrame3 data) {

            }
        });

        try {
            // Waits 300 ms after the start command instead of waiting for its reply.
            Thread.sleep(300);
            RandomAccessFile is = new RandomAccessFile(path,"rw");
            long fileLength = is.length();
            int needSendPkgNum = (int) Math.ceil(fileLength / (double) LENGTH_ONE_PACKAGE);
            // For example, a 1000-byte file gives 5 packages, and the last holds 1000 % 220 = 120
            // bytes.
            int lastPkgLength = (int) (fileLength % LENGTH_ONE_PACKAGE);
            Log.d("uploadFile", " fileLength = " + fileLength + ",needSendPkgNum = " + needSendPkgNum);

            // Also ends 3 s after an unanswered last package, even on the handler's own thread.
            long giveUpAt = Long.MAX_VALUE;
            // An empty file gives 0 packages and skips the loop. After the last package, reads
            // past the end return -1, so the loop sends nothing more and repeats until the
            // acknowledgement, the runnable or the deadline ends it.
            while (!isFinishUpload && needSendPkgNum > 0 && System.currentTimeMillis() < giveUpAt) {


                int index = curStartUpPackageIndex;

                boolean isEnd = false;
                if (index == needSendPkgNum-1){
                    isEnd = true;
                }

                byte[] buffer;
                if (isEnd && lastPkgLength != 0) {
                    buffer = new byte[lastPkgLength];
                } else {
                    buffer = new byte[LENGTH_ONE_PACKAGE];
                }

                // Multiplying in long keeps the seek offset from overflowing int.
                is.seek(index * (long) LENGTH_ONE_PACKAGE);
                int readLength = is.read(buffer);
                if (-1 != readLength) {
                    sendUploadCmd(curStartUpPackageIndex, readLength, buffer ,isEnd);
                    if (isEnd) {
                        giveUpAt = System.currentTimeMillis() + 3000;
                    }
                    curStartUpPackageIndex++;
                    Thread.sleep(30);
                }
            }
            is.close();

            // The MD5 of the whole file is sent with the file length in the second start command,
            // and the play command follows.
            byte[] md5 = MD5Util.getFileMD5Byte(file);
            mGduCommunication3.startSend((byte)2,(byte) 1, "", fileLength, md5, (byte) 1, new SocketCallBack3() {
                @Override
                public void callBack(byte cmdID, GduFrame3 data) {

                }
            });

            //播放
            mGduCommunication3.setPsdkMegaphonePlay((byte) 4, (byte) 1, new SocketCallBack3() {
                @Override
                public void callBack(byte cmdID, GduFrame3 data) {

                }
            });

        }catch (Exception e){

        }
    }

    public void setStateListener(OnMegaPhoneStateListener listener){
        this.listener = listener;
    }

    public interface OnMegaPhoneStateListener{
        void stateUpdate(int state, int location, int fileId, int networkState);
    }

    @Override
    protected void destroy() {

    }

    @Override
    public void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback) {

    }

    @Override
    public void setComponentListener(ComponentListener listener) {

    }
}
