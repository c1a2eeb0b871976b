/*
 * Passes the log on/off switch unchanged to RonLog.showLog, adding nothing of its own.
 */
package com.evralix.util.logs;

public class GduLog {

    public static void showLog(boolean enable) {
        RonLog.showLog(enable);
    }

}
