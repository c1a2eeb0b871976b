package com.evralix.util.logs;

import android.util.Log;

import com.evralix.config.GduConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志保存到文件, RonLog2File 等各个日志类共用: 每个日志类持有一个实例 (getSingle()), 写到
 * GduConfig.BaseDirectory/LOG/<打开时间><该类的文件名后缀>
 */
public class Log2File {
    private static final String TAG = "Log2File";
    private final String mFileSuffix;
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss:SSS", Locale.getDefault());
    private FileOutputStream mFileOutputStream;

    Log2File(String fileSuffix) {
        mFileSuffix = fileSuffix;
    }

    /**
     * 第一次写入时打开文件; 打开失败时这条日志丢弃, 下次写入再试
     */
    private boolean open() {
        if (mFileOutputStream == null) {
            String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).format(new Date());
            File file = new File(GduConfig.BaseDirectory + "LOG", time + mFileSuffix);
            file.getParentFile().mkdirs();
            try {
                mFileOutputStream = new FileOutputStream(file);
            } catch (IOException e) {
                Log.e(TAG, "open " + file + " failed: " + e.getMessage());
            }
        }
        return mFileOutputStream != null;
    }

    private void write(byte[] data, int start, int length) {
        try {
            if (open()) {
                mFileOutputStream.write(data, start, length);
                mFileOutputStream.flush();
            }
        } catch (IOException e) {
            Log.e(TAG, "write failed: " + e.getMessage());
        }
    }

    private void writeLine(String line) {
        byte[] bytes = (line + "\n").getBytes();
        write(bytes, 0, bytes.length);
    }

    /**
     * 写一行 "时间:log"
     */
    public synchronized void saveData(String log) {
        writeLine(mSimpleDateFormat.format(new Date()) + ":" + log);
    }

    /**
     * 写一行 "时间,a,ff,": payload[start] 到 payload[end - 1] 的十六进制, end 是下标而不是长度
     */
    public synchronized void saveData2(byte[] payload, int start, int end) {
        StringBuilder builder = new StringBuilder(mSimpleDateFormat.format(new Date())).append(",");
        for (int i = start; i < end; i++) {
            builder.append(Integer.toHexString(payload[i] & 0xff)).append(",");
        }
        writeLine(builder.toString());
    }

    /**
     * 原样写入 length 个字节, 不加时间也不换行
     */
    public synchronized void saveData3(byte[] payload, int start, int length) {
        write(payload, start, length);
    }
}
