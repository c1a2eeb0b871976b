package com.evralix.remotecontrol.usb.manager;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.listener.OnGDUUsbListener;
import com.evralix.remotecontrol.manager.OnChargeByUsbListener;
import com.evralix.remotecontrol.usb.AbstractUsbConnection;
import com.evralix.remotecontrol.usb.saga.SagaDevice;
import com.evralix.util.logs.RonLog;

/**
 * Process-wide holder of the USB link. It tracks whether the link is open and reacts to charge
 * state.
 */
public class GduUsbManager {
    private static GduUsbManager INSTANCE = null;
    private Context context;
    private UsbStateReceiver usbStateReceiver;
    private OnGDUUsbListener userListener;
    private boolean usbOpen;
    private OnChargeByUsbListener chargeListener;
    private AbstractUsbConnection usbLink;
    private OnGDUUsbListener internalListener = new OnGDUUsbListener() {
        // The usbOpen flag set here is what isChargeByUsb checks so an open link is not
        // reconnected.
        public void openUsbModel() {
            GduUsbManager.this.usbOpen = true;
            GlobalVariable.isKuXin = true;
            if (GduUsbManager.this.userListener != null) {
                GduUsbManager.this.userListener.openUsbModel();
            }
        }

        public void closeUsbModel() {
            GduUsbManager.this.usbOpen = false;
            if (GduUsbManager.this.userListener != null) {
                GduUsbManager.this.userListener.closeUsbModel();
            }
        }
    };

    private GduUsbManager() {
    }

    /**
     * Initialisation is lazy and unsynchronised, so the first call should come from a single
     * thread.
     */
    public static GduUsbManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GduUsbManager();
        }
        return INSTANCE;
    }

    public void setOnChargeByUsbListener(OnChargeByUsbListener listener) {
        this.chargeListener = listener;
    }

    public void setOnGDUUsbListener(OnGDUUsbListener listener) {
        this.userListener = listener;
    }

    public void onCreate(Context context) {
        this.context = context;
        // The receiver is registered only once, and only for battery changes.
        if (this.usbStateReceiver == null) {
            this.usbStateReceiver = new UsbStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            context.registerReceiver(this.usbStateReceiver, intentFilter);
        }
        // Each call replaces any existing link with a new one.
        this.usbLink = new SagaDevice(this.context);
        this.usbLink.setListener(this.internalListener);
    }

    public boolean isHadConnRC() {
        if (this.usbLink != null) {
            return this.usbLink.hasReceivedData();
        }
        return false;
    }

    public void onDestory() {
        // Unregistering happens only while context is held, so a second call skips it.
        if (this.context != null) {
            if (this.usbStateReceiver != null) {
                this.context.unregisterReceiver(this.usbStateReceiver);
            }
            this.context = null;
        }
        if (this.usbLink != null) {
            this.usbLink.destroy();
        }
    }

    public void notifyRemoteReverse(boolean flag) {
        if (this.usbLink != null) {
            this.usbLink.setStreaming(flag);
        }
    }

    public void sendfrequencyID2Remote(byte[] bufferData) {
        if (this.usbLink != null) {
            this.usbLink.sendData(bufferData);
        }
    }

    public boolean sendFileDataByUsb(byte[] data, int length) {
        if (this.usbLink != null) {
            return this.usbLink.sendCommand(data, length);
        }
        return false;
    }

    public boolean sendData2Usb2(byte[] data, int length) {
        if (this.usbLink != null) {
            return this.usbLink.sendCommandChecked(data, length);
        }
        return false;
    }

    public void startFwUpgrade(String url, FwUpgradeProgressListener listener) {
        if (this.usbLink != null) {
            this.usbLink.upgradeFirmware(url, listener);
        }
    }

    public void isChargeByUsb(boolean isCharge) {
        RonLog.LogD("isChargeByUsb() usbConnectionHadCreate = " + this.usbOpen + "; isCharge " + isCharge);
        if (this.chargeListener != null) {
            this.chargeListener.onCharge(isCharge);
        }
        // Connects only when charging and not already open. The receiver's 3-second poll repeats
        // this while charging, which retries the connection.
        if (isCharge && !this.usbOpen) {
            // A link is created here only when an accessory is attached. This needs the context
            // set by onCreate.
            if (this.usbLink == null) {
                UsbManager manager = (UsbManager) this.context.getSystemService("usb");
                UsbAccessory[] accessoryList = manager.getAccessoryList();
                if (accessoryList != null && accessoryList.length > 0) {
                    this.usbLink = new SagaDevice(this.context);
                    this.usbLink.setListener(this.internalListener);
                }
            }
            if (this.usbLink != null) {
                this.usbLink.connect();
            }
        } else if (!isCharge && this.usbLink != null) {
            this.usbLink.close();
        }
    }
}
