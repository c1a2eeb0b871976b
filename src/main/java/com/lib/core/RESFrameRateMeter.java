package com.lib.core;

/**
 * 帧率统计: frames counted since the last reading (or reSet), per second; a reading taken within
 * a second of the last one returns that one again.
 */
public class RESFrameRateMeter {

    private int count;
    private long lastTime = System.currentTimeMillis();
    private float fps;

    public synchronized void count() {
        count++;
    }

    public synchronized float getFps() {
        long now = System.currentTimeMillis();
        if (now - lastTime >= 1000) {
            fps = count * 1000f / (now - lastTime);
            count = 0;
            lastTime = now;
        }
        return fps;
    }

    public synchronized void reSet() {
        count = 0;
        fps = 0;
        lastTime = System.currentTimeMillis();
    }
}
