/*
 * Pushes a firmware image file to a USB-attached device as a series of small numbered frames,
 * sending each frame only after the previous one is acknowledged. startUpgrade opens the file and,
 * on a worker thread, does one of two things: it sends the whole file as one frame sequence, or,
 * for files over 2 MiB, it cuts four partitions out of the file, prefixes each with its length and
 * an MD5 digest, and sends them in a fixed order. A volatile frameState is shared by the send
 * loop, a 200 ms retry timer, stop() and the Handler. The loop sends a new frame only in
 * stateSend, and stop() or an accepted ACK message puts the state back there. Progress and log
 * text reach the listener through the Handler.
 */
package com.evralix.remotecontrol.usb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evralix.remotecontrol.usb.manager.FwUpgradeProgressListener;
import com.evralix.remotecontrol.usb.manager.Stoppable;
import com.evralix.remotecontrol.usb.saga.SagaDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class FirmwareUpgrader implements Stoppable {
    private static final String logTag = "ArtosynPlayerUpgrade";
    private SagaDevice usbLink; //usb通道
    private FwUpgradeProgressListener progressListener;
    /**
     * Written and read by the worker thread, each retry timer thread, stop() and the Handler,
     * hence volatile. Only plain assignments are used, with no compare-and-set, so the last writer
     * wins.
     */
    private volatile int frameState;
    /**
     * States of the sender: idle, waiting for the ACK of a frame that is not the last one, and
     * ready to read and send the next frame.
     */
    private static final int stateIdle = 0;
    private static final int stateWaitAck = 1;
    private static final int stateSend = 2;
    // last frame sent; the next ACK completes the partition
    private static final int stateLastSent = 3;
    /**
     * Set only by stop() once the last frame of a sequence is acknowledged; the worker thread in
     * startUpgrade polls for it.
     */
    private static final int PACKET_COMPLETED = 4;
    /**
     * Set by the catch block of every send method; startUpgrade closes the stream and gives up
     * when it sees this value.
     */
    private static final int stateFailed = 5;
    // the frame sent last, which the retry timer sends again while its ACK is awaited
    private byte[] lastPacket;
    /**
     * Number of bytes of lastPacket to send, which is the header plus the data copied in; for a
     * short final frame it is less than the buffer length.
     */
    private int lastPacketLength;
    /**
     * Sizes 4 + 16 + 16 match the 36-byte prefix that the partition readers write: the total
     * length, then the MD5 digest twice.
     */
    class DigestBuffers {
        byte[] counter;
        byte[] digestA;
        byte[] digestB;
        DigestBuffers() {
            counter = new byte[4];
            digestA = new byte[16];
            digestB = new byte[16];
        }
    }
    /**
     * 496 data bytes per frame; with the 6-byte header, a full frame is 502 bytes.
     */
    private static final int frameDataSize = 512 - 6 - 10;
    private static final int frameHeaderSize = 6;
    /**
     * Field sizes add up to one 256-byte partition header: 8 + 4 + 2 + 4 (imageSize) + 16 + 222
     * reserved. Only imageSize is ever filled in, from header bytes 14..17.
     */
    class ImageHeader {
        byte[] frameHeader;
        byte[] lengthBytes;
        byte[] versionBytes;
        int imageSize;
        byte[] digest;
        byte[] reserved;
        ImageHeader() {
            frameHeader = new byte[8];
            lengthBytes = new byte[4];
            versionBytes = new byte[2];
            imageSize = 0;
            digest = new byte[16];
            reserved = new byte[256 - 8 - 4 - 2 - 4 - 16];
        }
    }
    /**
     * Partition type written into byte 0 of each frame by sendPartition; sendFrames writes 0,
     * which is the value of typeApp.
     */
    private static final int typeApp = 0;
    private static final int typeBootloader = 1;
    private static final int typeFirmware = 2;
    private static final int typeUpgrade = 3;
    private static final int typeUpgradeBackup = 4;
    private static final int typeAppBackup = 5;
    private static final int typeDefault = typeApp;
    /**
     * Static, so every instance shares this lock around creating and cancelling retry timers.
     */
    private static final Object timerLock = new Object();
    private Timer retryTimer;
    TimerTask retryTask;
    private int pendingCount;
    /**
     * Byte offsets of the partitions inside a full image file: 32 KiB, 96 KiB, 160 KiB and 3 MiB.
     */
    private static final int upgradePos = 32 * 1024;
    private static final int upgradeBackupPos = 96 * 1024;
    private static final int appPos = 160 * 1024;
    private static final int appBackupPos = 3 * 1024 * 1024;
    /**
     * Each partition starts with a 256-byte header whose bytes 14..17 hold the partition size, and
     * that size includes the header itself.
     */
    private static final int headerSize = 256;
    /**
     * Prefix placed before the header in every partition buffer that is sent: 4 length bytes, then
     * two 16-byte copies of the MD5 digest. The code also uses the literal 36 for the same offset.
     */
    private static final int prefixSize = 36;
    private static final int ackOk = 0;
    private static final int ackError = 1;
    private static final int ackBusy = 2;
    private static final int ackCode3 = 3;
    private static final int ackCode4 = 4;
    private static final int ackCode5 = 5;
    /**
     * Mirrors the one-based count of frames sent; it is only written to the logs.
     */
    private int tickCount = 0;

    /**
     * 2097152 bytes; classifyImage compares the file size against this value to choose the upgrade
     * mode.
     */
    private int maxImageSize = 2 * 1024 * 1024;
    FileInputStream imageStream = null;
    private String imagePath = null;
    private TextView statusView = null;
    private ProgressBar progressBar = null;
    private TextView detailView = null;
    private UpgradeHandler messageHandler = null;
    /**
     * Must run on a thread that has a Looper, because UpgradeHandler is created here with the
     * no-argument Handler constructor. The object is then registered with the frame parser; as a
     * Stoppable, its stop() method advances the send state.
     */
    public FirmwareUpgrader(SagaDevice sagaDevice) {
        messageHandler = new UpgradeHandler();
        this.frameState = stateIdle;
        this.retryTimer = null;
        this.retryTask = null;
        this.pendingCount = 0;
        usbLink = sagaDevice;
        usbLink.getFrameParser().setUpgradeCallback(this);
    }

    /**
     * Records the frame for the retry timer before sending it. lastPacket holds a reference to the
     * caller's array, not a copy, so it reflects whatever the send loop later writes into that
     * array. Send exceptions are printed and otherwise ignored, and they leave frameState
     * unchanged.
     */
    private void sendPacket(byte[] buffer, int length) {
        lastPacket = buffer;
        lastPacketLength = length;
        try {
            if (usbLink != null) {
                usbLink.sendFirmwareChunk(buffer, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts sizes from headerSize (256) up to the bytes left in the file. For example, 4096
     * passes with 100000 bytes remaining, and 200 fails. A header whose byte 17 has its top bit
     * set produces a negative size, which also fails.
     */
    private static void checkPartitionSize(int size, long remaining) throws IOException {
        if (size < headerSize || size > remaining) {
            throw new IOException("Invalid partition size: " + size);
        }
    }

    /**
     * Chooses the upgrade mode from the stream's available() count. It returns 1 for 1 to 2097151
     * bytes (a single image) and 2 for more than 2097152 bytes (a full image with partitions). It
     * returns 0 otherwise: a null stream, an empty file, a file of exactly 2097152 bytes, or an
     * IOException.
     */
    private int classifyImage(FileInputStream fis) {
        int iamgeType = 0;
        if (fis == null) return iamgeType;
        try {
            int available = fis.available();
            if (available <= 0 || available >= maxImageSize) {
                if (available > maxImageSize) {
                    iamgeType = 2;
                }
            } else {
                iamgeType = 1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return iamgeType;
    }

    /**
     * Sends the remaining bytes of imageStream straight from the file as frames tagged 0, with no
     * length or MD5 prefix. A new frame is read only when frameState is stateSend; otherwise the
     * loop polls every 2 ms. The method returns as soon as the last frame has gone out, and
     * startUpgrade waits for that frame's ACK.
     */
    private void sendFrames() {
        byte framePacket[] = null;
        int frameCount;
        int curFrame;
        int readSize;
        if (imageStream == null) {
            Log.e(logTag, "Fis is NULL");
            return;
        }
        try {
            readSize = imageStream.available();
            Log.e(logTag,"Fucking; Len is " + readSize);
            // Ceiling division: 1000 bytes give (1000 + 495) / 496 = 3 frames of 496, 496 and 8
            // bytes. An empty stream gives 0 frames, so the loop returns at once and frameState
            // stays stateSend.
            frameCount = (readSize + frameDataSize - 1) / frameDataSize;
            curFrame = 0;
            framePacket = new byte[frameDataSize + frameHeaderSize];
            // Starting in stateSend lets the first frame go out on the first pass through the
            // loop.
            frameState = stateSend;
            while (true) {
                if (curFrame < frameCount) {
                    if (frameState == stateSend) {
                        // Reads into the data area after the 6-byte header. readSize keeps the
                        // count actually read so that a resend sends the same number of bytes.
                        readSize = imageStream.read(framePacket, frameHeaderSize, frameDataSize);
                        framePacket[0] = 0x00;
                        framePacket[1] = 0x00;
                        // Bytes 2..3 hold the zero-based frame index and bytes 4..5 hold the frame
                        // count, both little-endian and 16 bits wide.
                        framePacket[2] = (byte) (curFrame & 0xFF);
                        framePacket[3] = (byte) ((curFrame >> 8) & 0xFF);
                        framePacket[4] = (byte) (frameCount & 0xFF);
                        framePacket[5] = (byte) ((frameCount >> 8) & 0xFF);
                            curFrame += 1;
                            // Only the final frame enters stateLastSent, whose ACK stop() turns
                            // into PACKET_COMPLETED; every earlier frame waits in stateWaitAck.
                            if (curFrame < frameCount) {
                                frameState = stateWaitAck;
                            } else {
                                frameState = stateLastSent;
                            }
                        tickCount = curFrame;
                        Log.e(logTag, "curFrame:  "+curFrame+"  totalFrame: "+frameCount+"  tickTest:  "+tickCount + "    " + System.currentTimeMillis());

                        // The timer is armed before the frame is sent, so an ACK that arrives
                        // straight after the send finds this timer and cancels it.
                        startRetryTimer();
                        sendPacket(framePacket, frameHeaderSize + readSize);
                        if (curFrame == frameCount) {
                            Log.e(logTag,"#################################################Now curFrame == totalFrame");
                        }
                        // FrameIndex is the one-based count just sent, so the last frame reports
                        // 100 percent in the Handler.
                        Message msg = messageHandler.obtainMessage();
                        msg.what = UpgradeHandler.msgStatusUpdate;
                        msg.obj =   "Partition: 1 / 1,        Packet: ";
                        msg.obj += String.format("% 4d", curFrame);
                        msg.obj += " / ";
                        msg.obj += String.format("% 4d", frameCount);
                        msg.obj += ",        [512byte/packet]";
                        Bundle bundle = new Bundle();
                        bundle.putInt("FrameIndex",curFrame);
                        bundle.putInt("FrameTotal",frameCount);
                        msg.setData(bundle);
                        messageHandler.sendMessage(msg);
                    } else if (frameState == stateSend + 3) {
                        sendPacket(framePacket, frameHeaderSize + readSize);
                    }
                } else {
                    // All frames have been sent; the last ACK is handled by stop(), and repeats of
                    // the last frame come from the timer task.
                    return;
                }
                // An interrupted sleep throws into the catch below, which ends the sequence as
                // stateFailed.
                Thread.sleep(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelRetryTimer();
            frameState = stateFailed;
        }
    }

    /**
     * Reads the upgrade partition at upgradePos, builds prefix + header + body in memory, and
     * sends it as typeUpgrade. Any read, size or digest error cancels the timer and sets
     * stateFailed.
     */
    private void sendUpgradePartition() {
        // Each partition read starts from a fresh stream on imagePath. The stream left by
        // classifyImage or by the previous partition is closed and replaced, and imageStream
        // belongs to this partition until closeImageStream runs.
        FileInputStream tmpFis = imageStream;
        try {
            if (tmpFis == null) {
                Log.e(logTag, "Fis is NULL");
                imageStream = new FileInputStream(new File(imagePath));
            } else {
                tmpFis.close();
                imageStream = new FileInputStream(new File(imagePath));
            }
            // skip() may skip fewer bytes than requested, so the size check below measures from
            // the returned count, not from upgradePos.
            long skipSize = imageStream.skip(upgradePos);
            Log.e(logTag, "FULL_IMAGE_UPGRADE_POS is: "+skipSize);
            byte[] imageData = null;
            byte[] imageHeader = new byte[headerSize];
            imageStream.read(imageHeader);
            ImageHeader imgHeader = new ImageHeader();
            // The partition size is the little-endian 32-bit value in header bytes 14..17; for
            // example, bytes 00 10 00 00 give 0x1000 = 4096. Because the size includes the header,
            // the body read below is size - 256 bytes.
            imgHeader.imageSize = ((imageHeader[17] & 0xFF) << 24)
                                + ((imageHeader[16] & 0xFF) << 16)
                                + ((imageHeader[15] & 0xFF) << 8)
                                + (imageHeader[14] & 0xFF);
            // Rejects the size before it is used to allocate the buffer.
            checkPartitionSize(imgHeader.imageSize, new File(imagePath).length() - skipSize);
            imageData = new byte[prefixSize + imgHeader.imageSize];
            Arrays.fill(imageData, (byte) 0x00);
            System.arraycopy(imageHeader, 0, imageData, prefixSize, headerSize);
            // The body lands right after the copied header, at 36 + 256 = 292. For a size of 4096,
            // the read puts 3840 bytes into indexes 292..4131 of a 4132-byte array.
            imageStream.read(imageData, headerSize + 36, imgHeader.imageSize - headerSize);//Read Image
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest covers exactly the header and body (size bytes from offset 36). The
            // prefix is outside that range, so writing it afterwards does not change the digest.
            md5.update(imageData, 36, imgHeader.imageSize);
            byte[] digestCode = md5.digest();

            // Bytes 0..3 hold the full array length, little-endian, prefix included. For a size of
            // 4096 the length is 4132 = 0x1024, giving the bytes 0x24, 0x10, 0x00, 0x00.
            imageData[0] = (byte) (imageData.length & 0xFF);
            imageData[1] = (byte) (((imageData.length & 0xFFFF) >> 8) & 0xFF);
            imageData[2] = (byte) (((imageData.length & 0xFFFFFF) >> 16) & 0xFF);
            imageData[3] = (byte) (((imageData.length & 0xFFFFFFFFL) >> 24) & 0xFF);
            // An MD5 digest is 16 bytes, so the else branch copies the whole digest into bytes
            // 4..19 and again into bytes 20..35.
            if (digestCode.length > 16) {
                System.arraycopy(digestCode, 0, imageData, 4, 16);
                System.arraycopy(digestCode, 0, imageData, 20, 16);
            } else {
                System.arraycopy(digestCode, 0, imageData, 4, digestCode.length);
                System.arraycopy(digestCode, 0, imageData, 20, digestCode.length);
            }
            // Sent as typeUpgrade, which sendPartition reports as partition 1 of 4.
            sendPartition(typeUpgrade, imageData, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
            cancelRetryTimer();
            frameState = stateFailed;
        }
    }

    /**
     * Reads the app partition at appPos plus the tail partition that directly follows it, joins
     * both behind one 36-byte prefix, and sends them as typeApp. Any error cancels the timer and
     * sets stateFailed.
     */
    private void sendAppPartition() {
        FileInputStream tmpFis = imageStream;
        try {
            if (tmpFis == null) {
                Log.e(logTag, "Fis is NULL");
                imageStream = new FileInputStream(new File(imagePath));
            } else {
                tmpFis.close();
                imageStream = new FileInputStream(new File(imagePath));
            }
            long skipSize = imageStream.skip(appPos);
            Log.e(logTag, "FULL_IMAGE_APP_POS is: "+skipSize);
            int headerCount = 0;
            byte[] imageData = null;
            byte[] imageHeader = new byte[headerSize];
            byte[] imageBody = null;
            byte[] appTailHeader = new byte[headerSize];
            byte[] appTailBody = null;
            imageStream.read(imageHeader);
            // Same size field as the other partitions: header bytes 14..17, little-endian,
            // including the 256-byte header.
            int app_size = ((imageHeader[17] & 0xFF) << 24) + ((imageHeader[16] & 0xFF) << 16) + ((imageHeader[15] & 0xFF) << 8) + (imageHeader[14] & 0xFF);
            checkPartitionSize(app_size, new File(imagePath).length() - skipSize);
            // The body excludes the header that was already read, so it is app_size - 256 bytes.
            imageBody = new byte[(app_size - headerSize)];
            Arrays.fill(imageBody, (byte) 0x00);
            imageStream.read(imageBody, 0, app_size - headerSize);
            // The tail's 256-byte header follows the app body directly, so the stream is already
            // positioned at it.
            imageStream.read(appTailHeader);
            int appTail_size = ((appTailHeader[17] & 0xFF) << 24) + ((appTailHeader[16] & 0xFF) << 16) + ((appTailHeader[15] & 0xFF) << 8) + (appTailHeader[14] & 0xFF);
            // The tail size is checked against what remains after the app partition. With 163840
            // bytes skipped and an app_size of 4096, the tail must fit in the file length minus
            // 167936.
            checkPartitionSize(appTail_size, new File(imagePath).length() - skipSize - app_size);
            appTailBody = new byte[(appTail_size - headerSize)];
            Arrays.fill(appTailBody, (byte) 0x00);
            imageStream.read(appTailBody, 0, appTail_size - headerSize);
            // Layout: the 36-byte prefix, the app header at 36, the app body at 292, the tail
            // header at 36 + app_size, and the tail body after it. With an app_size of 4096 and an
            // appTail_size of 512, the array is 4644 bytes and the tail header starts at 4132.
            imageData = new byte[(app_size + appTail_size + prefixSize)];
            System.arraycopy(imageHeader, 0, imageData, prefixSize, headerSize);
            System.arraycopy(imageBody, 0, imageData, headerSize + 36, app_size - headerSize);
            // Evaluates to 36 + app_size, the offset where the tail header starts.
            headerCount = (headerSize + 36) + (app_size - headerSize);
            System.arraycopy(appTailHeader, 0, imageData, headerCount, headerSize);
            System.arraycopy(appTailBody, 0, imageData, headerCount + headerSize, appTail_size - headerSize);
            imageData[0] = (byte) (imageData.length & 0xFF);
            imageData[1] = (byte) (((imageData.length & 0xFFFF) >> 8) & 0xFF);
            imageData[2] = (byte) (((imageData.length & 0xFFFFFF) >> 16) & 0xFF);
            imageData[3] = (byte) (((imageData.length & 0xFFFFFFFFL) >> 24) & 0xFF);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The digest covers both partitions, which is everything after the prefix. The length
            // bytes are already written here, but they lie outside the digested range.
            md5.update(imageData, 36, (imageData.length - 36));
            byte[] digestCode = md5.digest();
            if (digestCode.length > 16) {
                System.arraycopy(digestCode, 0, imageData, 4, 16);
                System.arraycopy(digestCode, 0, imageData, 20, 16);
            } else {
                System.arraycopy(digestCode, 0, imageData, 4, digestCode.length);
                System.arraycopy(digestCode, 0, imageData, 20, digestCode.length);
            }
            sendPartition(typeApp, imageData, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
            cancelRetryTimer();
            frameState = stateFailed;
        }
    }
    /**
     * Same steps as sendUpgradePartition, but starting at upgradeBackupPos (96 KiB) and sending as
     * typeUpgradeBackup, which is reported as partition 2 of 4.
     */
    private void sendUpgradeBackupPartition() {
        FileInputStream tmpFis = imageStream;
        try {
            if (tmpFis == null) {
                Log.e(logTag, "Fis is NULL");
                imageStream = new FileInputStream(new File(imagePath));
            } else {
                tmpFis.close();
                imageStream = new FileInputStream(new File(imagePath));
            }
            long skipSize = imageStream.skip(upgradeBackupPos);
            Log.e(logTag, "FULL_IMAGE_UPGRADE_BACKUP_POS is: "+skipSize);
            byte[] imageData = null;
            byte[] imageHeader = new byte[headerSize];
            imageStream.read(imageHeader);
            int upgrade_backup_size = ((imageHeader[17] & 0xFF) << 24) + ((imageHeader[16] & 0xFF) << 16) + ((imageHeader[15] & 0xFF) << 8) + (imageHeader[14] & 0xFF);
            checkPartitionSize(upgrade_backup_size, new File(imagePath).length() - skipSize);
            imageData = new byte[(upgrade_backup_size + prefixSize)];
            Arrays.fill(imageData, (byte) 0x00);
            System.arraycopy(imageHeader, 0, imageData, prefixSize, headerSize);
            imageStream.read(imageData, headerSize + 36, (upgrade_backup_size - headerSize));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(imageData, 36, upgrade_backup_size);
            byte[] digestCode = md5.digest();

            imageData[0] = (byte) (imageData.length & 0xFF);
            imageData[1] = (byte) (((imageData.length & 0xFFFF) >> 8) & 0xFF);
            imageData[2] = (byte) (((imageData.length & 0xFFFFFF) >> 16) & 0xFF);
            imageData[3] = (byte) (((imageData.length & 0xFFFFFFFFL) >> 24) & 0xFF);
            if (digestCode.length > 16) {
                System.arraycopy(digestCode, 0, imageData, 4, 16);
                System.arraycopy(digestCode, 0, imageData, 20, 16);
            } else {
                System.arraycopy(digestCode, 0, imageData, 4, digestCode.length);
                System.arraycopy(digestCode, 0, imageData, 20, digestCode.length);
            }
            sendPartition(typeUpgradeBackup, imageData, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
            cancelRetryTimer();
            frameState = stateFailed;
        }
    }

    /**
     * Same steps as sendUpgradePartition, but starting at appBackupPos (3 MiB) and sending as
     * typeAppBackup, which is reported as partition 4 of 4.
     */
    private void sendAppBackupPartition() {
        FileInputStream tmpFis = imageStream;
        try {
            if (tmpFis == null) {
                Log.e(logTag, "Fis is NULL");
                imageStream = new FileInputStream(new File(imagePath));
            } else {
                tmpFis.close();
                imageStream = new FileInputStream(new File(imagePath));
            }
            long skipSize = imageStream.skip(appBackupPos);
            Log.e(logTag, "FULL_IMAGE_APP_BACKUP_POS is: "+skipSize);
            byte[] imageData = null;
            byte[] imageHeader = new byte[headerSize];
            imageStream.read(imageHeader);
            int app_backup_size = ((imageHeader[17] & 0xFF) << 24) + ((imageHeader[16] & 0xFF) << 16) + ((imageHeader[15] & 0xFF) << 8) + (imageHeader[14] & 0xFF);
            // Unlike the app partition, no tail partition is read after this one.
            checkPartitionSize(app_backup_size, new File(imagePath).length() - skipSize);
            imageData = new byte[(app_backup_size + prefixSize)];
            Arrays.fill(imageData, (byte) 0x00);
            System.arraycopy(imageHeader, 0, imageData, prefixSize, headerSize);
            imageStream.read(imageData, headerSize + 36, (app_backup_size - headerSize));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(imageData, 36, app_backup_size);
            byte[] digestCode = md5.digest();

            imageData[0] = (byte) (imageData.length & 0xFF);
            imageData[1] = (byte) (((imageData.length & 0xFFFF) >> 8) & 0xFF);
            imageData[2] = (byte) (((imageData.length & 0xFFFFFF) >> 16) & 0xFF);
            imageData[3] = (byte) (((imageData.length & 0xFFFFFFFFL) >> 24) & 0xFF);
            if (digestCode.length > 16) {
                System.arraycopy(digestCode, 0, imageData, 4, 16);
                System.arraycopy(digestCode, 0, imageData, 20, 16);
            } else {
                System.arraycopy(digestCode, 0, imageData, 4, digestCode.length);
                System.arraycopy(digestCode, 0, imageData, 20, digestCode.length);
            }
            sendPartition(typeAppBackup, imageData, imageData.length);
        } catch (Exception e) {
            e.printStackTrace();
            cancelRetryTimer();
            frameState = stateFailed;
        }
    }

    /**
     * Sends an in-memory buffer as a frame sequence tagged with partitionType, using the same
     * acknowledge-before-next loop as sendFrames. It returns once the last frame is sent, not once
     * it is acknowledged; the caller then waits on frameState for PACKET_COMPLETED or stateFailed.
     * Any exception, including an interrupted sleep, cancels the timer and sets stateFailed.
     */
    private void sendPartition(int partitionType, byte[] imageBuffer, int bufferLength) {
        byte[] framePacket = null;
        int frameCount;
        int curFrame;
        int readSize = 0;
        int remainBytes = 0;
        int readStartPos = 0;
        try {
            readSize = (imageBuffer.length >= bufferLength) ? bufferLength : imageBuffer.length;
            // Only the first min(imageBuffer.length, bufferLength) bytes are framed. For example,
            // 4132 bytes give (4132 + 495) / 496 = 9 frames: eight of 496 bytes and one of 164.
            frameCount = (readSize + frameDataSize - 1) / frameDataSize;
            curFrame = 0;
            Log.e(logTag, "FwUpgrade; Len is " + readSize + "   totalFrame is: " + frameCount);
            framePacket = new byte[frameDataSize + frameHeaderSize];
            frameState = stateSend;
            while (true) {
                if (curFrame < frameCount) {
                    if (frameState == stateSend) {
                        // remainBytes shortens the final frame. readSize keeps that final length,
                        // so a resend in the loop sends the same number of bytes.
                        remainBytes = bufferLength - readStartPos;
                        readSize = (remainBytes >= frameDataSize) ? frameDataSize : remainBytes;
                        System.arraycopy(imageBuffer, readStartPos, framePacket, frameHeaderSize, readSize);
                        readStartPos += readSize;
                        // Byte 0 carries the partition type and byte 1 is zero. Bytes 2..3 hold
                        // the zero-based index and bytes 4..5 hold the frame count, both 16-bit
                        // little-endian.
                        framePacket[0] = (byte) partitionType;
                        framePacket[1] = 0x00;
                        framePacket[2] = (byte) (curFrame & 0xFF);
                        framePacket[3] = (byte) ((curFrame >> 8) & 0xFF);
                        framePacket[4] = (byte) (frameCount & 0xFF);
                        framePacket[5] = (byte) ((frameCount >> 8) & 0xFF);
                        curFrame += 1;
                        if (curFrame < frameCount) {
                            frameState = stateWaitAck;
                        } else {
                            frameState = stateLastSent;
                        }
                        tickCount = curFrame;
                        Log.e(logTag, "FwUpgrade; curFrame is: " + curFrame + "  totalFrame is: " + frameCount + "  tickTest is:" + tickCount);
                        startRetryTimer();
                        sendPacket(framePacket, frameHeaderSize + readSize);
                        // Positions 1..4 follow the order in which startUpgrade sends the
                        // partitions: upgrade, upgrade backup, app, app backup. typeBootloader and
                        // typeFirmware match no case, so they post no progress.
                        switch (partitionType) {
                            case typeUpgrade:
                                notifyFrameProgress(curFrame,frameCount,1,4);
                                break;
                            case typeApp:
                                notifyFrameProgress(curFrame,frameCount,3,4);
                                break;
                            case typeUpgradeBackup:
                                notifyFrameProgress(curFrame,frameCount,2,4);
                                break;
                            case typeAppBackup:
                                notifyFrameProgress(curFrame,frameCount,4,4);
                                break;
                        }
                    } else if (frameState == stateSend + 3) {
                        sendPacket(framePacket, frameHeaderSize + readSize);
                    }
                } else {
                    return;
                }
                Thread.sleep(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            cancelRetryTimer();
            frameState = stateFailed;
        }
    }

    /**
     * Posts a status update to the Handler, which turns FrameIndex and FrameTotal into a
     * percentage for the listener and only logs the text.
     */
    private void notifyFrameProgress(int curFrame,int frameCount,int partitionPos, int partitionSize) {
        Message msg = messageHandler.obtainMessage();
        msg.what = UpgradeHandler.msgStatusUpdate;
        msg.obj =   "Partition: "+partitionPos+" / " + partitionSize;
        msg.obj += ",        Packet: ";
        // %4d pads the count to four characters, so 7 shows as three spaces followed by 7.
        msg.obj += String.format("%4d", curFrame);
        msg.obj += " / ";
        msg.obj += String.format("%4d", frameCount);
        msg.obj += ",        [512byte/packet]";
        Bundle bundle = new Bundle();
        bundle.putInt("FrameIndex",curFrame);
        bundle.putInt("FrameTotal",frameCount);
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Replaces any running retry timer with a fresh Timer whose task first fires 200 ms after
     * arming and then every 200 ms until cancelled. Holding timerLock keeps this replacement from
     * interleaving with cancelRetryTimer, which stop() and the Handler also call.
     */
    private void startRetryTimer() {
        synchronized (timerLock) {
            try {
                // Exceptions from cancelling the old timer are swallowed, so the new timer below
                // is still created.
                if (retryTimer != null) {
                    retryTimer.cancel();
                    retryTimer.purge();
                    retryTimer = null;
                    retryTask.cancel();
                    retryTask = null;
                }
            } catch (Exception e) { }

            // Each Timer runs its own background thread, which cancel() ends; one Timer is created
            // for every frame sent.
            retryTimer = new Timer();
            retryTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick reads frameState only when it fires, so an ACK that has already
                    // moved the state to stateSend makes the tick log only.
                    if (frameState == stateWaitAck) {
                        Log.e("ArtosynHotPlug","##################### This is Retry to Send Packet! ########################");
                        // stateSend + 3 evaluates to 5, which equals stateFailed. The send loop
                        // resends its buffer while this value holds, and the waiting loops in
                        // startUpgrade also read it as stateFailed.
                        frameState = stateSend+3;
                    } else if (frameState == stateLastSent) {
                        // The send loop has ended, so the last frame is sent again from here.
                        sendPacket(lastPacket, lastPacketLength);
                    } else {
                        Log.e("ArtosynHotPlug","##################### Waiting for complete !!!!!!!! ########################");
                    }
                }
            };
            retryTimer.schedule(retryTask, 200, 200);
        }
    }

    /**
     * Stops the retry timer and its task if one exists. With no timer running it does nothing, so
     * both the ACK paths and the error paths can call it.
     */
    private void cancelRetryTimer() {
        synchronized (timerLock) {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer.purge();
                retryTimer = null;
                retryTask.cancel();
                retryTask = null;
            }
        }
    }

    /**
     * Closes the stream but leaves imageStream non-null, so a later partition read closes it again
     * before reopening, which FileInputStream permits.
     */
    private void closeImageStream() {
        try {
            if (imageStream != null) {
                imageStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once, and the upgrade runs on a new thread. The listener hears nothing when the
     * path is not a regular file or the stream fails to open.
     */
    public void startUpgrade(String path,FwUpgradeProgressListener listener) {
        progressListener = listener;
        try {
            File f = new File(path);
            if(!f.isFile()){
                return;
            }
            if (!f.exists()) {
                return;
            }
            imagePath = path;
            // This first stream is used by classifyImage, and by sendFrames for a single image;
            // each partition read replaces it.
            imageStream = new FileInputStream(new File(path));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int imagetype = 0;
                    // Only the size decides the mode; the file contents are not examined.
                    imagetype = classifyImage(imageStream);
                    // Single-image mode: sendFrames sends the file, then the thread polls every 10
                    // ms until the last frame is acknowledged or the send fails.
                    if (imagetype == 1) {
                        Message msgTitle = messageHandler.obtainMessage();
                        msgTitle.what = UpgradeHandler.msgTitleOut;
                        msgTitle.obj = "升级AR8020 App文件 (Size < 2Mbyte), 准备开始升级...\n";
                        messageHandler.sendMessage(msgTitle);
                        sendFrames();
                        while (true) {
                            if (frameState == stateFailed) {
                                closeImageStream();
                                return;
                            }
                            if (frameState != PACKET_COMPLETED) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                closeImageStream();
                                // onFinish is called on this worker thread rather than through the
                                // Handler. On failure the stream is closed and onFinish is not
                                // called.
                                progressListener.onFinish();
                                msgTitle = messageHandler.obtainMessage();
                                msgTitle.what = UpgradeHandler.msgLogger;
                                msgTitle.obj = "AR8020 App固件升级完成...";
                                messageHandler.sendMessage(msgTitle);
                                return;
                            }
                        }
                    } else if (imagetype == 2) {
                        Message msgTitle = messageHandler.obtainMessage();
                        msgTitle.what = UpgradeHandler.msgTitleOut;
                        msgTitle.obj = "升级AR8020  整体文件 (Size > 2Mbyte) \n";
                        messageHandler.sendMessage(msgTitle);
                        try {
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "开始升级Upgrade分区...";
                            messageHandler.sendMessage(msgTitle);
                            sendUpgradePartition();
                            // PACKET_COMPLETED is set only by stop() after the last frame.
                            // stateFailed comes from a send method's catch block, or from the
                            // value 5 the timer writes.
                            while (frameState != PACKET_COMPLETED && frameState != stateFailed) {
                                Thread.sleep(10);
                            }
                            if (frameState == stateFailed) {
                                closeImageStream();
                                return;
                            }
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "Upgrade分区升级完成...\n";
                            messageHandler.sendMessage(msgTitle);
                            // A 50 ms pause separates partitions; the msgLogger message just
                            // posted makes the Handler report 100 to the listener.
                            Thread.sleep(50);
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "开始升级Upgrade Backup分区...";
                            messageHandler.sendMessage(msgTitle);
                            sendUpgradeBackupPartition();
                            while (frameState != PACKET_COMPLETED && frameState != stateFailed) {
                                Thread.sleep(10);
                            }
                            if (frameState == stateFailed) {
                                closeImageStream();
                                return;
                            }
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "Upgrade Backup分区升级完成...\n";
                            messageHandler.sendMessage(msgTitle);
                            Thread.sleep(50);
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "开始升级App分区...";
                            messageHandler.sendMessage(msgTitle);
                            // The app partition goes third, after both upgrade partitions, even
                            // though its type value is 0.
                            sendAppPartition();
                            while (frameState != PACKET_COMPLETED && frameState != stateFailed) {
                                Thread.sleep(10);
                            }
                            if (frameState == stateFailed) {
                                closeImageStream();
                                return;
                            }
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "App分区升级完成...\n";
                            messageHandler.sendMessage(msgTitle);
                            Thread.sleep(50);
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "开始升级App Backup分区...";
                            messageHandler.sendMessage(msgTitle);
                            // The app backup partition, at 3 MiB into the file, is last; only
                            // after its ACK is onFinish called.
                            sendAppBackupPartition();
                            while (frameState != PACKET_COMPLETED && frameState != stateFailed) {
                                Thread.sleep(10);
                            }
                            if (frameState == stateFailed) {
                                closeImageStream();
                                return;
                            }
                            msgTitle = messageHandler.obtainMessage();
                            msgTitle.what = UpgradeHandler.msgLogger;
                            msgTitle.obj = "App Backup分区升级完成...\n";
                            messageHandler.sendMessage(msgTitle);
                            closeImageStream();
                            progressListener.onFinish();
                            return;
                        } catch (Exception e) {
                            closeImageStream();
                        }
                    } else {
                        closeImageStream();
                        Message msg= messageHandler.obtainMessage();
                        msg.what = UpgradeHandler.msgLogCustom;
                        msg.obj = "Warning: 无法确定升级的类型！！！";
                        messageHandler.sendMessage(msg);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a call as the acknowledgement of the frame just sent. After the last frame it cancels
     * retries and sets PACKET_COMPLETED, which releases the wait in startUpgrade. In any other
     * state, including stateIdle or stateFailed, it cancels retries and sets stateSend, so the
     * send loop reads and sends the next frame.
     */
    @Override
    public void stop() {
        if (frameState == stateLastSent) {
            cancelRetryTimer();
            frameState = PACKET_COMPLETED;
            Log.e(logTag, "################################################ PACKET_COMPLETED 0 #####################");
        } else {
            cancelRetryTimer();
            frameState = stateSend;
        }
        Log.e(logTag,"Receiving PACKET_ACK     tickTest:  " + tickCount + "    " + System.currentTimeMillis());
    }

    /**
     * Runs on the Looper of the thread that constructed the FirmwareUpgrader. Codes 10..12 and
     * 1001 are posted by this class's worker thread; each message is logged, and three of them
     * also report progress.
     */
    class UpgradeHandler extends Handler {
        static public final int msgTitleOut = 10;
        static public final int msgLogger = 11;
        static public final int msgStatusUpdate = 12;
        static public final int msgAckPacket = 1000;
        static public final int msgLogCustom = 1001;

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case msgAckPacket:
                        byte[] payload = (byte[]) msg.obj;
                        int packetNo = 0;
                        // Needs at least 12 bytes (frameHeaderSize + 6) and the marker bytes 0xFF
                        // 0x5A before the number in bytes 2..3 is read as a little-endian value.
                        if (payload.length >= frameHeaderSize + 6) {
                            if (payload[0] == (byte) 0xFF && payload[1] == (byte) 0x5A) {
                                packetNo = ((payload[3] & 0xFF) << 8) + (payload[2] & 0xFF);
                                // Only a number equal to stateWaitAck, which is 1, is accepted.
                                // The effect is then the same as stop() outside stateLastSent: the
                                // state returns to stateSend and the timer stops.
                                if (packetNo == stateWaitAck) {
                                    Log.e(logTag, "Receiving PACKET_ACK");

                                    frameState = stateSend;
                                    cancelRetryTimer();
                                }
                            }
                        }
                        break;
                    case msgStatusUpdate:
                        Bundle bundle = new Bundle();
                        bundle = msg.getData();
                        int fi = bundle.getInt("FrameIndex");
                        int ft = bundle.getInt("FrameTotal");
                        Log.d(logTag, (String) msg.obj);
                        if (progressListener != null) {
                            // For example, FrameIndex 3 of FrameTotal 9 gives 33 by integer
                            // division. A missing FrameTotal reads as 0 and throws
                            // ArithmeticException, which the catch below handles.
                            progressListener.onProgress(fi * 100 / ft);
                        }
                        break;
                    case msgLogCustom:
                        Log.d(logTag, (String) msg.obj);
                        break;
                    // A title message resets the listener to 0 at the start of either upgrade
                    // mode.
                    case msgTitleOut:
                        Log.d(logTag, (String) msg.obj);
                        if (progressListener != null) {
                            progressListener.onProgress(0);
                        }
                        break;
                    // Every msgLogger message reports 100, including the ones posted just before a
                    // partition starts.
                    case msgLogger:
                        Log.d(logTag, (String) msg.obj);
                        if (progressListener != null) {
                            progressListener.onProgress(100);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
