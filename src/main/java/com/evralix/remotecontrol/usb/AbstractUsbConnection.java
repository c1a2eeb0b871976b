/*
 * Links the app to one USB accessory and bridges it to a local UDP proxy. connect() takes the
 * first listed accessory and accepts only the SAGA or Z4B model, asking for permission through a
 * broadcast when needed. A connect thread then opens the descriptor and probes it with a one-byte
 * write. It starts a read thread and then acts as the writer that drains writeQueue. Bytes read
 * from USB go to onPacket, dataStream's chunks go to the proxy, and proxy datagrams pass through
 * packetCodec.decodePacket into writeQueue. Both threads loop on the shared connected flag, which
 * close() clears before it releases the streams and resets state so connect() can start over.
 */
package com.evralix.remotecontrol.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.gdusocketmodel.RCUSBType;
import com.evralix.remotecontrol.listener.OnGDUUsbListener;
import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.remotecontrol.usb.saga.LocalUdpProxy;
import com.evralix.remotecontrol.usb.saga.OnGetCOMII_VersionListener;
import com.evralix.remotecontrol.usb.saga.OnGetSkyModelStatus;
import com.evralix.remotecontrol.usb.saga.UsbPermissionReceiver;
import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.RonLog2FileApi;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class AbstractUsbConnection {
    /**
     * Never assigned in this class; the read thread uses it on its first line, so it must be set
     * before a link opens.
     */
    protected UsbDataStream dataStream;
    /**
     * Created and started in the constructor, so the proxy runs before any accessory connects;
     * stopped in unregisterReceivers().
     */
    protected LocalUdpProxy sagaTransport;
    private OnGDUUsbListener listener;
    private UsbManager usbManager;
    private UsbAccessory accessory;
    private ParcelFileDescriptor accessoryFd;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;
    /**
     * Each instance of this class holds its own lock objects.
     */
    private Byte readLock = new Byte((byte) 0x1);
    private Byte writeLock = new Byte((byte) 0x2);
    private Context context;
    private boolean receivedData;
    /**
     * Loop condition for both the connect/writer thread and the read thread; set true only after
     * the probe write succeeds, and cleared first in close().
     */
    protected boolean connected;

    /**
     * True while a permission reply is pending; connect() and connectAccessory() do nothing until
     * the callback or close() clears it.
     */
    private boolean requestingPermission;
    private UsbPermissionReceiver usbReceiver;

    /**
     * Not assigned here; transportListener calls it for every proxy datagram, so it must be set
     * before the proxy delivers data.
     */
    protected PacketCodec packetCodec;
    /**
     * One 8192-byte buffer reused by every read and handed straight to onPacket, so its contents
     * are overwritten by the next read.
     */
    private byte[] readBuffer;
    /**
     * Bounded to 128 entries; queueWrite fills it from any thread and only the connect thread
     * drains it.
     */
    protected LinkedBlockingQueue<byte[]> writeQueue;
    private Thread connectThread;
    private Thread readThread;
    protected RCUSBType usbType;

    /**
     * Opens the accessory's two streams on its descriptor. Where the USB host's descriptor cannot
     * carry both ways (Robolectric's is one plain file), the run hands in streams of its own here.
     */
    public static AccessoryStreams accessoryStreams = new AccessoryStreams();

    /**
     * The default opens both streams on the same descriptor.
     */
    public static class AccessoryStreams {
        public FileInputStream openInput(ParcelFileDescriptor fd) {
            return new FileInputStream(fd.getFileDescriptor());
        }

        public FileOutputStream openOutput(ParcelFileDescriptor fd) {
            return new FileOutputStream(fd.getFileDescriptor());
        }
    }

    /**
     * Runs for each proxy datagram; the codec output is dropped silently when not connected or
     * when the queue is full.
     */
    private LocalUdpProxy.ProxyDataListener transportListener = (data, length) -> {
        byte[] codedData = packetCodec.decodePacket(data, length);
        queueWrite(codedData);
    };
    private UsbPermissionReceiver.PermissionCallback permissionListener = new UsbPermissionReceiver.PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            // Only the first listed accessory is tried; requestingPermission is cleared before the
            // call because connectAccessory returns early while it is set.
            UsbAccessory[] accessories = usbManager.getAccessoryList();
            RonLog2FileApi.getSingle().saveData("获取到权限的反馈，开始连接: 设备列表是否为空 " + (accessories == null));
            RonLog.LogD("获取到权限的反馈，开始连接:设备列表是否为空 " + (accessories == null));
            requestingPermission = false;
            if (accessories != null && accessories.length > 0) {
                connectAccessory(accessories[0]);
            }
        }

        @Override
        public void onPermissionDenied() {
            // Refusal unregisters the receiver and stops the proxy through destroy(), so nothing
            // more arrives until registerReceivers() runs again.
            destroy();
        }

        @Override
        public void onDeviceReady() {
            requestingPermission = false;
        }
    };

    /**
     * Synchronized with close(), so teardown and a new attempt cannot interleave; the early return
     * on an open descriptor or pending request stops repeated calls from starting a second
     * connect.
     */
    private synchronized void connectAccessory(UsbAccessory accessory) {
        if (accessory == null || accessoryFd != null || requestingPermission) {
            return;
        }
        if (!accessory.getModel().equals(RCUSBType.RC_SAGA.getModelStr())
                && !accessory.getModel().equals(RCUSBType.RC_Z4B.getModelStr())) {// 不是SAGA或Z4B的设备直接返回
            RonLog2FileApi.getSingle().saveData("连接的设备不对:" + accessory.getModel());
            RonLog.LogD("连接的设备不对:" + accessory.getModel());
            return;
        } else {
            RonLog2FileApi.getSingle().saveData("连接设备 " + RCUSBType.RC_SAGA.getModelStr());
            RonLog.LogD("连接设备 " + RCUSBType.RC_SAGA.getModelStr());
        }
        this.accessory = accessory;
        // Any model other than Z4B that reaches here is SAGA, since the check above admits only
        // those two.
        usbType = accessory.getModel().equals(RCUSBType.RC_Z4B.getModelStr()) ? RCUSBType.RC_Z4B : RCUSBType.RC_SAGA;
        if (!usbManager.hasPermission(accessory)) {

            // The action matches the filter registered in registerReceivers(), so the system's
            // reply reaches usbReceiver and then permissionListener.
            PendingIntent pi =
                    PendingIntent.getBroadcast(context, 0, new Intent("com.android.gdu.saga.USB_PERMISSION"), 0);
            usbManager.requestPermission(accessory, pi);
            requestingPermission = true;
        } else {
            RonLog2FileApi.getSingle().saveData("开始工作========连接状态：" + connected);
            RonLog.LogD("开始工作========连接状态：" + connected);
            if (connectThread == null || !connectThread.isAlive()) {
                connectThread = new Thread(connectRunnable);
                connectThread.start();
            }
        }
    }

    public RCUSBType getUsbType() {
        return usbType;
    }

    public void setListener(OnGDUUsbListener listener) {
        this.listener = listener;
    }

    public void connect() {
        RonLog2FileApi.getSingle().saveData("开始连接设备 连接状态 " + connected + " 是否正在申请权限中 " + requestingPermission);
        RonLog.LogD("开始连接设备 连接状态 " + connected + " 是否正在申请权限中 " + requestingPermission);
        // Ignored while connected or while a permission reply is pending.
        if (connected || requestingPermission) return;
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null && accessories.length > 0) {
            connectAccessory(accessories[0]);
        }
    }

    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            if (accessory == null) {
                RonLog2FileApi.getSingle().saveData("usbAccessory is null");
                return;
            }
            // A null result ends this attempt with connected still false.
            accessoryFd = usbManager.openAccessory(accessory);
            if (accessoryFd != null) {
                inputStream = accessoryStreams.openInput(accessoryFd);
                outputStream = accessoryStreams.openOutput(accessoryFd);
                RonLog2FileApi.getSingle().saveData("打开FileDescriptor");
                RonLog.LogD("打开FileDescriptor");
            } else {
                RonLog2FileApi.getSingle().saveData("打开openAccessory usbAccessory 失败" + connected);
                RonLog.LogD("打开openAccessory usbAccessory 失败" + connected);
                return;
            }

            if (outputStream == null || inputStream == null) {
                RonLog2FileApi.getSingle().saveData("mFileOutputStream mFileInputStream 失败");
                RonLog.LogD("mFileOutputStream mFileInputStream 失败");
                try {
                    accessoryFd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                accessoryFd = null;
                return;
            }
            // 先写入一个字节，写失败说明设备不可用
            try {
                // Writes one zero byte as a probe; if it throws, close() releases the descriptor
                // before connected is ever set.
                outputStream.write(new byte[3], 0, 1);
            } catch (Exception e) {
                close();
                RonLog2FileApi.getSingle().saveData("遇到假的设备=====");
                RonLog.LogD("遇到假的设备=====");
                return;
            }
            connected = true;
            RonLog2FileApi.getSingle().saveData(
                    "开始工作==002 连接状态：" + connected + "," + hashCode());
            RonLog.LogD(
                    "开始工作==002：" + connected + "," + hashCode());
            // A read thread left from an earlier link is interrupted and dropped, so the next
            // check always starts a fresh one.
            if (readThread != null && readThread.isAlive()) {
                readThread.interrupt();
                readThread = null;
            }
            if (readThread == null || !readThread.isAlive()) {
                readThread = new Thread(readRunnable);
                readThread.start();
            }
            // onConnected runs on this thread after the read thread starts and before the listener
            // hears the link is open.
            onConnected();
            if (listener != null) {
                listener.openUsbModel();
            }
            // Drops entries left over from an earlier link before serving this one.
            writeQueue.clear();
            while (connected) {
                byte[] data;
                try {
                    // The 2-second timeout lets the loop see connected go false within about 2 s
                    // when nothing is queued; an interrupt from destroy() ends it at once.
                    data = writeQueue.poll(2000, TimeUnit.MILLISECONDS);
                    if (data == null) {
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    RonLog2FileApi.getSingle().saveData("write thread 被打断");
                    RonLog.LogD("write thread 被打断");
                    break;
                }

                // Holding writeLock keeps close() from closing and nulling the stream in the
                // middle of this write.
                synchronized (writeLock) {
                    try {
                        if (outputStream != null && outputStream.getFD().valid()) {
                            outputStream.write(data);
                            outputStream.flush();
                        } else {
                            RonLog2FileApi.getSingle().saveData("mFileOutputStream is Err");
                            RonLog.LogD("mFileOutputStream is Err");
                            Thread.sleep(100);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        RonLog2FileApi.getSingle()
                                .saveData("write thread 写数据出现异常:" + hashCode() + "," + e.toString());
                        RonLog.LogD("write thread 写数据出现异常:" + hashCode() + "," + e.toString());
                        // A failed write ends the loop, and the close() below then stops the read
                        // thread too.
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        RonLog2FileApi.getSingle().saveData("write thread 被打断");
                        RonLog.LogD("write thread 被打断");
                        break;
                    }
                }
            }

            // Every exit from the loop ends here, so the descriptor is released and the listener
            // notified whatever stopped the link.
            close();
        }
    };

    /**
     * Registers the permission receiver and starts the proxy at once; they stay active until
     * destroy() or unregisterReceivers().
     */
    public AbstractUsbConnection(Context context) {
        this.context = context;
        receivedData = false;
        usbReceiver = new UsbPermissionReceiver();
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        writeQueue = new LinkedBlockingQueue<>(128);
        readBuffer = new byte[8192];

        sagaTransport = new LocalUdpProxy();

        registerReceivers();

    }

    /**
     * The action here must stay equal to the one in connectAccessory's PendingIntent, or
     * permission replies never arrive.
     */
    public void registerReceivers() {
        usbReceiver.setCallback(permissionListener);
        IntentFilter permissionFilter = new IntentFilter("com.android.gdu.saga.USB_PERMISSION");
        context.registerReceiver(usbReceiver, permissionFilter);
        sagaTransport.start4();
        sagaTransport.setDataListener(transportListener);
    }

    protected abstract void onConnected();


    /**
     * Non-blocking: returns false instead of waiting when not connected or when all 128 slots are
     * taken.
     */
    protected boolean queueWrite(byte[] data) {

        return connected && writeQueue.offer(data);
    }

    private Runnable readRunnable = new Runnable() {
        @Override
        public void run() {
            // Routes each chunk that dataStream produces to the UDP proxy's sendListener.
            dataStream.setDataReceiver(sagaTransport.sendListener);

            while (connected) {
                try {
                    int readLength;
                    synchronized (readLock) {
                        if (inputStream != null && inputStream.getFD().valid()) {
                            // This blocking read holds readLock; close() closes the stream first,
                            // which ends it.
                            readLength = inputStream.read(readBuffer);
                        } else {
                            // -2 marks an unusable stream. -1 (end of stream: the accessory is
                            // gone) closes the link; every other result goes to onPacket.
                            readLength = -2;
                        }
                    }

                    if (readLength == -2) {// 输入流不可用，稍后重试
                        RonLog2File.getSingle().saveData("readLength == -2");
                        Thread.sleep(100);
                    } else if (readLength == -1) {// 流已结束，设备已断开
                        // close() clears connected, so the loop ends after this pass.
                        close();
                    } else {
                        if (!receivedData) {
                            receivedData = true;
                        }
                        onPacket(readBuffer, readLength);
                    }
                } catch (IOException e) {
                    // Closing the stream under a blocking read lands here; the link is torn down
                    // unless close() already cleared connected.
                    RonLog2File.getSingle().saveData("SagaUsb==ReadRun1:" + e.toString());
                    if (connected) {
                        close();
                    }
                } catch (InterruptedException e) {
                    // Only the sleep after -2 throws this; the loop then re-tests connected rather
                    // than exiting directly.
                    RonLog2File.getSingle().saveData("SagaUsb==ReadRun2:" + e.toString());
                }
            }
            RonLog2File.getSingle().saveData("SagaUsb==IsOver:" + connected);
        }
    };

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this must not run twice without registerReceivers() in between.
     */
    public void unregisterReceivers() {
        context.unregisterReceiver(usbReceiver);
        sagaTransport.stop();
    }

    public boolean hasReceivedData() {
        return receivedData;
    }

    /**
     * Does not close the link itself: interrupting the connect thread in poll breaks its loop,
     * which then runs close() on that thread.
     */
    public void destroy() {
        RonLog2File.getSingle().saveData("主动调用onDesotry====");
        unregisterReceivers();
        if (connectThread != null && connectThread.isAlive()) {
            connectThread.interrupt();
            connectThread = null;
        }
    }

    /**
     * Every release step checks for null first, so repeated calls free nothing twice, but each
     * call still notifies the listener.
     */
    public synchronized void close() {
        // Cleared first so both thread loops stop at their next check.
        connected = false;

        if (readThread != null && readThread.isAlive()) {
            readThread.interrupt();
            readThread = null;
        }

        // Closed before readLock is taken: that ends a blocking read holding the lock, which close
        // would otherwise wait on for good.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Taken only after the stream is closed, so it waits at most for the read that closing
        // just ended.
        synchronized (readLock) {
            inputStream = null;
            RonLog2File.getSingle().saveData("资源被回收:========mFileInputStream;" + connected);
        }
        synchronized (writeLock) {
            if (outputStream != null) {
                try {
                    outputStream.notify();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
                RonLog2File.getSingle().saveData("资源被回收:========mFileOutputStream;" + connected);
            }
        }

        if (accessoryFd != null) {
            try {
                accessoryFd.close();
            } catch (IOException e) {
                e.printStackTrace();
                RonLog2File.getSingle().saveData("资源被回收:========mFileDescriptor;" + e.toString());
            }
            accessoryFd = null;
            RonLog2File.getSingle().saveData("资源被回收:========mFileDescriptor;" + connected);

        }
        // Resetting these lets the next connect() start from scratch, including a new permission
        // check.
        accessory = null;
        if (listener != null) {
            listener.closeUsbModel();
        }
        receivedData = false;
        requestingPermission = false;
    }

    /**
     * Writes straight to the stream and skips writeQueue, sending the whole array; returns false
     * when no stream is open or the write throws.
     */
    protected boolean writeToStream(byte[] bytes, int length) {
        boolean isSend = true;
        try {
            if (outputStream != null) {
                outputStream.write(bytes);
                outputStream.flush();
            } else {
                isSend = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSend = false;
        }
        return isSend;
    }

    /**
     * Runs on the read thread with the shared readBuffer; only the first receivedLength bytes come
     * from this read, so an implementation that keeps them must copy them first.
     */
    protected abstract void onPacket(byte[] buffer, int receivedLength);

    public abstract void setCom2VersionListener(OnGetCOMII_VersionListener listener);

    public abstract void sendData(byte[] data);

    public abstract void setSkyModelListener(OnGetSkyModelStatus listener);

    public abstract void setStreaming(boolean enabled);

    public abstract boolean sendCommand(byte[] data, int code);

    public abstract boolean sendCommandChecked(byte[] buffer, int size);

    public abstract void upgradeFirmware(String firmwarePath, FwUpgradeProgressListener listener);

    public abstract boolean sendFirmwareChunk(byte[] buffer, int size);

}
