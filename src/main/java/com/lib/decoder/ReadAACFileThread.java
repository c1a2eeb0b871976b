package com.lib.decoder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取AAC文件: hands the file on in 1024-byte chunks, one every 20 ms; at its end it tells the
 * listener, and reads it again from the start if reReadAAC was called meanwhile.
 */
public class ReadAACFileThread extends Thread {

    private String aacPath;
    private OnAACReadListener mOnAACReadListener;
    private volatile boolean isReading = true;
    private volatile boolean reRead;

    public interface OnAACReadListener {
        void onAACRead(byte[] data, int len);

        void onAACReadEnd();
    }

    public void setAACPath(String aacPath) {
        this.aacPath = aacPath;
    }

    public void setOnAACReadListener(OnAACReadListener onAACReadListener) {
        this.mOnAACReadListener = onAACReadListener;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        do {
            reRead = false;
            try (InputStream in = new FileInputStream(aacPath)) {
                for (int len; isReading && (len = in.read(buffer)) > 0; ) {
                    mOnAACReadListener.onAACRead(buffer, len);
                    Thread.sleep(20);
                }
            } catch (IOException | InterruptedException e) {
                return;
            }
            if (isReading) {
                mOnAACReadListener.onAACReadEnd();
            }
        } while (isReading && reRead);
    }

    public void stopRead() {
        isReading = false;
        interrupt();
    }

    /**
     * 重新从头读取
     */
    public void reReadAAC() {
        reRead = true;
    }
}
