/*
 * Abstract base for hardware parts: subclasses track link state in the shared isConnected flag,
 * report firmware versions through a callback, and tell one ComponentListener when connectivity
 * changes.
 */
package com.evralix.sdk.base;

import com.evralix.sdk.util.CommonCallbacks;

/**
 * 部件基类
 */

public abstract class BaseComponent {
    protected ComponentListener mComponentListener;

    protected boolean isConnected;

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Only stores the flag; it does not call the listener.
     */
    protected void connectChanged(boolean isConnected) {
        this.isConnected = isConnected;
    }

    public abstract void getFirmwareVersion(CommonCallbacks.CompletionCallbackWith<String> callback);

    protected abstract void destroy();

    public abstract void setComponentListener(ComponentListener componentListener);

    /**
     * 部件监听器
     */
    public interface ComponentListener {
        void onConnectivityChange(boolean connect);
    }
}
