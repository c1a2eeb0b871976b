package com.evralix.sdk.util;

/**
 * 字符串工具, 与 CommonUtils.isEmptyString 相同
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return CommonUtils.isEmptyString(str);
    }
}
