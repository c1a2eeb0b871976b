/*
 * Streams AAC audio from a file as RESFlvData packets. start builds a ReadAACFileThread and an
 * AACPacket and wires the reader's raw byte chunks into the packetizer. Each packet the packetizer
 * produces goes to the registered OnAACCollectorListener. When the reader reaches the end of the
 * file it is told to read again, so the audio loops until onStop stops and drops both parts.
 */
package com.lib.decoder;

import com.lib.rtmp.RESFlvData;

public class AACCollector {

    private boolean isReading;
    private ReadAACFileThread mAACFileReadThread;
    private AACPacket mAACPacket;
    public interface OnAACCollectorListener {
        void onAACRead(RESFlvData data);
        void onAACEnd();
    }

    private OnAACCollectorListener mOnAACCollectorListener;

    public void setOnAACCollectorListener(OnAACCollectorListener onAACCollectorListener) {
        this.mOnAACCollectorListener = onAACCollectorListener;
    }

    private void initListener() {
        mAACFileReadThread.setOnAACReadListener(new ReadAACFileThread.OnAACReadListener() {
            @Override
            public void onAACRead(byte[] data, int len) {
                mAACPacket.putData(data, len);
            }

            @Override
            public void onAACReadEnd() {
                // Restarting the read here makes the file loop instead of ending the stream.
                mAACFileReadThread.reReadAAC();
            }
        });

        mAACPacket.setOnAACPacketListener(new AACPacket.OnAACPacketListener() {
            @Override
            public void onAACGot(RESFlvData data) {
                mOnAACCollectorListener.onAACRead(data);
            }
        });
    }

    private void initAACRead() {
        mAACFileReadThread = new ReadAACFileThread();
        mAACPacket = new AACPacket();
        initListener();
    }

    /**
     * This has an effect only between start and onStop, because the reader exists only in that
     * window.
     */
    public void setAACPath(String aacPath) {
        if (mAACFileReadThread != null) {
            mAACFileReadThread.setAACPath(aacPath);
        }
    }

    /**
     * Each call builds a new reader and packetizer and rewires the listeners before the thread
     * starts, so the listener should be set first.
     */
    public void start(String audio_path) {
        isReading = true;
        initAACRead();
        mAACFileReadThread.setAACPath(audio_path);
        mAACFileReadThread.start();
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStop() {
        // The isReading guard makes a second call, or a call before start, do nothing.
        if (isReading) {
            mAACFileReadThread.stopRead();
            mAACFileReadThread = null;
            mAACPacket.stopPack();
            mAACPacket = null;
            isReading = false;
        }
    }
}
