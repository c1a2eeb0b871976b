package com.evralix.sdk.airlink;

import com.evralix.api.GduDroneApi;
import com.evralix.common.GlobalVariable;

/**
 * Helpers the 4G link polls with.
 */
public class AirlinkUtils {

    /**
     * Asks the drone for its serial number; the answer lands in GlobalVariable.SN.
     */
    public static void getUnique() {
        GduDroneApi.getInstance().requestUniqueCode();
    }

    /**
     * Whether the aircraft itself is connected to the MQTT broker, as its 4G status reports.
     */
    public static boolean aircraftIsConnect() {
        return GlobalVariable.sFourthGStatus != null && GlobalVariable.sFourthGStatus.mqtt_connect_status == 1;
    }
}
