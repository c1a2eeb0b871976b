package com.evralix.config;

import android.os.Environment;

import java.util.Locale;

/**
 * 描述：SDK本地存储目录配置<br>
 * BaseDirectory ends with "/"; GduDroneApi.setSDKSavePath replaces it.
 */
public class GduConfig {

    public static String BaseDirectory = Environment.getExternalStorageDirectory().getPath() + "/EvralixSDK/";

    public static final String DroneFlogFile = "FlightLog";
    public static final String MediaFileName = "Media";
    public static final String UpgradePackage = "UpgradePackage";
    public static final String Upgrade_2Dot4 = "2.4G";
    public static final String Upgrade_5Dot8 = "5.8G";
    public static final String Upgrade_O2Plus = "O2Plus";
    public static final String Upgrade_O2X = "O2X";
    public static final String Upgrade_ByrdT = "ByrdT";
    public static final String Upgrade_OTher = "Other";

    public static String BaseGalleryDir = BaseDirectory + "gallery/";
    public static String BaseThumbDir = BaseDirectory + MediaFileName + "/thumb/";
    public static String BasePreviewDir = BaseDirectory + MediaFileName + "/preview/";
    public static String BaseRawDir = BaseDirectory + MediaFileName + "/raw/";

    public static boolean isCN() {
        return Locale.getDefault().getLanguage().equals("zh");
    }
}
