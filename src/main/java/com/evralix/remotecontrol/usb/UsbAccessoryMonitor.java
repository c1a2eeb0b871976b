/*
 * Watches for an Android USB accessory and reports the outcome to an AccessoryCallback. A
 * background thread polls UsbManager once per second and posts a message to a Handler, which calls
 * the listener on the thread that built this object. The poll skips its check while GlobalVariable
 * shows a successful connection with RC_usb_hadConn equal to 1. checkAccessory performs one such
 * check on demand and logs it. setListener must be called before any message is handled, because
 * handleMessage calls the listener without a null check.
 */
package com.evralix.remotecontrol.usb;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.evralix.common.ConnStateEnum;
import com.evralix.common.GlobalVariable;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2FileApi;

public class UsbAccessoryMonitor {
    /**
     * Message codes for the Handler; only their distinctness matters.
     */
    private static final int MSG_ACCESSORY_GOT = 1;
    private static final int MSG_DEVICE_GOT = 2;
    private static final int MSG_ACCESSORY_FAILED = 17;
    private static final int MSG_DEVICE_FAILED = 33;
    private static final int POLL_INTERVAL_MS = 1000;

    private UsbManager usbManager;
    private boolean running;
    private Thread pollThread;
    private AccessoryCallback listener;
    private Handler handler;
    /**
     * The loop ends when running is false after a sleep, or at once when stopPolling interrupts
     * the sleep.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (running) {
                    if(GlobalVariable.connStateEnum == ConnStateEnum.Conn_Sucess && 1 == GlobalVariable.RC_usb_hadConn){
                        // 已连接遥控器且GlobalVariable.RC_usb_hadConn为1时不查询配件
                    } else{
                        UsbAccessory[] accessoryList = usbManager.getAccessoryList();
                        if (accessoryList != null && accessoryList.length > 0) {
                            // Only the first accessory is reported, by its model string.
                            UsbAccessory usbAccessory = accessoryList[0];
                            if (handler != null && usbAccessory != null) {
                                Message msg = handler.obtainMessage(MSG_ACCESSORY_GOT, usbAccessory.getModel());
                                msg.sendToTarget();
                            }
                        } else {
                            // With no accessory, a failure message is posted every second, so the
                            // listener sees repeated failures.
                            Message msg = handler.obtainMessage(MSG_ACCESSORY_FAILED);
                            msg.sendToTarget();
                        }
                    }
                    Thread.sleep(POLL_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    public UsbAccessoryMonitor(UsbManager usbManager) {
        this.usbManager = usbManager;
        initHandler();
    }

    private void initHandler() {
        // The no-argument Handler binds to the Looper of the constructing thread, so the
        // constructor must run on a thread that has one, usually the main thread.
        this.handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_ACCESSORY_GOT:
                        listener.onAccessoryGot(msg.obj.toString());
                        break;
                    case MSG_DEVICE_GOT:
                        listener.onDeviceGot(msg.obj.toString());
                        break;
                    case MSG_ACCESSORY_FAILED:
                        listener.onAccessoryGotFailed();
                        break;
                    case MSG_DEVICE_FAILED:
                        listener.onDeviceGotFailed();
                        break;
                }
            }
        };
    }

    public void setListener(AccessoryCallback listener){
        this.listener = listener;
    }

    public void startPolling() {
        // A new thread starts only if none is alive, so repeated calls never create parallel
        // pollers.
        if(pollThread==null || (!pollThread.isAlive())) {
            running = true;
            pollThread = new Thread(pollRunnable);
            pollThread.start();
        }
    }

    public void resumePolling() {
        // Only sets the flag: a loop that is still alive keeps going, but an ended thread is not
        // restarted; startPolling does that.
        running = true;
    }

    public void stopPolling() {
        running = false;
        if(pollThread!=null && pollThread.isAlive()) {
            // Interrupting the sleep ends the loop at once through the caught
            // InterruptedException.
            pollThread.interrupt();
        }
        // Cleared so that the next startPolling creates a fresh thread.
        pollThread = null;
    }

    public interface AccessoryCallback {
        void onAccessoryGot(String name);
        void onDeviceGot(String name);
        void onAccessoryGotFailed();
        void onDeviceGotFailed();
    }

    public void checkAccessory() {
        // One-off check that ignores the connected-state skip used by the poll loop. It logs the
        // result, then posts the same messages as one poll cycle.
        UsbAccessory[] accessoryList = usbManager.getAccessoryList();
        if(accessoryList!=null) {
            RonLog2FileApi.getSingle().saveData("checkUsbAccessory:" + accessoryList.length + "," + accessoryList[0].getModel());
            RonLog.LogD("checkUsbAccessory:" + accessoryList.length + "," + accessoryList[0].getModel());
        }else {
            RonLog2FileApi.getSingle().saveData("checkUsbAccessory:" + accessoryList);
            RonLog.LogD("checkUsbAccessory:" + accessoryList);
        }
        if (accessoryList != null && accessoryList.length > 0) {
            UsbAccessory usbAccessory = accessoryList[0];
            if (handler != null && usbAccessory != null) {
                Message msg = handler.obtainMessage(MSG_ACCESSORY_GOT, usbAccessory.getModel());
                msg.sendToTarget();
            }
        } else {
            Message msg = handler.obtainMessage(MSG_ACCESSORY_FAILED);
            msg.sendToTarget();
        }
    }
}
