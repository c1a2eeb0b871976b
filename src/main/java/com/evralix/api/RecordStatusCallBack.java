/*
 * Decodes the drone's periodic recording-status frames, which RecordPhotoManager registers for
 * 0x26, and updates the manager's recording flag, state, file name and timer thread from them.
 * Each frame first rebuilds the file name from the seconds value at offset 3, then the result byte
 * at offset 0 picks a case. 0x03 and 0x06 mark recording and refresh recordSeconds, while every
 * other code clears the flag and reports to listeners. It writes the manager's package-private
 * fields directly, so it has to stay in the same package.
 */
package com.evralix.api;

import com.evralix.api.Util.DroneUtils;
import com.evralix.api.listener.OnRecordListener;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.DataUtil;

/**
 * 录像状态回调
 *
 */
class RecordStatusCallBack implements SocketCallBack3 {

    final RecordPhotoManager manager;

    RecordStatusCallBack(RecordPhotoManager manager) {
        this.manager = manager;
    }

    @Override
    public void callBack(byte address, GduFrame3 receiveFrame) {
        byte result = receiveFrame.frameContent[0];
        long mills = DataUtil.byteToLong(receiveFrame.frameContent, 3);
        // The name is rebuilt before the switch on every frame, so onRecordStart, onRecordEnd and
        // RecordStopCallBack all read the name from the latest frame.
        manager.recordFileName = "GDU_" + DroneUtils.formatTime(mills * 1000);// 无人机时间单位为秒
        switch (result){
            case 0x03:// 录像中
            case 0x06:// 录像时长

                // Only the first 0x03 or 0x06 frame after recording was cleared notifies listeners
                // and starts a thread. Later frames only refresh recordSeconds.
                if (!manager.recording){
                    manager.recording = true;
                    if (manager.recordListeners != null){
                        for (OnRecordListener listener : manager.recordListeners) {
                            listener.onRecordStart(manager.recordFileName);
                        }
                    }

                    // If the previous thread is still alive when recording resumes, it keeps
                    // counting and no second thread starts.
                    if (manager.recordThread == null || !manager.recordThread.isAlive()){
                        manager.recordThread = new Thread(manager.recordTimerTask);
                        manager.recordThread.start();
                    }
                }

                // Elapsed seconds are read as a short from offsets 1 and 2. The timer thread uses
                // this value to set its count.
                manager.recordSeconds = ByteUtilsLowBefore.byte2short(receiveFrame.frameContent, 1);
                //返回以秒为单位

                break;

            // Reports the literal code 520 and stops the count, but leaves the manager's state
            // unchanged.
            case 0x0A:// 录像失败
                manager.recording = false;
                if (manager.recordListeners != null){
                    for (OnRecordListener listener : manager.recordListeners) {
                        listener.onRecordError(520);
                    }
                }
                if (manager.recordThread != null && manager.recordThread.isAlive()){
                    manager.recordThread.interrupt();
                }

                break;

            // Frees the manager and reports the end even if no 0x03 or 0x06 frame was seen first.
            case 0x0: //录像停止
                manager.state = RecordPhotoManager.STATE_IDLE;// 空闲
                manager.recording = false;
                if (manager.recordListeners != null){
                    for (OnRecordListener listener : manager.recordListeners) {
                        listener.onRecordEnd(manager.recordFileName);
                    }
                }
                if (manager.recordThread != null && manager.recordThread.isAlive()){
                    manager.recordThread.interrupt();
                }

                break;

            case 0x05:// 空闲

                // Reports an end only if a recording was in progress, so repeated idle frames stay
                // silent.
                if (manager.recordListeners != null && manager.recording){
                    for (OnRecordListener listener : manager.recordListeners) {
                        listener.onRecordEnd(manager.recordFileName);
                    }
                }
                if (manager.recordThread != null && manager.recordThread.isAlive()){
                    manager.recordThread.interrupt();
                }
                manager.recording = false;
                manager.state = RecordPhotoManager.STATE_IDLE;// 空闲
                break;

            case 0x09:// 无人机内置存储卡写保护
                manager.state = RecordPhotoManager.STATE_IDLE;// 空闲
                manager.recording = false;
                if (manager.recordListeners != null){
                    for (OnRecordListener listener : manager.recordListeners) {
                        listener.onRecordError(ErrorCode.NO_SD_CODE);
                    }
                }
                if (manager.recordThread != null && manager.recordThread.isAlive()){
                    manager.recordThread.interrupt();
                }
                break;

            // Reports 517, then sends a stop in mode 1 whose reply RecordStopCallBack handles. The
            // timer thread is not interrupted here, so its loop ends only once it sees recording
            // as false.
            case 0x02:// 录像失败，发生错误
                manager.recording = false;
                manager.state = RecordPhotoManager.STATE_IDLE;// 空闲
                if (manager.recordListeners != null){
                    for (OnRecordListener listener : manager.recordListeners) {
                        listener.onRecordError(517);
                    }
                }

                if (manager.communication != null){
                    manager.communication.recordVideo((byte) 1, (byte)0, new RecordStopCallBack(this));
                }

                break;

            // Any other result code frees the manager and is reported as UNKNOWN_ERROR.
            default:
                manager.state = RecordPhotoManager.STATE_IDLE;// 空闲
                manager.recording = false;
                if (manager.recordListeners != null){
                    for (OnRecordListener listener : manager.recordListeners) {
                        listener.onRecordError(ErrorCode.UNKNOWN_ERROR);
                    }
                }
                if (manager.recordThread != null && manager.recordThread.isAlive()){
                    manager.recordThread.interrupt();
                }
                break;
        }
    }

}
