/*
 * Manages an Android USB accessory link. onResume looks up the first attached accessory, asks for
 * permission through a broadcast if needed, and opens it. Opening wraps file streams around the
 * descriptor and starts a relay thread and a relay server on UsbTaskExecutor; each chunk the
 * thread reads is handed to the server. Subclasses are told about open and close through the two
 * abstract hooks. release applies the Wi-Fi profile, closes and drops everything, and unregisters
 * the receiver. createPermissionIntent must run after context is set and before any permission
 * request.
 */
package com.evralix.remotecontrol.manager;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.remotecontrol.listener.OnResponseListener;
import com.evralix.remotecontrol.profile.LocalNetworkProfile;
import com.evralix.remotecontrol.profile.NetworkProfile;
import com.evralix.remotecontrol.profile.WifiNetworkProfile;
import com.evralix.remotecontrol.relay.RelayServer;
import com.evralix.remotecontrol.relay.UsbRelayThread;
import com.evralix.remotecontrol.usb.AbstractUsbConnection;
import com.evralix.util.logs.RonLog2File;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class UsbAccessoryConnection {

    /**
     * The same string is used for the PendingIntent and for the receiver filter, so both must stay
     * identical.
     */
    public final static String ACTION_USB_PERMISSION = "com.gdutech.action.USB_PERMISSION";

    /**
     * Minimum gap between two resume calls that actually search for an accessory.
     */
    private static final long RESUME_INTERVAL_MS = 5000L;

    protected UsbManager usbManager;

    protected Context context;

    /**
     * Set only when a search runs, so an early return leaves the timer unchanged.
     */
    private long lastResumeTime = 0L;

    /**
     * Stops repeated permission dialogs; it is cleared on a denied permission result and on
     * release.
     */
    protected boolean permissionRequested;

    protected UsbAccessory accessory;

    private PendingIntent permissionIntent;

    private boolean receiverRegistered = false;

    private ParcelFileDescriptor accessoryDescriptor;

    private RelayServer dataBuffer;

    private UsbRelayThread dataChannel;

    private FileInputStream inputStream;

    private FileOutputStream outputStream;

    private NetworkProfile protocol;

    abstract void onAccessoryOpened();

    abstract void onAccessoryClosed();

    public void createPermissionIntent() {
        // Request code 0 and flags 0; a null context here would fail, so the subclass constructor
        // sets context first.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
    }

    public void onResume() {
        RonLog2File.getSingle().saveData("test abacc onResume ");
        // lastResumeTime starts at 0, so the first call always passes; a second call within 5000
        // ms of the last search returns at once.
        if (System.currentTimeMillis() - lastResumeTime < RESUME_INTERVAL_MS) {
            RonLog2File.getSingle().saveData("onResume ======时间间隔太短");
            return;
        }
        try {
            // Both streams present means the accessory is already open, so there is nothing to
            // find.
            if (null != inputStream && null != outputStream) {
                RonLog2File.getSingle().saveData("onResume ======mUsbFileInputStream");
                return;
            }

            lastResumeTime = System.currentTimeMillis();
            findAndRequestAccessory();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        // Switches the network profile back to the Wi-Fi one before the USB side is torn down.
        startProtocolV2();
        closeStreams();
        removeDataTasks();
        // The fields are nulled after the subclass hook so that a later onResume sees no streams
        // and can reopen the accessory.
        onAccessoryClosed();
        inputStream = null;
        outputStream = null;
        accessoryDescriptor = null;
        permissionRequested = false;
        accessory = null;

        // The flag makes sure the receiver is unregistered at most once per registration.
        if (receiverRegistered) {
            receiverRegistered = false;
            context.unregisterReceiver(usbReceiver);
        }
    }

    public void closeStreams() {
        try {
            // One try covers these four closes, so an IOException from an earlier one skips the
            // ones after it; the relay server has its own try.
            FileInputStream fileInputStream = inputStream;
            if (null != fileInputStream) {
                fileInputStream.close();
            }

            FileOutputStream fileOutputStream = outputStream;
            if (null != fileOutputStream) {
                fileOutputStream.close();
            }

            ParcelFileDescriptor pfd = accessoryDescriptor;
            if (null != pfd) {
                pfd.close();
            }

            UsbRelayThread relay = dataChannel;
            if(null != relay) {
                relay.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            RelayServer socket = dataBuffer;
            if(null != socket) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * USB连接状态监听BroadcastReceiver
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A permission result or a device-attach broadcast leads to opening the accessory
            // stored by findAndRequestAccessory, unless the streams are already open.
            if (action.equals(UsbAccessoryConnection.ACTION_USB_PERMISSION)
                    | action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {

                if (null != inputStream && null != outputStream) {
                    return;
                }
                // A permission result without permission clears the request flag, so the next
                // onResume asks again.
                if (!usbManager.hasPermission(accessory)) {
                    if (action.equals(UsbAccessoryConnection.ACTION_USB_PERMISSION)) {
                        permissionRequested = false;
                    }
                    return;
                }
                openAccessory(accessory);

            } else if (action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            }
        }
    };

    private void registerReceiver() {

        // Registered only when a permission request is about to be made.
        IntentFilter usbFilter = new IntentFilter(ACTION_USB_PERMISSION);
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, usbFilter);
        receiverRegistered = true;
    }

    private void findAndRequestAccessory() throws Exception {

        RonLog2File.getSingle().saveData("开始获取权限====");
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        // Only the first accessory in the list is considered; a null list means nothing is
        // attached and the method does nothing.
        UsbAccessory locAccessory = accessories == null ? null : accessories[0];
        if (locAccessory != null) {
            accessory = locAccessory;
            if (usbManager.hasPermission(locAccessory)) {
                openAccessory(locAccessory);

            } else {
                // The class-wide lock keeps concurrent callers from issuing duplicate permission
                // requests.
                synchronized (UsbAccessoryConnection.class) {

                    if (!permissionRequested) {
                        if (!receiverRegistered) {
                            registerReceiver();
                        }
                        // The answer arrives later as an ACTION_USB_PERMISSION broadcast handled
                        // by usbReceiver.
                        usbManager.requestPermission(locAccessory, permissionIntent);
                        permissionRequested = true;
                    }
                }
            }

        }
    }

    private void openAccessory(UsbAccessory locAccessory) {

        // On a null descriptor nothing else happens and the streams stay null, so a later resume
        // can retry.
        accessoryDescriptor = usbManager.openAccessory(locAccessory);
        if (null != accessoryDescriptor) {
            // The local network profile is applied before the streams and relay tasks start.
            startProtocolV1();

            inputStream = AbstractUsbConnection.accessoryStreams.openInput(accessoryDescriptor);
            outputStream = AbstractUsbConnection.accessoryStreams.openOutput(accessoryDescriptor);
            // Must come after both streams are assigned, because the relay thread is built from
            // them.
            startDataChannel();
            onAccessoryOpened();
        }
    }

    private void removeDataTasks() {

        try {
            // ThreadPoolExecutor.remove only drops tasks still waiting in the queue; a task
            // already running is not stopped by this.
            UsbTaskExecutor.getInstance().cancel(dataChannel);
            UsbTaskExecutor.getInstance().cancel(dataBuffer);
            dataChannel = null;
            dataBuffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动与飞机通讯
     */
    private void startDataChannel() {

        // The relay server is created once and reused across reopenings until removeDataTasks
        // clears it.
        if (null == dataBuffer) {
            dataBuffer = new RelayServer();
            UsbTaskExecutor.getInstance().execute(dataBuffer);
        }

        // A new relay thread is made on every open; each chunk it reports is pushed into the relay
        // server.
        dataChannel = new UsbRelayThread(inputStream, outputStream, new OnResponseListener() {
            @Override
            public void onResponse(byte[] data) {
                // Reads the dataBuffer field at callback time, not at construction.
                dataBuffer.setUsbData(data);
            }
        });
        UsbTaskExecutor.getInstance().execute(dataChannel);
    }

    private void startProtocolV1() {
        protocol = new LocalNetworkProfile();
        protocol.applyAll();
    }

    private void startProtocolV2() {
        protocol = new WifiNetworkProfile();
        protocol.applyAll();
    }
}
