package com.evralix.util.logs;

import android.util.Log;

/**
 * logcat 日志, 可用 showLog (GduLog.showLog) 整体打开或关闭
 */
public class RonLog {
    private static final String TAG = "RonLog";
    private static boolean isShowLog = true;

    public static void showLog(boolean show) {
        isShowLog = show;
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        if (isShowLog) {
            Log.d(tag, msg);
        }
    }

    public static void LogE(String msg) {
        LogE(TAG, msg);
    }

    public static void LogE(String tag, String msg) {
        if (isShowLog) {
            Log.e(tag, msg);
        }
    }

    public static void LogW(String msg) {
        if (isShowLog) {
            Log.w(TAG, msg);
        }
    }
}
