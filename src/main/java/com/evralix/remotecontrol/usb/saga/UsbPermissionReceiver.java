/*
 * Receives USB permission broadcasts, logs each one to file and logcat, and calls
 * onPermissionGranted only for the permissionAction action with the granted extra true. Denied or
 * other broadcasts are only logged; this class never calls onPermissionDenied or onDeviceReady.
 */
package com.evralix.remotecontrol.usb.saga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2FileApi;

public class UsbPermissionReceiver extends BroadcastReceiver {
    public final String permissionAction = "com.android.gdu.saga.USB_PERMISSION";
    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra counts as not granted.
        boolean result = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
        RonLog2FileApi.getSingle().saveData("onReceive:" + result + "," + action);
        RonLog.LogD("onReceive:" + result+","+action);
        if (action.equals(permissionAction) && result) {
            if (callback != null) {
                callback.onPermissionGranted();
            }
        }
    }

    public interface PermissionCallback {
        void onPermissionDenied();

        void onPermissionGranted();

        void onDeviceReady();
    }
}
