package com.evralix.sdk.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evralix.api.firmware.FirmwareUtils;
import com.evralix.common.GlobalVariable;
import com.evralix.drone.FirmwareType;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.UpgradeLog2File;

/**
 * 读取飞机各部件版本: the flight controller (with the system version), the image transmission
 * and the battery are asked one after another over the drone link. Each reply is status byte 0,
 * then the version: flight controller [9].[10]/100 and system [1..8] as GduFirmwareManager reads
 * them, image transmission [1].[2].[3], battery the int at [1]. Each version found is saved where
 * CommonUtils.getSavedVersion reads it and reported by onFirmwareGet; onVersionReqEnd follows the
 * last reply or timeout. Listener calls run on the main thread.
 */
public class FirmwareVersion implements IFirmwareVersion {
    private static final FirmwareType[] READ_TYPES = {FirmwareType.FLY_FIRMWARE, FirmwareType.OTA_FIRMWARE,
            FirmwareType.IMAGE_TRANSMISSION_FIRMWARE, FirmwareType.BATTER_FIRMWARE};

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnFirmwareVersionGetListener listener;

    public FirmwareVersion(Context context) {
        this.context = context;
    }

    @Override
    public void setOnFirmwareGetListener(OnFirmwareVersionGetListener listener) {
        this.listener = listener;
    }

    @Override
    public void getFlyFirmwareVersion() {
        GduCommunication3 communication = GduSocketManager.getInstance().getCommunication();
        communication.getFlyVersion((code, frame) -> {
            if (isValid(code, frame, 11)) {
                byte[] content = frame.frameContent;
                saveVersion(FirmwareType.FLY_FIRMWARE, String.valueOf(content[9] + content[10] / 100F));
                saveVersion(FirmwareType.OTA_FIRMWARE, "" + ByteUtilsLowBefore.byte2long(content, 1));
            }
            communication.getImageTransmissionVersion((code1, frame1) -> {
                if (isValid(code1, frame1, 4)) {
                    byte[] content = frame1.frameContent;
                    saveVersion(FirmwareType.IMAGE_TRANSMISSION_FIRMWARE, content[1] + "." + content[2] + "." + content[3]);
                }
                communication.getBatterInfo((code2, frame2) -> {
                    if (isValid(code2, frame2, 5)) {
                        saveVersion(FirmwareType.BATTER_FIRMWARE, "" + ByteUtilsLowBefore.byte2Int(frame2.frameContent, 1));
                    }
                    mainHandler.post(() -> {
                        if (listener != null) {
                            listener.onVersionReqEnd();
                        }
                    });
                });
            });
        });
    }

    /**
     * 清除已保存的版本, so a part that does not answer is not taken at its last version.
     */
    @Override
    public void initFlyVersionCache() {
        for (FirmwareType type : READ_TYPES) {
            initFlyVersionCacheByType(type);
        }
    }

    @Override
    public void initFlyVersionCacheByType(FirmwareType type) {
        SPUtils.put(context, versionKey(type), "");
    }

    private boolean isValid(byte code, GduFrame3 frame, int length) {
        return code == 0 && frame != null && frame.frameContent != null && frame.frameContent.length >= length;
    }

    private void saveVersion(FirmwareType type, String version) {
        UpgradeLog2File.getSingle().saveData("FirmwareVersion " + type.getEnValue() + " = " + version);
        SPUtils.put(context, versionKey(type), version);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onFirmwareGet(type);
            }
        });
    }

    private String versionKey(FirmwareType type) {
        return FirmwareUtils.getPlanFileName("fly_type", GlobalVariable.planType.getKey(), type.getEnValue());
    }
}
