/*
 * Derives the on-disk layout and names of firmware packages and formats text about them for
 * display. Directory paths are fixed once at class load from GduConfig. getUpgradeDir picks one of
 * them from the global plan type, and getFileName maps a firmware type and version to a package
 * name; getUpgradeFilePath joins the two. The log helpers split version notes on "<br>", and the
 * name helpers map firmware types to string resources or enum values. The two public static fields
 * hold a current type and bean that are shared by every caller.
 */
package com.evralix.api.firmware;

import android.content.Context;
import android.text.TextUtils;

import com.evralix.api.R;
import com.evralix.api.Util.DroneUtils;
import com.evralix.common.GlobalVariable;
import com.evralix.config.GduConfig;
import com.evralix.drone.FirmwareType;
import com.evralix.drone.FirmwareUpdateBean;
import com.evralix.drone.PlanType;
import com.evralix.util.FileUtils;

import java.io.File;
import java.util.List;

public class FirmwareUtils {
    /**
     * These paths are computed in the static block when the class loads, so later changes to
     * GduConfig do not affect them.
     */
    public static final String baseDirectory;
    private static final String upgrade2Dot4Dir;
    public static final String upgrade5Dot8Dir;
    private static final String upgradeO2PlusDir;
    private static final String upgradeO2xDir;
    private static final String upgradeByrdTDir;
    private static final String upgradeOtherDir;
    static {
        baseDirectory = GduConfig.BaseDirectory + File.separator + GduConfig.UpgradePackage;
        upgrade2Dot4Dir = baseDirectory + File.separator + GduConfig.Upgrade_2Dot4;
        upgrade5Dot8Dir = baseDirectory + File.separator + GduConfig.Upgrade_5Dot8;
        upgradeO2PlusDir = baseDirectory + File.separator + GduConfig.Upgrade_O2Plus;
        upgradeO2xDir = baseDirectory + File.separator + GduConfig.Upgrade_O2X;
        upgradeByrdTDir = baseDirectory + File.separator + GduConfig.Upgrade_ByrdT;
        upgradeOtherDir = baseDirectory + File.separator + GduConfig.Upgrade_OTher;
    }


    /**
     * Each "<br>" segment becomes a numbered line; "a<br>b" gives "1、a\n2、b\n". A log that is
     * exactly "<br>" splits into an empty array because trailing empty strings are dropped, so it
     * is returned unchanged.
     */
    public static String formatVersionLog(FirmwareUpdateBean bean) {
        String versionLog = bean.getVersion_log();
        String[] split = versionLog.split("<br>");
        if (split.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < split.length; i++) {
                sb.append(i + 1)
                  .append("、")
                  .append(split[i])
                  .append("\n");
            }
            versionLog = sb.toString();
        }

