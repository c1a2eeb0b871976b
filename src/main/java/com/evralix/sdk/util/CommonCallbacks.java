/*
 * Declares callback interfaces: one taking only an error object, two with a one- or two-value
 * success path plus a GDUError failure path, and one receiving raw byte arrays.
 */
package com.evralix.sdk.util;

import com.evralix.common.error.GDUError;

public class CommonCallbacks {
    public interface CompletionCallback<T extends GDUError> {
        public void onResult(T error);
    }

    public interface CompletionCallbackWithTwoParam<X, Y> {
        public void onSuccess(X t, Y y);

        public void onFailure(GDUError error);
    }

    public interface CompletionCallbackWith<T> {
        public void onSuccess(T t);

        public void onFailure(GDUError error);
    }

    public interface CustomMsgCallback {
        public void onReceive(byte[] data);
    }
}
