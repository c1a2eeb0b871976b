/*
 * Callback for a sky-model on/off state and a raw byte array of match IDs.
 */
package com.evralix.remotecontrol.usb.saga;

public interface OnGetSkyModelStatus {
    void onGetSkyModelStatus(boolean isOn);
    void onGgetSkyMatchIds(byte[] bMatchIds);
}
