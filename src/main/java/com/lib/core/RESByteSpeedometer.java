package com.lib.core;

import java.util.LinkedList;

/**
 * 码率统计: bytes per second over the last timeGranularity milliseconds.
 */
public class RESByteSpeedometer {

    private final int timeGranularity;
    private final LinkedList<long[]> gains = new LinkedList<>();

    public RESByteSpeedometer(int timeGranularity) {
        this.timeGranularity = timeGranularity;
    }

    public synchronized void gain(int byteCount) {
        gains.add(new long[]{System.currentTimeMillis(), byteCount});
    }

    public synchronized int getSpeed() {
        long now = System.currentTimeMillis();
        while (!gains.isEmpty() && now - gains.getFirst()[0] > timeGranularity) {
            gains.removeFirst();
        }
        long sum = 0;
        for (long[] gain : gains) {
            sum += gain[1];
        }
        return (int) (sum * 1000 / timeGranularity);
    }
}
