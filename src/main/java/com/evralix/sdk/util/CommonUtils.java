package com.evralix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.evralix.common.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.util.SPUtils;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * 常用工具: 判空、列表、版本号、已保存的固件版本、App 信息
 */
public class CommonUtils {

    public static boolean isEmptyList(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    public static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    /**
     * 列表和元素都不为 null 时才添加
     */
    public static <T> void addItem(List<T> list, T item) {
        if (list != null && item != null) {
            list.add(item);
        }
    }

    public static <T> void addAll(List<T> list, Collection<? extends T> items) {
        if (list != null && items != null) {
            list.addAll(items);
        }
    }

    /**
     * 按 "." 拆分版本号; 为空时返回 null
     */
    public static String[] splitVersion(String version) {
        if (isEmptyString(version)) {
            return null;
        }
        return version.split("\\.");
    }

    /**
     * 逐段按数字比较, 服务器版本 remote 比本地 local 新时返回 true; 缺少的段按 0 算
     */
    public static boolean isNewVersion(String[] local, String[] remote) {
        for (int i = 0; i < Math.max(local.length, remote.length); i++) {
            int localPart = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
            int remotePart = i < remote.length ? Integer.parseInt(remote[i].trim()) : 0;
            if (localPart != remotePart) {
                return remotePart > localPart;
            }
        }
        return false;
    }

    /**
     * GduFirmwareManager.savePreference 为当前机型保存的版本, 键为 "fly_type_<机型>_<固件>"
     */
    public static String getSavedVersion(Context context, String firmwareEnValue) {
        return SPUtils.getString(context, "fly_type_" + GlobalVariable.planType.getValue() + "_" + firmwareEnValue);
    }

    /**
     * 文件字节数; 文件不存在或为空时返回 ""
     */
    public static String getFileSize(File file) {
        if (file == null || file.length() == 0) {
            return "";
        }
        return String.valueOf(file.length());
    }

    /**
     * 设备当前版本, upgradeType 与 GduFirmwareManager 的升级类型相同
     */
    public static String getDeviceVersion(String upgradeType, Context context) {
        if (upgradeType.startsWith("Battery_")) {
            return getSavedVersion(context, FirmwareType.BATTER_FIRMWARE.getEnValue());
        }
        if (upgradeType.startsWith("YunTai_")) {
            return GlobalVariable.gimbelVersion + "";
        }
        switch (upgradeType) {
            case "platform":
                return getSavedVersion(context, FirmwareType.UPGRADE_PATCH_FIRMWARE.getEnValue());
            case "flyControl":
                return getSavedVersion(context, FirmwareType.FLY_FIRMWARE.getEnValue());
            case "PictureTranslate":
                return getSavedVersion(context, FirmwareType.IMAGE_TRANSMISSION_FIRMWARE.getEnValue());
            case "Coprocessor":
                return getSavedVersion(context, FirmwareType.FC_COPROCESSOR_FIRMWARE.getEnValue());
            case "Camera":
                return GlobalVariable.camerVersion + "";
            default:
                return "";
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isChineseLanguage(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }
}
