/*
 * Runs on the Timer thread each second, posting bytes moved since the previous sample to the
 * updater's handler, then recording the current count as the new sample.
 */
package com.evralix.api.firmware;

import java.util.TimerTask;

class SpeedTimerTask extends TimerTask {
    final FirmwareUpdater2 updater;

    SpeedTimerTask(FirmwareUpdater2 updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        long speed = Math.abs(updater.downloadedBytes - updater.lastSampledBytes);
        updater.handler.post(new SpeedLogRunnable(this, speed));
        updater.lastSampledBytes = updater.downloadedBytes;
    }
}
