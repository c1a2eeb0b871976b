/*
 * Gives the app one shared point of control over a single USB link to the remote controller, a
 * SagaDevice used through AbstractUsbConnection. getInstance builds the instance, and onCreate
 * registers a UsbStateReceiver for battery broadcasts and creates the link with internalListener
 * attached. The receiver reports charge state back through isChargeByUsb. That method connects the
 * link while charging with the link closed, and closes it when charging stops. internalListener
 * keeps usbOpen in step with link callbacks and forwards them to the user and rc listeners. Most
 * other methods delegate to the link, doing nothing or returning false when there is none, and
 * onDestroy tears everything down and clears the singleton.
 */
package com.evralix.remotecontrol.main;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocketmodel.RCUSBType;
import com.evralix.remotecontrol.listener.OnGDUUsbListener;
import com.evralix.remotecontrol.manager.OnChargeByUsbListener;
import com.evralix.remotecontrol.usb.AbstractUsbConnection;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.remotecontrol.usb.manager.UsbStateReceiver;
import com.evralix.remotecontrol.usb.saga.OnGetCOMII_VersionListener;
import com.evralix.remotecontrol.usb.saga.OnGetSkyModelStatus;
import com.evralix.remotecontrol.usb.saga.SagaDevice;
import com.evralix.util.logs.RonLog;

public class GduRCManager implements IRCManager {
    /**
     * Cleared by onDestroy, so the next getInstance builds and registers a fresh instance with a
     * new receiver and link.
     */
    private static GduRCManager INSTANCE = null;
    private Context context;
    private UsbStateReceiver usbStateReceiver;
    private OnGDUUsbListener userListener;
    private OnRCManagerListener rcListener;
    /**
     * True between the link's openUsbModel and closeUsbModel callbacks; isChargeByUsb reads it so
     * that it does not reconnect a link that is already open.
     */
    private boolean usbOpen;
    private OnChargeByUsbListener chargeListener;
    private AbstractUsbConnection usbLink;
    /**
     * Attached to each link this class creates, in onCreate and in isChargeByUsb, so open and
     * close events update usbOpen before the user and rc listeners see them.
     */
    private OnGDUUsbListener internalListener = new OnGDUUsbListener() {
        public void openUsbModel() {
            GduRCManager.this.usbOpen = true;
            GlobalVariable.isKuXin = true;
            if (GduRCManager.this.userListener != null) {
                GduRCManager.this.userListener.openUsbModel();
            }
            if (GduRCManager.this.rcListener != null) {
                // Reports the type of whatever link usbLink holds at the moment of the callback.
                GduRCManager.this.rcListener.onUsbOpen(GduRCManager.this.usbLink.getUsbType());
            }
        }

        public void closeUsbModel() {
            GduRCManager.this.usbOpen = false;
            if (GduRCManager.this.userListener != null) {
                GduRCManager.this.userListener.closeUsbModel();
            }
            if (GduRCManager.this.rcListener != null) {
                GduRCManager.this.rcListener.onUsbClose();
            }
        }
    };

    private GduRCManager() {
    }

    /**
     * Initialisation is lazy and unsynchronised, so the first call should come from a single
     * thread. The first call keeps the context and creates the USB link.
     */
    public static GduRCManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new GduRCManager();
            INSTANCE.onCreate(context);
        }
        return INSTANCE;
    }

    /**
     * The instance, or null before getInstance(Context).
     */
    public static GduRCManager getGduRCManager() {
        return INSTANCE;
    }

    public void setOnRCManagerListener(OnRCManagerListener listener) {
        this.rcListener = listener;
    }

    /**
     * Both check methods lead to the same connect call on the link; with no link nothing happens.
     */
    public void startCheck() {
        startCheck2();
    }

    public void startCheck2() {
        if (this.usbLink != null) {
            this.usbLink.connect();
        }
    }

    public void closeConnect() {
        if (this.usbLink != null) {
            this.usbLink.close();
        }
    }

    /**
     * Only hands the listener to the link; this method itself sends nothing.
     */
    public void querySkyModelCurrentStatus(OnGetSkyModelStatus listener) {
        if (this.usbLink != null) {
            this.usbLink.setSkyModelListener(listener);
        }
    }

    /**
     * Likewise only stores the listener on the link.
     */
    public void getCOMII_Version(OnGetCOMII_VersionListener listener) {
        if (this.usbLink != null) {
            this.usbLink.setCom2VersionListener(listener);
        }
    }

    public void setOnChargeByUsbListener(OnChargeByUsbListener listener) {
        this.chargeListener = listener;
    }

    public void setOnGDUUsbListener(OnGDUUsbListener listener) {
        this.userListener = listener;
    }

    /**
     * The receiver is registered once per instance and listens only for battery-change broadcasts.
     * The link is created anew on each call, replacing any earlier reference.
     */
    public void onCreate(Context context) {
        this.context = context;
        if (this.usbStateReceiver == null) {
            this.usbStateReceiver = new UsbStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
            context.registerReceiver(this.usbStateReceiver, intentFilter);
        }
        this.usbLink = new SagaDevice(this.context);
        this.usbLink.setListener(this.internalListener);
    }

    /**
     * True only once the link reports it has received data; false when there is no link.
     */
    public boolean isHadConnRC() {
        if (this.usbLink != null) {
            return this.usbLink.hasReceivedData();
        }
        return false;
    }

    /**
     * The receiver is unregistered only while a context is held, and the context is then dropped,
     * so a repeated call skips the unregister.
     */
    public void onDestroy() {
        if (this.context != null) {
            if (this.usbStateReceiver != null) {
                this.context.unregisterReceiver(this.usbStateReceiver);
            }
            this.context = null;
        }
        if (this.usbLink != null) {
            this.usbLink.destroy();
        }
        INSTANCE = null;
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

    /**
     * Returns the link's result, or false when there is no link, so callers see a failed send.
     */
    public boolean sendFileDataByUsb(byte[] data, int length) {
        if (this.usbLink != null) {
            return this.usbLink.sendCommand(data, length);
        }
        return false;
    }

    /**
     * Same contract as sendFileDataByUsb, but through the link's checked send.
     */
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

    /**
     * Driven by UsbStateReceiver: called with true every 3 seconds while charging, and with false
     * on unplug or accessory detach. The charge listener hears every call before the link is
     * touched.
     */
    public void isChargeByUsb(boolean isCharge) {
        RonLog.LogD("isChargeByUsb() usbConnectionHadCreate = " + this.usbOpen + "; isCharge " + isCharge);
        if (this.chargeListener != null) {
            this.chargeListener.onCharge(isCharge);
        }
        // Charging with the link closed: a link is built only if none exists and the system lists
        // at least one USB accessory, then a connect is attempted. For example, a cable plugged in
        // with no accessory and no link leaves usbLink null, and the next poll tries again.
        if (isCharge && !this.usbOpen) {
            if (this.usbLink == null) {
                // "usb" is the UsbManager service name; getAccessoryList may return null when
                // nothing is attached.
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
