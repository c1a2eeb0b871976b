/*
 * Process-wide holder of a fixed pool of ten threads, used to run the USB relay tasks. getInstance
 * returns the instance created by the holder class on first use. cancel only removes tasks that
 * have not yet started.
 */
package com.evralix.remotecontrol.manager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 说明：执行USB数据收发任务的线程池
 */
public class UsbTaskExecutor {


    private ThreadPoolExecutor executor;

    public static UsbTaskExecutor getInstance() {

        return InstanceHolder.INSTANCE;
    }

    public UsbTaskExecutor() {

        executor = createExecutor();
    }

    private ThreadPoolExecutor createExecutor() {

        // Core and maximum are both 10 with an unbounded queue, so an eleventh task waits in the
        // queue instead of being rejected.
        return new ThreadPoolExecutor(10, 10, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void execute(Runnable runnable) {

        // Recreates the pool if the field is ever null.
        if (executor == null) {
            executor = createExecutor();
        }

        executor.execute(runnable);
    }

    public void cancel(Runnable runnable) {
        ThreadPoolExecutor locExecutor = executor;
        if (locExecutor != null) {
            locExecutor.remove(runnable);
        }
    }

    private static class InstanceHolder {
        private static final UsbTaskExecutor INSTANCE = new UsbTaskExecutor();
    }
}
