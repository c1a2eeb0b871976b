/*
 * Bridges an Android USB accessory to local UDP sockets by framing outgoing bytes and routing
 * incoming frames by channel. connectAccessory gets permission if needed, then starts the write
 * thread (connectTask), which opens the accessory, starts the read thread (readTask) and drains
 * sendQueue to the output stream. Every send method builds a frame and offers it to sendQueue, so
 * all writes go through that one thread in queue order. The read thread stores the channel numbers
 * from link responses in the static valueForCode fields, and those fields then choose the channel
 * for outgoing frames and the route for incoming data. stopThreads clears running and interrupts
 * the threads to end all loops.
 */
package com.evralix.remotecontrol.usb.accessory;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import com.evralix.common.GlobalVariable;
import com.evralix.remotecontrol.usb.ByteConverter;
import com.evralix.remotecontrol.usb.IAccessoryEngineCallBack;
import com.evralix.util.logs.RonLog;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Manages the USB accessory link between the Android controller and the
 * remote device. Opens the accessory file descriptor, spawns read/write
 * threads, and hands received data to the {@link SocketRelay}.
 *
 * <p>Channel identifiers learned during link initialisation are kept in
 * {@link #valueForCode21}, {@link #valueForCode11}, {@link #valueForCode31},
 * {@link #valueForCode41} and {@link #valueForCode51}.</p>
 */
public class AccessoryEngine {

    // -----------------------------------------------------------------------
    //  Static link identifiers (populated after link negotiation)
    // -----------------------------------------------------------------------

    /** Channel reported for link code 21. */
    public static int valueForCode21 = 0;
    /** Channel reported for link code 11. */
    public static int valueForCode11 = 0;
    /** Channel reported for link code 41. */
    public static int valueForCode41 = 0;
    /** Channel reported for link code 31. */
    public static int valueForCode31 = 0;
    /** Channel reported for link code 51. */
    public static int valueForCode51 = 0;

    /** When {@code true} the heartbeat loop exits on its next iteration. */
    public static volatile boolean stopping;

    // -----------------------------------------------------------------------
    //  Instance state
    // -----------------------------------------------------------------------

    private Context context;
    /**
     * Set by onAccessoryAttached; connectAccessory returns at once while this is still null.
     */
    private UsbAccessory accessory = null;
    private UsbManager usbManager;
    private IAccessoryEngineCallBack callback;
    private ParcelFileDescriptor parcelDescriptor;
    private FileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    /**
     * Volatile because stopThreads clears it on another thread while the read and write loops test
     * it on each pass.
     */
    private volatile boolean running = false;
    /**
     * Stays true from a permission request until permissionReceiver runs, so repeated connect
     * attempts cannot stack requests or receivers.
     */
    private boolean permissionRequested;
    private Thread writeThread;
    private Thread readThread;
    /** Background thread that sends a four-byte zero frame every second. */
    public Thread heartbeatThread;
    /**
     * Each read fills this from index 0, so the read loop parses every read as one frame that
     * starts at byte 0.
     */
    private byte[] readBuffer;
    private byte[] frameBuffer;
    private byte[] chunkBuffer;

    /**
     * Byte count of the latest read, shared by readTask and fitsInRead so every offset check is
     * bounded by what was actually read.
     */
    private int readLength = 0;
    private SocketRelay udpHandler;
    /**
     * Unbounded queue, so offer never blocks callers; frames wait here until the write loop in
     * connectTask takes them.
     */
    private BlockingQueue<byte[]> sendQueue;

    // Internal USB action strings
    private static final String ACTION_USB_PERMISSION = "com.evralix.o2.USB_PERMISSION";
    private static final String ACTION_USB_ACCESSORY_DETACHED = "android.hardware.usb.action.USB_ACCESSORY_DETACHED";

    /**
     * These values match the link codes that readTask tests at byte 5 of a link-creation response.
     */
    public final byte commandCode21 = 21;
    public final byte commandCode11 = 11;
    public final byte commandCode31 = 31;
    public final byte commandCode41 = 41;
    public final byte commandCode51 = 51;

    /** Reset to zero when the read loop starts. */
    private int readState;
    private int spareIndex;
    private int spareCounter;

    // -----------------------------------------------------------------------
    //  Runnable tasks
    // -----------------------------------------------------------------------

    public Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Exits through stopping or an interrupt.
            while (true) {
                // Checked before each send, so setting stopping ends the loop within one sleep
                // period at most.
                if (stopping) return;
                // Zero until a code-11 link response arrives, so no heartbeat frames are sent
                // before that channel is known.
                if (valueForCode11 > 0) {
                    sendFramedPayload(new byte[]{0x00, 0x00, 0x00, 0x00}, 4, valueForCode11);
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    private Runnable readTask = new Runnable() {
        @Override
        public void run() {
            readState = 0;
            try {
                while (running) {
                    readLength = inputStream.read(readBuffer);
                    if (readLength < 0) throw new IOException("end of stream");
                    RonLog.LogE("USB==RECEIVER length;" + readLength);
                    // Byte 4 is the message type, the same position where the send helpers write 2
                    // or 4.
                    switch (readBuffer[4]) {
                        case -127: // link-creation response
                            // Needs bytes 5 to 9, the link code plus the four-byte channel, so at
                            // least 10 bytes must have been read.
                            if (!fitsInRead(5, 5)) {
                                break;
                            }
                            if (readBuffer[5] == 21) {
                                valueForCode21 = ByteConverter.readInt(readBuffer, 6);
                            } else if (readBuffer[5] == 11) {
                                valueForCode11 = ByteConverter.readInt(readBuffer, 6);
                                // Queues one zero frame on the new channel right away, without
                                // waiting for the heartbeat loop's next tick.
                                sendHeartbeat();
                            } else if (readBuffer[5] == 31) {
                                valueForCode31 = ByteConverter.readInt(readBuffer, 6);
                            } else if (readBuffer[5] == 41) {
                                valueForCode41 = ByteConverter.readInt(readBuffer, 6);
                            } else if (readBuffer[5] == 51) {
                                valueForCode51 = ByteConverter.readInt(readBuffer, 6);
                            }
                            if (callback != null) {
                                // Runs for every link response, including codes that match none of
                                // the branches above.
                                callback.onCreateLinkResult(ByteConverter.readInt(readBuffer, 6), readBuffer[5]);
                            }
                            break;
                        case -111:
                            byte ackCode = readBuffer[5];
                            break;
                        case 3: // data payload
                            // Needs the full nine-byte header, because the source channel is the
                            // int at bytes 5 to 8.
                            if (!fitsInRead(0, 9)) {
                                break;
                            }
                            int dataSource;
                            dataSource = ByteConverter.readInt(readBuffer, 5);
                            RonLog.LogE("USB==RECEIVER:" + dataSource + ",length;" + readLength);
                            // Each branch compares against the current static values; before any
                            // link response they are all 0, so a frame from source 0 takes this
                            // first branch.
                            if (dataSource == valueForCode21 || dataSource == valueForCode41) {
                                // Forwards everything after the header up to the end of the read,
                                // not the header's own length field.
                                udpHandler.sendUdp(readBuffer, 9, readLength - 9,
                                        GlobalVariable.UDP_SOCKET_PORT);
                            } else if (dataSource == valueForCode11) {
                                // The length field counts the type byte, the four channel bytes
                                // and the payload, so a value of 9 means 4 payload bytes, sent
                                // from offset 9.
                                short imgLen = ByteConverter.readShort(readBuffer, 2);
                                if (fitsInRead(9, imgLen - 5)) {
                                    udpHandler.sendUdp(readBuffer, 9, (short) (imgLen - 5),
                                            GlobalVariable.UDP_SOCKET_IMG_PORT);
                                }
                            } else if (dataSource == valueForCode31) {
                                short frameLen = ByteConverter.readShort(readBuffer, 2);
                                if (fitsInRead(9, frameLen - 5)) {
                                    // Passes the header-declared payload span to the relay's frame
                                    // parser instead of forwarding it as one datagram.
                                    udpHandler.parseFrames(readBuffer, 9, frameLen - 5, valueForCode31);
                                }
                            } else if (dataSource == valueForCode51) {
                                // no handling for this channel
                            }
                            break;
                    }
                }
            } catch (IOException e1) {
                // A failed read or end of stream ends the loop, and the callback is told the
                // device is gone.
                e1.printStackTrace();
                if (callback != null) {
                    callback.onDeviceDisconnected();
                }
            }
        }
    };

    /**
     * Rejects negative lengths, so a header length below 5 or a negative short fails the check;
     * for example offset 9 with length 4 needs readLength of at least 13.
     */
    private boolean fitsInRead(int offset, int length) {
        return length >= 0 && readLength >= 0
                && offset + length <= readLength
                && offset + length <= readBuffer.length;
    }

    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            // Returns null when the accessory cannot be opened, which is reported as
            // OpenAccessoryErr before the thread ends.
            parcelDescriptor = usbManager.openAccessory(accessory);
            if (parcelDescriptor == null) {
                if (callback != null) {
                    callback.onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.OpenAccessoryErr);
                }
                return;
            }
            fileDescriptor = parcelDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fileDescriptor);
            outputStream = new FileOutputStream(fileDescriptor);
            if (inputStream == null || outputStream == null) {
                if (callback != null) {
                    callback.onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.PutStreamIsNull);
                }
                return;
            }
            if (callback != null) {
                // Success is reported through the same onConnDeviceErr callback, using
                // ConnAccessorySuccess as the result type.
                callback.onConnDeviceErr(IAccessoryEngineCallBack.AccessoryConnType.ConnAccessorySuccess);
            }
            // The read thread starts only after both streams exist, because readTask reads from
            // inputStream straight away.
            if (readThread == null || !readThread.isAlive()) {
                readThread = new Thread(readTask);
                readThread.start();
            }
            try {
                while (running) {
                    try {
                        // The two-second timeout makes the loop recheck running even while the
                        // queue stays empty.
                        byte[] frame = sendQueue.poll(2000L, TimeUnit.MILLISECONDS);
                        RonLog.LogE("usb===send:" + (frame == null));
                        if (frame == null) continue;
                        // Each frame is written and flushed whole, so frames reach the accessory
                        // in the order they were queued.
                        outputStream.write(frame);
                        outputStream.flush();
                    } catch (InterruptedException e2) {
                        e2.printStackTrace();
                        // stopThreads interrupts this thread, which wakes the poll and leaves the
                        // loop.
                        break;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        break;
                    }
                }
            } finally {
                // Closes both streams and the descriptor however the loop ended, so the accessory
                // is released.
                try {
                    outputStream.close();
                    inputStream.close();
                    parcelDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself on every result, matching the single registration
            // made in connectAccessory.
            AccessoryEngine.this.context.unregisterReceiver(permissionReceiver);
            if (intent.getBooleanExtra("permission", false)) {
                connectAccessory();
            }
            // Cleared after either result, so a later connect attempt can ask for permission
            // again.
            permissionRequested = false;
        }
    };

    private final BroadcastReceiver detachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reports a disconnect only for the detach action.
            if (intent != null && ACTION_USB_ACCESSORY_DETACHED.equals(intent.getAction())) {
                callback.onDeviceDisconnected();
            }
        }
    };

    // -----------------------------------------------------------------------
    //  Constructor & lifecycle
    // -----------------------------------------------------------------------

    public AccessoryEngine(Context context, UsbManager usbManager, IAccessoryEngineCallBack callback) {
        this.context = context;
        this.callback = callback;
        this.usbManager = usbManager;
        sendQueue = new LinkedBlockingQueue<>();
        // readBuffer limits one read to 100 KiB; frameBuffer and chunkBuffer are sized here as
        // well.
        readBuffer = new byte[102400]; // 100 KiB
        frameBuffer = new byte[4096];
        chunkBuffer = new byte[4096 * 3];

        try {
            // If SocketRelay throws here, udpHandler stays null and getUdpHandler returns null.
            udpHandler = new SocketRelay(this);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    private void connectAccessory() {
        // Cleared before anything else, so a heartbeat loop started after stopThreads can run
        // again.
        stopping = false;
        if (accessory == null) return;
        if (!usbManager.hasPermission(accessory)) {
            // A request is already pending, so the permissionReceiver result will continue the
            // connection.
            if (permissionRequested) return;
            permissionRequested = true;
            context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_USB_PERMISSION), 0);
            // Returns here; when permission is granted, connecting continues in
            // permissionReceiver.
            usbManager.requestPermission(accessory, pi);
            return;
        }
        // Start the connection thread unless one is already running
        if (writeThread == null || !writeThread.isAlive()) {
            running = true;
            writeThread = new Thread(connectTask);
            writeThread.start();
        }
    }

    public void onAccessoryAttached(Intent intent) {
        if (usbManager.getAccessoryList() != null) {
            // Only the first accessory in the list is used.
            accessory = usbManager.getAccessoryList()[0];
            connectAccessory();
        }
    }

    public SocketRelay getUdpHandler() {
        return udpHandler;
    }

    // -----------------------------------------------------------------------
    //  UDP -> USB forwarding
    // -----------------------------------------------------------------------

    /**
     * Wrap the payload of a received UDP datagram in a USB frame and push
     * it onto the send queue.
     */
    public void forwardPacket(DatagramPacket packet) {
        // Sends the first getLength bytes of the packet's data array on the code-21 channel.
        sendFramedPayload(packet.getData(), packet.getLength(), valueForCode21);
    }

    // -----------------------------------------------------------------------
    //  Heartbeat management
    // -----------------------------------------------------------------------

    public void startHeartbeat() {
        // Allows one heartbeat thread at a time; stopHeartbeat sets the field to null so this can
        // start a new one later.
        if (heartbeatThread == null) {
            heartbeatThread = new Thread(heartbeatTask);
            heartbeatThread.start();
        }
    }

    public void sendHeartbeat() {
        if (valueForCode11 > 0) {
            byte[] empty = {0x00, 0x00, 0x00, 0x00};
            sendFramedPayload(empty, 4, valueForCode11);
        }
    }

    public void stopHeartbeat() {
        if (heartbeatThread != null) {
            // The interrupt ends the loop's sleep, and the loop then returns.
            heartbeatThread.interrupt();
            heartbeatThread = null;
        }
        if (valueForCode11 > 0) {
            byte[] empty = {0x00, 0x00, 0x00, 0x00};
            // One more zero frame is queued on the code-11 channel after the loop has been told to
            // stop.
            sendFramedPayload(empty, 4, valueForCode11);
        }
    }

    // -----------------------------------------------------------------------
    //  Thread lifecycle
    // -----------------------------------------------------------------------

    public void stopThreads() {
        // Cleared before the interrupts, so each woken loop sees running false on its next check.
        running = false;
        if (readThread != null) {
            readThread.interrupt();
        }
        if (writeThread != null) {
            writeThread.interrupt();
        }
        if (heartbeatThread != null) {
            // Either this flag or the interrupt ends the heartbeat loop.
            stopping = true;
            heartbeatThread.interrupt();
        }
    }

    public void close() {
        stopThreads();
    }

    // -----------------------------------------------------------------------
    //  Control commands sent to the remote device
    // -----------------------------------------------------------------------

    /** Sends {@link #sendCancel()} followed by the two-byte command 0xFF 0x53. */
    public void sendShutdown() {
        // Queued first, so the accessory receives 0xFF 0x54 before 0xFF 0x53.
        sendCancel();
        byte[] cmd = new byte[2];
        cmd[0] = (byte) 0xFF;
        cmd[1] = (byte) 0x53;
        enqueueRaw(cmd);
    }

    /** Sends the two-byte command 0xFF 0x54 and resets {@link #valueForCode31}. */
    public void sendCancel() {
        byte[] cmd = new byte[2];
        cmd[0] = (byte) 0xFF;
        cmd[1] = (byte) 0x54;
        enqueueRaw(cmd);
        // After this, incoming data tagged with the old code-31 channel no longer reaches
        // parseFrames until a new code-31 link response sets the value again.
        valueForCode31 = -1;
    }

    /** Enqueues a 13-byte type-1 frame with sub-type 0. */
    public void sendCameraOff(byte cameraId, short count) {
        byte[] msg = new byte[13];
        msg[0] = (byte) 0xFF;
        msg[1] = (byte) 0x55;
        // The length field is 9, the 13-byte message minus the four bytes of marker and length.
        System.arraycopy(ByteConverter.shortToBytes((short) 9), 0, msg, 2, 2);
        msg[4] = 1;
        msg[5] = 0;
        msg[6] = (byte) -64;
        msg[7] = (byte) -88;
        msg[8] = 1;
        msg[9] = 64;
        System.arraycopy(ByteConverter.shortToBytes(count), 0, msg, 10, 2);
        // The count fills bytes 10 and 11, and the last byte carries cameraId.
        msg[msg.length - 1] = cameraId;
        enqueueRaw(msg);
    }

    /** Enqueues a 13-byte type-1 frame with sub-type 1. */
    public void sendCameraOn(byte cameraId, short count) {
        byte[] msg = new byte[13];
        msg[0] = (byte) 0xFF;
        msg[1] = (byte) 0x55;
        System.arraycopy(ByteConverter.shortToBytes((short) 9), 0, msg, 2, 2);
        msg[4] = 1;
        msg[5] = 1;
        msg[6] = (byte) -64;
        msg[7] = (byte) -88;
        msg[8] = 1;
        msg[9] = 64;
        System.arraycopy(ByteConverter.shortToBytes(count), 0, msg, 10, 2);
        msg[msg.length - 1] = cameraId;
        enqueueRaw(msg);
    }

    /** Send a three-byte zero payload frame. */
    public void sendEmptyFrame() {
        byte[] empty = new byte[3];
        // The 3-byte payload gives a 12-byte frame with a length field of 8.
        sendFramedPayload(empty, 3, valueForCode11);
    }

    // -----------------------------------------------------------------------
    //  Low-level send helpers
    // -----------------------------------------------------------------------

    /** Enqueue pre-formatted bytes directly to the send queue. */
    public void enqueueRaw(byte[] data) {
        // The caller must supply the complete frame, header included; nothing is added here.
        sendQueue.offer(data);
    }

    /**
     * Build a framed USB message around a variable-length payload and
     * enqueue it.
     */
    public void sendFramedPayload(byte[] payload, int payloadLen, int channelId) {
        // Frame layout is the 0xFF 0x55 marker, a two-byte length, type byte 2, a four-byte
        // channel and then the payload; a 4-byte payload makes a 13-byte frame.
        int frameSize = payloadLen + 9;
        byte[] frame = new byte[frameSize];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0x55;
        // The length excludes the four-byte marker and length prefix, so 13 bytes give 9, the
        // value readTask subtracts 5 from to get the payload length.
        System.arraycopy(ByteConverter.shortToBytes((short) (frameSize - 4)), 0, frame, 2, 2);
        frame[4] = 2; // data type
        System.arraycopy(ByteConverter.intToBytes(channelId), 0, frame, 5, 4);
        // Copies payloadLen bytes from the start of payload, so the array must hold at least that
        // many bytes.
        System.arraycopy(payload, 0, frame, 9, payloadLen);
        sendQueue.offer(frame);
    }

    /** Send a type-4 frame with a single integer value. */
    public void sendValue(int value) {
        byte[] msg = new byte[9];
        msg[0] = (byte) 0xFF;
        msg[1] = (byte) 0x55;
        // 5 counts the type byte plus the four value bytes.
        System.arraycopy(ByteConverter.shortToBytes((short) 5), 0, msg, 2, 2);
        msg[4] = 4; // message type
        System.arraycopy(ByteConverter.intToBytes(value), 0, msg, 5, 4);
        sendQueue.offer(msg);
    }

    /** Send a type-4 frame containing {@link #valueForCode11}. */
    public void sendCurrentValue() {
        byte[] msg = new byte[9];
        msg[0] = (byte) 0xFF;
        msg[1] = (byte) 0x55;
        System.arraycopy(ByteConverter.shortToBytes((short) 5), 0, msg, 2, 2);
        msg[4] = 4;
        // Same bytes as sendValue(valueForCode11), queued through enqueueRaw.
        System.arraycopy(ByteConverter.intToBytes(valueForCode11), 0, msg, 5, 4);
        enqueueRaw(msg);
    }

    /** Sends a fixed "eee..." payload on the {@link #valueForCode31} channel. */
    public void sendTestMessage() {
        byte[] data = "eeeeeeeeeeeeeeeeeeeeeee".getBytes();
        // Uses whatever valueForCode31 holds now, which is -1 after sendCancel.
        sendFramedPayload(data, data.length, valueForCode31);
    }
}
