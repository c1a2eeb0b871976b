/*
 * Connects the generic USB accessory lifecycle to an OnGDUUsbListener. When the accessory opens,
 * the listener's openUsbModel is called. When it closes, the streams are closed first and then
 * closeUsbModel is called; a null listener is simply skipped.
 */
package com.evralix.remotecontrol.manager;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.evralix.remotecontrol.listener.OnGDUUsbListener;

public class GduUsbConnection extends UsbAccessoryConnection {
    private OnGDUUsbListener usbListener;

    public GduUsbConnection(Context context, UsbManager usbManager) {
        // context must be assigned before createPermissionIntent, because the PendingIntent is
        // built from it.
        this.context = context;
        createPermissionIntent();
        this.usbManager = usbManager;
    }

    public void setUsbListener(OnGDUUsbListener usbListener) {
        this.usbListener = usbListener;
    }

    @Override
    void onAccessoryOpened() {
        if (null != usbListener) {

            usbListener.openUsbModel();
        }
    }

    @Override
    void onAccessoryClosed() {
        closeStreams();
        if (null != usbListener) {
            usbListener.closeUsbModel();
        }
    }
}
