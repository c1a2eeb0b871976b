/*
 * String names that key the strategy map in UpgradeStrategyRegistry; lookups are exact and
 * case-sensitive, so a name differing only in letter case finds no strategy. SOURCE retention
 * keeps the annotation out of class files, while its constants stay usable anywhere as plain
 * strings.
 */
package com.evralix.sdk.upgrade.strategy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 升级类型名称
 */
@Retention(RetentionPolicy.SOURCE)
public @interface UpgradeTypeKeys {
    String PLATFORM = "platform";
    String PICTURE_TRANSLATE = "PictureTranslate";
    String CAMERA = "Camera";
    String BATTERY_06 = "Battery_06";
    String BATTERY_07 = "Battery_07";
    String BATTERY_08 = "Battery_08";
    String COPROCESSOR = "Coprocessor";
    String FLY_CONTROL = "flyControl";
    String YUNTAI_6K = "YunTai_6K";
    String YUNTAI_1K = "YunTai_1K";
    String YUNTAI_SMALL_DOUBLE_LIGHT = "YunTai_SmallDoubleLight";
    String YUNTAI_8KC = "YunTai_8KC";
    String YUNTAI_FOUR_LIGHT = "YunTai_FourLight";
    String YUNTAI_MULTI_MOUNT = "YunTai_MultiMount";
    String YUNTAI_ADAPTER_RING = "YunTai_AdapterRing";
}
