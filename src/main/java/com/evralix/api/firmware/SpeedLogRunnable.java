/*
 * Turns one speed sample in bytes per second into text with the updater's two-decimal format,
 * using M/s above 1,048,576 and k/s otherwise.
 */
package com.evralix.api.firmware;

/**
 * 下载速度记录<br/>
 */
class SpeedLogRunnable implements Runnable {
    final SpeedTimerTask timerTask;
    final long speed;

    SpeedLogRunnable(SpeedTimerTask timerTask, long speed) {
        this.timerTask = timerTask;
        this.speed = speed;
    }

    @Override
    public void run() {
        String show;
        if (speed > 1024 * 1024) {
            show = timerTask.updater.sizeFormat.format(speed * 1.0 / 1024 / 1024) + "M/s";
        } else {
            show = timerTask.updater.sizeFormat.format(speed * 1.0 / 1024) + "k/s";
        }
    }
}
