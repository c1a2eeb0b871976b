package com.evralix.drone;

/**
 * Z4B 图传版本, each version as 8 upper-case hex digits.
 */
public class ImgVersion_Z4B {
    //基带版本
    private String baseBandVersion;
    //固件版本
    private String firmwareVersion;
    //MCU2版本
    private String mcu2_version;

    public String getBaseBandVersion() {
        return baseBandVersion;
    }

    public void setBaseBandVersion(String baseBandVersion) {
        this.baseBandVersion = baseBandVersion;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getMcu2_version() {
        return mcu2_version;
    }

    public void setMcu2_version(String mcu2_version) {
        this.mcu2_version = mcu2_version;
    }
}
