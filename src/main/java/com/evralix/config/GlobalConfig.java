package com.evralix.config;

/**
 * 描述：全局开关<br>
 */
public class GlobalConfig {

    /** Debug toasts, hex dumps and bit-rate logs. */
    public static boolean DEBUG = false;

    /** Units: metres when true, feet otherwise. */
    public static boolean isMetric = true;
}
