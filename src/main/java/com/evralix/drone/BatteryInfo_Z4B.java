package com.evralix.drone;

/**
 * Z4B 电池信息, the value type of GduInfoManager.getBatteryInfo_Z4b.
 */
public class BatteryInfo_Z4B {
}
