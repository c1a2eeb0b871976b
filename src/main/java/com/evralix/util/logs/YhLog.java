package com.evralix.util.logs;

/**
 * 升级流程的 logcat 日志, 标签 "YhLog"; 与 RonLog 一样受 showLog 开关控制
 */
public class YhLog {
    private static final String TAG = "YhLog";

    public static void LogE(String msg) {
        RonLog.LogE(TAG, msg);
    }
}
