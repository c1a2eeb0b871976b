/*
 * Receives downlink and uplink link quality as integer percentages.
 */
package com.evralix.sdk.airlink;

public interface SignalQualityCallback {

    void onUpdate(int downlinkQuality, int uplinkQuality);
}
