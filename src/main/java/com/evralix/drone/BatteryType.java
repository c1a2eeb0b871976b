package com.evralix.drone;

/**
 * 电池类型: maps the battery vendor code the drone reports (GlobalVariable.factoryCode, saved as
 * "battery_code") to the battery sub_type of the firmware server.
 */
public enum BatteryType {
    //未知厂家
    UNKNOWN((byte) 0, (byte) 0),
    //"Battery_06" on the upgrade server
    BATTERY_06((byte) 6, (byte) 6),
    //"Battery_07"
    BATTERY_07((byte) 7, (byte) 7),
    //"Battery_08"
    BATTERY_08((byte) 8, (byte) 8);

    byte vendorCode;
    byte type_InWebServer;

    BatteryType(byte vendorCode, byte type_InWebServer) {
        this.vendorCode = vendorCode;
        this.type_InWebServer = type_InWebServer;
    }

    public byte getType_InWebServer() {
        return type_InWebServer;
    }

    /**
     * A code no constant has gives UNKNOWN.
     */
    public static BatteryType get(byte vendorCode) {
        for (BatteryType e : values()) {
            if (e.vendorCode == vendorCode) {
                return e;
            }
        }
        return UNKNOWN;
    }
}
