package com.evralix.drone;

/**
 * 固件类型. key: the "type" of the firmware server and the type byte of the upgrade flow (unique,
 * 1..23, fits in a byte); value: display name; enValue: ASCII id in the saved preference keys and
 * in the "<enValue>.firmware" file name.
 */
public enum FirmwareType {
    //飞控
    FLY_FIRMWARE(1, "Flight controller", "fly"),
    //电池
    BATTER_FIRMWARE(2, "Smart battery", "battery"),
    //系统固件
    OTA_FIRMWARE(3, "Image transmission (OTA)", "ota"),
    //图传中继
    AP12_FIRMWARE(4, "AP12 module", "ap12"),
    //遥控器接收器
    SAGA_RCA_FIRMWARE(5, "Remote controller", "saga_rca"),
    //计算棒
    COMPUTE_STICK_FIRMWARE(6, "Compute stick", "compute_stick"),
    //云台
    CLOUD_FIRMWARE(7, "Gimbal", "gimbal"),
    //飞控协处理器
    FC_COPROCESSOR_FIRMWARE(8, "Coprocessor", "fc_coprocessor"),
    //图传
    IMAGE_TRANSMISSION_FIRMWARE(9, "Image transmission", "image_transmission"),
    //升级补丁
    UPGRADE_PATCH_FIRMWARE(10, "Platform", "upgrade_patch"),
    GIMBAL_4K_FIRMWARE(11, "4K gimbal", "gimbal_4k"),
    GIMBAL_4Ka_FIRMWARE(12, "4K gimbal (A)", "gimbal_4ka"),
    GIMBAL_4KC_FIRMWARE(13, "4KC gimbal", "gimbal_4kc"),
    GIMBAL_10X_FIRMWARE(14, "10x zoom gimbal", "gimbal_10x"),
    GIMBAL_10X_C_FIRMWARE(15, "10x zoom gimbal (C)", "gimbal_10x_c"),
    GIMBAL_30X_FIRMWARE(16, "30x zoom gimbal", "gimbal_30x"),
    GIMBAL_30X_B_FIRMWARE(17, "30x zoom gimbal (B)", "gimbal_30x_b"),
    GIMBAL_35X_FIRMWARE(18, "35x zoom gimbal", "gimbal_35x"),
    GIMBAL_GTIR800_FIRMWARE(19, "Thermal gimbal GTIR800", "gimbal_gtir800"),
    GIMBAL_TMC_FIRMWARE(20, "TMC gimbal", "gimbal_tmc"),
    GIMBAL_Loudspeaker_FIRMWARE(21, "Loudspeaker", "gimbal_loudspeaker"),
    GIMBAL_Searchlight_FIRMWARE(22, "Searchlight", "gimbal_searchlight"),
    GIMBAL_GasDetector_FIRMWARE(23, "Gas detector", "gimbal_gas_detector");

    int key;
    String value;
    String enValue;

    FirmwareType(int key, String value, String enValue) {
        this.key = key;
        this.value = value;
        this.enValue = enValue;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getEnValue() {
        return enValue;
    }

    /**
     * Returns null when no constant has the key.
     */
    public static FirmwareType get(int key) {
        for (FirmwareType e : values()) {
            if (e.getKey() == key) {
                return e;
            }
        }
        return null;
    }
}
