package com.evralix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具类, 所有键都存在同一个文件里
 */
public class SPUtils {

    private static final String FILE_NAME = "gdu_sdk_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存 int 或字符串
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    /** 没有保存过时返回 "" */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getSp(context).getLong(key, 0L);
    }

    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }
}
