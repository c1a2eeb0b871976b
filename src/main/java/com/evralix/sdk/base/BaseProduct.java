/*
 * Abstract base for a connected product, giving subclasses lists of its cameras and gimbals and
 * requiring the model, connection state, an asynchronous serial number lookup and a diagnostics
 * callback.
 */
package com.evralix.sdk.base;

import com.evralix.drone.Model;
import com.evralix.sdk.camera.GDUCamera;
import com.evralix.sdk.gimbal.GDUGimbal;
import com.evralix.sdk.util.CommonCallbacks;

import java.util.List;

public abstract class BaseProduct {
    protected List<GDUCamera> cameras;
    protected List<GDUGimbal> gimbals;

    public abstract Model getModel();

    public abstract boolean isConnected();

    public abstract void getProductSN(CommonCallbacks.CompletionCallbackWith<String> callback);

    public abstract void setDiagnosticsInformationCallback(GDUDiagnostics.DiagnosticsInformationCallback callback);
}
