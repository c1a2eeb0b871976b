/*
 * Watches USB and charging broadcasts and tells GduDroneApi whether the app should count as in the
 * foreground. A false USB state, a detached accessory or a battery report with no power source
 * calls onForegroundChanged(false) at once. A USB power report sets powerConnected and wakes a
 * worker thread waiting on lock; after two seconds the worker rechecks the flag and posts a
 * message so the handler calls onForegroundChanged(true). The worker starts in the constructor and
 * ends after onDestory.
 */
package com.evralix.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;

public class GduUsbReceiver extends BroadcastReceiver {
    public final String usbStateAction = "android.hardware.usb.action.USB_STATE";
    /**
     * Volatile because the receiver writes it and the worker thread reads it after its pause.
     */
    private volatile boolean powerConnected;
    private boolean running;
    private Thread worker;
    private Runnable monitorTask = new Runnable() {
        @Override
        public void run() {
            while (running) {
                synchronized (lock) {
                    try {
                        lock.wait();
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                        break;
                    }
                }
                try {
                    // If a no-power battery report arrives during this pause, powerConnected is
                    // false by the check below and nothing is posted.
                    Thread.sleep(2000);
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                    break;
                }
                if (powerConnected) {
                    messageHandler.sendEmptyMessage(0);
                }
            }
        }
    };

    /**
     * Moves the foreground call off the worker thread, using the context saved by the last
     * onReceive.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                GduDroneApi.getInstance().onForegroundChanged(context, true);
            }
        }
    };

    private Context context;
    public Byte lock;

    public GduUsbReceiver() {
        lock = 1;
        running = true;
        worker = new Thread(monitorTask);
        worker.start();
    }

    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getAction();
        if (action.equals(usbStateAction)) {
            boolean isUsbConnected = intent.getExtras().getBoolean("connected");
            if (!isUsbConnected) {
                GduDroneApi.getInstance().onForegroundChanged(context, false);
            }
        } else if (action.equals(UsbManager.ACTION_USB_ACCESSORY_ATTACHED)) {
            // an attached accessory needs no action here
            return;
        } else if (action.equals(UsbManager.ACTION_USB_ACCESSORY_DETACHED)) {
            GduDroneApi.getInstance().onForegroundChanged(context, false);
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Plugged is 0 on battery power and -1 when the extra is missing, which matches
            // neither branch; other sources such as AC are ignored.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (plugged == 0) {
                powerConnected = false;
                GduDroneApi.getInstance().onForegroundChanged(context, false);
            } else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
                powerConnected = true;
                synchronized (lock) {
                    try {
                        lock.notify();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * An interrupt while waiting or sleeping makes the worker break out of its loop.
     */
    public void onDestory() {
        running = false;
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
        }
        worker = null;
    }
}
