/*
 * Relays the USB upgrade started for AP12 firmware to the updater's handler: each progress value
 * is posted as a Float under code 2, and completion as code 21, which finishes the update.
 */
package com.evralix.api.firmware;

import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;

class UpgradeProgressListener implements FwUpgradeProgressListener {
    final UpdateMessageHandler messageHandler;

    UpgradeProgressListener(UpdateMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    @Override
    public void onProgress(int progress) {
        messageHandler.updater.handler.obtainMessage(2, Float.valueOf((float) progress)).sendToTarget();
    }

    @Override
    public void onFinish() {
        messageHandler.updater.handler.obtainMessage(21).sendToTarget();
    }
}
