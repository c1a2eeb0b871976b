package com.evralix.remotecontrol.relay;

import java.io.Closeable;
import java.io.IOException;

/**
 * A relay task run on UsbTaskExecutor: run() moves data until close() sets closed.
 */
public abstract class BaseRelay implements Runnable, Closeable {
    protected volatile boolean closed;

    @Override
    public abstract void close() throws IOException;

    /**
     * Closes c without throwing; null is ignored.
     */
    protected void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
