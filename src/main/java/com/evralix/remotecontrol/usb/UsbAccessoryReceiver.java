/*
 * Receives broadcasts and compares each intent's action with three constants: a custom permission
 * action and the platform's accessory-detached and accessory-attached actions. Only the detached
 * branch reads anything, taking the UsbAccessory from UsbManager.EXTRA_ACCESSORY into a local
 * variable.
 */
package com.evralix.remotecontrol.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

public class UsbAccessoryReceiver extends BroadcastReceiver {
    private static final String INTENT_ACTION_GRANT_USB = "com.gdutech.action.USB_PERMISSION";
    private static final String INTENT_ACTION_DETACHED = "android.hardware.usb.action.USB_ACCESSORY_DETACHED";
    private static final String INTENT_ACTION_ATTACHED = "android.hardware.usb.action.USB_ACCESSORY_ATTACHED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // equals is called on the constant, so an intent with a null action matches no branch.
        if (INTENT_ACTION_GRANT_USB.equals(action)) {

        } else if (INTENT_ACTION_DETACHED.equals(action)) {
            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY);

        } else if (INTENT_ACTION_ATTACHED.equals(action)) {
        }
    }

}
