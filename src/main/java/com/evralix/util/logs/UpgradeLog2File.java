/*
 * Appends timestamped text lines, hex-formatted byte dumps or raw bytes to one upgrade log file
 * through a single shared instance obtained from getSingle. The constructor calls init, which
 * creates the LOG folder under GduConfig.BaseDirectory and opens a new file named after the
 * current time. Every write method first retries init while the stream is still null, then writes
 * and flushes immediately, skipping the write if the stream still could not be opened. stopSave
 * closes the stream but leaves the field set, so writes after it do not open a new file.
 */
package com.evralix.util.logs;

import android.util.Log;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 升级日志保存到文件
 */
public class UpgradeLog2File {
    private static final String TAG = "UpgradeLog2File";
    private FileOutputStream mFileOutputStream;
    /**
     * Per-line timestamp format with millisecond precision, reassigned on every init call before
     * the early return below.
     */
    private SimpleDateFormat mSimpleDateFormat;
    private static volatile UpgradeLog2File sUpgradeLog2File;
    /**
     * Guards only the first construction in getSingle; the write methods themselves take no lock.
     */
    private static Lock mLock = new ReentrantLock();

    private UpgradeLog2File() {
        init();
    }

    private void init() {
        Log.i(TAG, "init()");

        // Each init builds a new time-based file name, and FileOutputStream(path) truncates rather
        // than appends if that file already exists.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault());
        String time = sdf.format(new Date());

        String fileName = time + "_upgrade.txt";

        String path = GduConfig.BaseDirectory + File.separator + "LOG" + File.separator + fileName;

        mSimpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss:SSS", Locale.getDefault());

        // Keeps an already open stream; on a repeated call only the formatter above is refreshed.
        if (mFileOutputStream != null) {
            return;
        }

        File tempFile = new File(path);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        // On failure the stream stays null; each later write calls init again and skips writing if
        // it still fails.
        try {
            mFileOutputStream = new FileOutputStream(path);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Line format is timestamp, a colon, the text and a newline, so a log "ok" becomes
     * "<time>:ok"; the text is built before the null check, so nothing is written when no file
     * could be opened.
     */
    public void saveData(String log) {
        if (mFileOutputStream == null) {
            init();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mSimpleDateFormat.format(new Date()));
        stringBuilder.append(":");
        stringBuilder.append(log);
        if (mFileOutputStream == null) {
            return;
        }
        try {
            mFileOutputStream.write(stringBuilder.toString().getBytes());
            mFileOutputStream.write("\n".getBytes());
            mFileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same file format as saveData, but also echoes the text to Logcat.
     */
    public void saveData3(String log) {
        Log.i(TAG, "saveData3() log = " + log);

        if (mFileOutputStream == null) {
            init();
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mSimpleDateFormat.format(new Date()));
        stringBuilder.append(":");
        stringBuilder.append(log);
        if (mFileOutputStream == null) {
            return;
        }
        try {
            mFileOutputStream.write(stringBuilder.toString().getBytes());
            mFileOutputStream.write("\n".getBytes());
            mFileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dumps the whole array by passing 0 and its length as the range.
     */
    public void saveData2(byte[] payload) {
        saveData2(payload, 0, payload.length);
    }

    public void saveData2(byte[] payload, int start, int length) {
        if (mFileOutputStream == null) {
            init();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mSimpleDateFormat.format(new Date()));
        stringBuilder.append(",");

        // Each byte is masked to 0..255 and printed in lowercase hex without padding, each
        // followed by a comma: bytes 0x0A, 0xFF give "a,ff,". The loop runs from index start up to
        // index length, exclusive.
        for (int i = start; i < length; i++) {
            stringBuilder.append(Integer.toHexString(payload[i] & 0xff));
            stringBuilder.append(",");
        }
        stringBuilder.append("\n");
        if (mFileOutputStream == null) {
            return;
        }
        try {
            mFileOutputStream.write(stringBuilder.toString().getBytes());
            mFileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the byte range as it is, with no timestamp, separator or newline added.
     */
    public void saveData3(byte[] payload, int start, int length) {
        if (mFileOutputStream == null) {
            init();
        }
        if (mFileOutputStream == null) {
            return;
        }
        try {
            mFileOutputStream.write(payload, start, length);
            mFileOutputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes without nulling mFileOutputStream, so later writes do not call init again and their
     * IOException is only printed.
     */
    public void stopSave() {
        if (mFileOutputStream == null) {
            return;
        }
        try {
            mFileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked creation: once the instance exists the volatile read returns it without
     * locking, and the second null check under the lock stops two racing callers from each
     * building one.
     */
    public static UpgradeLog2File getSingle() {
        if (sUpgradeLog2File != null) {
            return sUpgradeLog2File;
        }
        mLock.lock();
        try {
            if (sUpgradeLog2File == null) {
                sUpgradeLog2File = new UpgradeLog2File();
            }

        } finally {
            mLock.unlock();
        }
        return sUpgradeLog2File;
    }
}
