/*
 * Callback handed through startFwUpgrade to the link's upgradeFirmware, reporting progress and
 * completion.
 */
package com.evralix.remotecontrol.usb.manager;

public interface FwUpgradeProgressListener {
    void onFinish();

    void onProgress(int progress);
}
