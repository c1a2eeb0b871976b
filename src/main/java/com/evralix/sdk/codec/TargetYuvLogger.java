/*
 * Appends diagnostics to a single file, targetYUV.txt, under the configured base directory,
 * flushing after every write. The lazily created singleton opens the file once in its private
 * constructor. If opening fails, outputStream stays null and every write method does nothing. The
 * writes come in three forms: timestamped text lines, timestamped hex dumps, and raw bytes with no
 * framing. close ends the stream but keeps the instance.
 */
package com.evralix.sdk.codec;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TargetYuvLogger {

    private FileOutputStream outputStream;
    private static TargetYuvLogger instance;
    private SimpleDateFormat timeFormat;

    private TargetYuvLogger() {
        String baseDirectory = GduConfig.BaseDirectory;

        String testVideoFileName = baseDirectory + "/targetYUV.txt";
        // The timestamp prefix is hours, minutes, seconds and milliseconds, separated by colons.
        timeFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        if (null == outputStream) {

            File dir = new File(testVideoFileName);
            // Creates missing parent directories first; FileOutputStream then truncates any
            // existing file, so each process run starts the log empty.
            if (!dir.getParentFile().exists()) dir.getParentFile().mkdirs();
            try {
                outputStream = new FileOutputStream(testVideoFileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static TargetYuvLogger getInstance() {
        if (null == instance) {
            instance = new TargetYuvLogger();
        }
        return instance;
    }

    public void log(String content) {
        // Each line has the form time:content followed by a newline.
        content = timeFormat.format(new Date()) + ":" + content;
        if (null != outputStream) {
            try {
                outputStream.write(content.getBytes());
                outputStream.write("\n".getBytes());
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void logBytes(byte[] data) {
        logHex(data, 0, data.length);
    }

    /**
     * Dumps data from start inclusive to end exclusive as comma-separated hex. Integer.toHexString
     * sign-extends the byte, so a byte such as 0x9A prints as ffffff9a while 0x0A prints as a.
     */
    public void logHex(byte[] data, int start, int end) {
        StringBuilder builder = new StringBuilder(timeFormat.format(new Date()));
        builder.append(",");
        for (int i = start; i < end; i++) {
            builder.append(Integer.toHexString(data[i])).append(",");
        }
        builder.append("\n");
        if (null != outputStream) {
            try {
                outputStream.write(builder.toString().getBytes());
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the bytes exactly as given, with no timestamp or newline.
     */
    public void writeRaw(byte[] data, int offset, int len) {
        if (null != outputStream) {
            try {
                outputStream.write(data, offset, len);
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

 public void close() {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
