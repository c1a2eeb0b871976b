package com.evralix.sdk.util;

import java.util.List;

/**
 * 列表工具, 与 CommonUtils.addItem 相同
 */
public class ListUtil {

    public static <T> void add(List<T> list, T item) {
        CommonUtils.addItem(list, item);
    }
}
