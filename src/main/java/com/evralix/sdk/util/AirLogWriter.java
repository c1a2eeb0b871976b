/*
 * Writes byte buffers to local files, either in one shot or as a chunked stream whose open
 * FileOutputStream is kept between calls. One lazily created instance is shared, and creating it
 * makes the log directory. Chunked writes need an isStart call first and an isEnd call last, with
 * one file open at a time.
 */
package com.evralix.sdk.util;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileOutputStream;

public class AirLogWriter {

    private static AirLogWriter instance;

    private FileOutputStream outputStream;

    public final static String logDir = GduConfig.BaseDirectory + "/AirLog/";

    public static AirLogWriter getInstance() {
        if (instance == null) {
            instance = new AirLogWriter();
        }
        return instance;
    }

    private AirLogWriter() {
        File file = new File(logDir);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public void saveBytesToFile(byte[] bytes, String path) {
        File file = new File(path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A call with isStart closes any stream left open, replaces the file at path and opens a new
     * one. Without an earlier isStart call there is no stream, so the write throws and the
     * exception is only printed.
     */
    public void writeLogFile(String path, byte[] buffer, boolean isStart, boolean isEnd) {
        try {
            if (isStart) {
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                if (file.getParentFile() != null && !file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                outputStream = new FileOutputStream(file);
            }
            try {
                outputStream.write(buffer);
                outputStream.flush();
            } finally {
                // This runs even if the write fails, and the field is cleared before close so no
                // stale stream remains.
                if (isEnd && outputStream != null) {
                    FileOutputStream stream = outputStream;
                    outputStream = null;
                    stream.close();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
