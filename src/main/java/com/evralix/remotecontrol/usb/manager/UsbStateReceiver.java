/*
 * Turns battery broadcasts, and USB state or accessory broadcasts when delivered, into
 * isChargeByUsb calls on the manager singleton. A poll thread started in the constructor wakes
 * every 3 seconds while running. Whenever the charging flag is set, it posts message 0 to a
 * handler that calls isChargeByUsb(true), so connect attempts repeat while plugged in. Unplug and
 * detach call isChargeByUsb(false) directly. stopMonitoring ends the poll thread.
 */
package com.evralix.remotecontrol.usb.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.evralix.remotecontrol.main.GduRCManager;
import com.evralix.util.logs.RonLog;

public class UsbStateReceiver extends BroadcastReceiver {
    public final String usbStateAction = "android.hardware.usb.action.USB_STATE";
    private boolean running;
    private Handler handler;
    /**
     * Set by battery broadcasts; while true, the poll thread keeps asking the manager to connect.
     */
    private boolean charging;
    /**
     * Boxed value used as the lock that notifyTask synchronizes on, so it must stay non-null.
     */
    public Byte chargeState;
    private Thread notifyThread;
    private Thread monitorThread;
    // wakes any thread waiting on chargeState
    private Runnable notifyTask = new Runnable() {
        public void run() {
            synchronized (UsbStateReceiver.this.chargeState) {
                try {
                    UsbStateReceiver.this.chargeState.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Every 3 seconds while running, posts message 0 if charging; an interrupt during the sleep
     * ends the thread.
     */
    private Runnable pollTask = new Runnable() {
        public void run() {
            while (UsbStateReceiver.this.running) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
                if (UsbStateReceiver.this.charging) {
                    UsbStateReceiver.this.handler.sendEmptyMessage(0);
                }
            }
        }
    };

    public UsbStateReceiver() {
        // Handler() binds to the looper of the constructing thread, so construction needs a thread
        // with a Looper, and isChargeByUsb then runs on that thread.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The notify thread may post after the manager is gone.
                if (msg.what == 0 && GduRCManager.getGduRCManager() != null) {
                    GduRCManager.getGduRCManager().isChargeByUsb(true);
                }
            }
        };
        this.chargeState = 1;
        this.running = true;
        this.monitorThread = new Thread(this.pollTask);
        this.monitorThread.start();
    }

    private boolean isMegaBrand() {
        if (Build.BRAND.equals("Mega")) {
            return true;
        }
        return false;
    }

    /**
     * Unplug and detach call the manager directly, while charging only sets the flag and leaves
     * the connect attempt to the next poll, up to 3 seconds later.
     */
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction.equals("android.hardware.usb.action.USB_STATE")) {
            if (!intent.getExtras().getBoolean("connected")) {
                GduRCManager.getGduRCManager().isChargeByUsb(false);
            }
        } else if (intentAction.equals("android.hardware.usb.action.USB_ACCESSORY_ATTACHED")) {
            // nothing to do on attach
        } else {
            if (intentAction.equals("android.hardware.usb.action.USB_ACCESSORY_DETACHED")) {
                GduRCManager.getGduRCManager().isChargeByUsb(false);
            } else if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
                // -1 when the extra is missing, which matches neither branch below.
                int chargePlug = intent.getIntExtra("plugged", -1);
                RonLog.LogD("test onReceive chargePlug" + chargePlug);
                // these devices are always treated as plugged in
                if (isMegaBrand()) {
                    chargePlug = 1;
                }
                if (chargePlug == 0) {
                    this.charging = false;
                    GduRCManager.getGduRCManager().isChargeByUsb(false);
                    return;
                }
                // 1 and 2 are BatteryManager's AC and USB plug types; other values, such as
                // wireless, leave charging unchanged.
                if (chargePlug == 2 || chargePlug == 1) {
                    this.charging = true;
                    // At most one notify thread runs at a time.
                    if (this.notifyThread == null || !this.notifyThread.isAlive()) {
                        this.notifyThread = new Thread(this.notifyTask);
                        this.notifyThread.start();
                    }
                }
            }
        }
    }

    /**
     * The flag ends the poll loop and the interrupt cuts its sleep short.
     */
    public void stopMonitoring() {
        RonLog.LogD("test 连接测试 thread onDestory");
        this.running = false;
        if (this.monitorThread != null && this.monitorThread.isAlive()) {
            this.monitorThread.interrupt();
        }
        this.monitorThread = null;
    }
}