        return versionLog;
    }

    /**
     * Chinese locales take the first "<br>" segment and others take the second. If the chosen
     * segment has at most one character, the whole log is returned, e.g. "x<br>y" gives back
     * "x<br>y". Null or empty input yields "".
     */
    public static String getLocalizedLog(Context context, String versionLog) {
        if (TextUtils.isEmpty(versionLog)) {
            return "";
        }
        if (DroneUtils.isChinese(context)) {
            String[] split = versionLog.split("<br>");
            String s = split[0];
            return s.length() > 1 ? s : versionLog;
        } else {
            String[] split = versionLog.split("<br>");
            String s = split.length > 1 ? split[1] : "";
            return s.length() > 1 ? s : versionLog;
        }
    }

    /**
     * Joins the enum values of the beans' types with "、" and no trailing separator, so an empty
     * list yields "" and a single bean yields just its value.
     */
    public static String getTypeNames(List<FirmwareUpdateBean> updateBeans){
        StringBuilder sb = new StringBuilder();
        int size = updateBeans.size();
        for (int i = 0; i < size; i++) {
            FirmwareUpdateBean bean = updateBeans.get(i);
            sb.append(FirmwareType.get(bean.getType()).getValue());
            if (i != size-1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

    /**
     * A null context returns null. Types without a case here, such as COMPUTE_STICK_FIRMWARE,
     * leave the name empty, so only versionStr is returned.
     */
    public static String getComponentName(Context context, int type, String versionStr) {
        if (context == null) {
            return null;
        }
        String name = "";
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                name += context.getResources().getString(R.string.fc_component);
                break;
            case GIMBAL_4K_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_4K);
                break;
            case GIMBAL_4Ka_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_4Ka);
                break;
            case GIMBAL_10X_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_10X);
                break;
            case GIMBAL_30X_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_30X);
                break;
            case GIMBAL_GTIR800_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_Gtir800);
                break;
            case GIMBAL_30X_B_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_30X_B);
                break;
            case GIMBAL_10X_C_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_10X_C);
                break;
            case GIMBAL_35X_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_35X);
                break;
            case GIMBAL_TMC_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_TMC);
                break;
            case GIMBAL_Loudspeaker_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_Loudspeaker);
                break;
            case GIMBAL_Searchlight_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_Searchlight);
                break;
            case GIMBAL_GasDetector_FIRMWARE:
                name += context.getResources().getString(R.string.gimbal_GasDetector);
                break;
            case BATTER_FIRMWARE:
                name += context.getResources().getString(R.string.smart_battery);
                break;
            case OTA_FIRMWARE:
                name += context.getResources().getString(R.string.ota);
                break;
            case AP12_FIRMWARE:
                name += context.getResources().getString(R.string.ap12);
                break;
            case SAGA_RCA_FIRMWARE:
                name += context.getResources().getString(R.string.rca);
                break;
        }
        return name + versionStr;
    }

    /**
     * Static and mutable, so every caller shares a single current type; it starts at -1.
     */
    public static int currentType = -1;

    public static FirmwareUpdateBean currentBean = null;

    /**
     * Joins getUpgradeDir and getFileName with "/", e.g. OTA_FIRMWARE with "3.0" gives the current
     * plan directory + "/3.0.des3".
     */
    public static String getUpgradeFilePath(int type, String verNum) {
        String name = getFileName(type, verNum);
        return getUpgradeDir() + "/" + name;
    }

    /**
     * The choice depends on GlobalVariable.planType at the moment of the call, so a download and a
     * later lookup of the same package find the same directory only if the plan type has not
     * changed between them.
     */
    public static String getUpgradeDir() {
        String dir = null;
        switch (GlobalVariable.planType) {
            case O2Plan_Normal:
                dir = upgrade2Dot4Dir;
                break;
            default:
                dir = upgradeOtherDir;
                break;
        }
        return dir;
    }

    /**
     * Types without a case, including any not listed, leave filename as "", which makes
     * getUpgradeFilePath return the directory followed by "/".
     */
    public static String getFileName(int type, String verNum) {
        String filename = "";
        switch (FirmwareType.get(type)) {
            case FLY_FIRMWARE:
                filename = "GDUUpdate_" + verNum + ".tar.gz";
                break;
            case GIMBAL_4K_FIRMWARE:
            case GIMBAL_4Ka_FIRMWARE:
            case GIMBAL_10X_FIRMWARE:
            case GIMBAL_30X_FIRMWARE:
            case GIMBAL_GTIR800_FIRMWARE:
            case GIMBAL_30X_B_FIRMWARE:
            case GIMBAL_10X_C_FIRMWARE:
            case GIMBAL_35X_FIRMWARE:
            case GIMBAL_TMC_FIRMWARE:
            case GIMBAL_Loudspeaker_FIRMWARE:
            case GIMBAL_Searchlight_FIRMWARE:
            case GIMBAL_GasDetector_FIRMWARE:
            case GIMBAL_4KC_FIRMWARE:
                filename = "GDUSMB.bin";
                break;
            case BATTER_FIRMWARE:
                filename = "battery.hex";
                break;
            case OTA_FIRMWARE:
                filename = verNum + ".des3";
                break;
            case AP12_FIRMWARE:
                filename = "Video_C201d_" + verNum + ".bin";
                break;
            case SAGA_RCA_FIRMWARE:
                filename = "saga_relay_update_v" + verNum + ".tgz";
                break;
            case COMPUTE_STICK_FIRMWARE:
                filename = "RK1808_"+ verNum + ".tar.gz";
                break;
        }
        return filename;
    }

    /**
     * With filename "pkg", a plan type whose value is V, and ver "1.0", the result is "pkg_V_1.0".
     */
    public static String getPlanFileName(String filename, int type, String ver) {
        return filename + "_" + PlanType.get(type).getValue() + "_" + ver;
    }

    public static void deleteFile(String pathName) {
        FileUtils.deleteFile(pathName);
    }

    /**
     * Removes the whole base directory, so downloaded packages for every plan type are deleted,
     * not just the current one.
     */
    public static void clearUpgradeDir() {
        FileUtils.deleteDirectory(baseDirectory);
    }
}
