/*
 * Sends a local file over USB in fixed 288-byte packets through GduRCManager.sendFileDataByUsb. A
 * first startUpdate with isJson true takes a fresh id and sends one header packet carrying the
 * bean's JSON. A following call with isJson false reuses that id and streams the file as data
 * packets numbered from 1, then sends an end packet. Each call runs on a new UpdateThread and is
 * refused while the previous thread is alive. Progress and results go to the UsbUpdateFile_CB, and
 * the id counters live in the singleton across calls.
 */
package com.evralix.remotecontrol.upload_tool;

import android.util.Log;

import com.evralix.gdusocketmodel.UpdateFile_Bean;
import com.evralix.gdusocketmodel.Update_Status;
import com.evralix.remotecontrol.main.GduRCManager;
import com.evralix.util.logs.RonLog2File;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.io.FileInputStream;

public class UsbUpdateFile_Saga implements UsbUpdateFile {

    /**
     * Payload bytes per packet; with the 10-byte header a whole packet is 288 bytes.
     */
    protected final static int PACKET_SIZE = 278;//每包大小
    private final int maxFileSize = 2097152;
    public static UsbUpdateFile_Saga instance;
    private int nextPacketId;
    private int lastPacketId;
    private int uploadIndex;
    private FileInputStream fileStream;
    private UpdateThread updateThread;
    private UsbUpdateFile_CB callback;

    /**
     * Created on the first call and then returned on every call.
     */
    public static UsbUpdateFile_Saga getSingle() {
        if (instance == null)
            instance = new UsbUpdateFile_Saga();
        return instance;
    }

    private UsbUpdateFile_Saga() {

    }

    private boolean startUpdateThread(int updateCode, UpdateFile_Bean bean) {
        // Returns false without starting anything while the previous thread is still running, so
        // the data call must wait for the header send to finish.
        if (updateThread != null && updateThread.isAlive()) return false;
        updateThread = new UpdateThread(bean);
        // The thread gets the current callback now; a later setUsbUpdateFileCb also updates the
        // thread that is running.
        updateThread.setUsbUpdateFileCb(callback);
        updateThread.start();
        return true;
    }


    @Override
    public void setUsbUpdateFileCb(UsbUpdateFile_CB cb) {
        callback = cb;
        if (updateThread != null) {
            updateThread.setUsbUpdateFileCb(callback);
        }
    }

    @Override
    public void setSomeStatus(byte sdCardNums, int dataCardStatus) {

    }

    @Override
    public boolean sendData(byte[] data, int offset, int count) {

        if (GduRCManager.getGduRCManager() != null) {

            // Only data and count are passed on; offset is not used, and every call in this class
            // passes 0.
            return GduRCManager.getGduRCManager().sendFileDataByUsb(data, count);
        }

        return false;
    }

    @Override
    public byte[] receiveData() {

        return new byte[]{};
    }

    @Override
    public boolean startUpdate(String pathLocal, String md5_Str, boolean isJson) {

        return startUpdate(pathLocal, md5_Str, isJson, false);
    }

    @Override
    public boolean startUpdate(String pathLocal, String md5_Str,
                               boolean isJson, boolean isComputeStick) {

        UpdateFile_Bean bean;
        if (isJson) {//第一步发json
            bean = new UpdateFile_Bean();
            bean.pathLocal = pathLocal;
            bean.md5_Str = md5_Str;
            // Example: with nextPacketId 0 the header gets id 0, nextPacketId becomes 1 and
            // lastPacketId 0, which the following data call reuses.
            bean.id = nextPacketId++;
            bean.isJson = isJson;
            lastPacketId = nextPacketId - 1;
        } else {
            bean = new UpdateFile_Bean();
            bean.pathLocal = pathLocal;
            bean.md5_Str = md5_Str;
            // Pairs the data run with the last header's id; before any header, that id is 0.
            bean.id = lastPacketId;
            bean.isJson = isJson;
        }
        bean.isComputeStick = isComputeStick;

        return startUpdateThread(100, bean);
    }

    @Override
    public void stopUpdate() {

    }

    public static class UpdateThread extends Thread {

        private UpdateFile_Bean bean;
        private UsbUpdateFile_CB callback;
        private boolean running;
        private final byte TYPE_HEADER = 0;
        private final byte TYPE_DATA = 1;
        private final byte TYPE_END = 2;
        /**
         * Milliseconds slept before each data packet, which throttles the sends.
         */
        private int sleepInterval = 1;

        public UpdateThread(UpdateFile_Bean updateCode) {
            bean = updateCode;
            running = true;
            sleepInterval = 1;
        }

        public UpdateThread(UpdateFile_Bean updateCode, int sleepInterval) {
            bean = updateCode;
            running = true;
            this.sleepInterval = sleepInterval;
        }

        public void setUsbUpdateFileCb(UsbUpdateFile_CB cb) {

            callback = cb;
        }

        public void stopUpdate() {
            running = false;
            // An interrupt during Thread.sleep raises InterruptedException, which the catch below
            // reports as Update_Status.Err.
            interrupt();
        }

        @Override
        public void run() {
            super.run();

            if (callback != null)
                callback.update_start();

            File file = new File(bean.pathLocal);
            // Checked for the header step too, so even the JSON packet needs the file to exist.
            if (!file.exists() || !file.isFile()) {
                RonLog2File.getSingle().saveData("文件不存在");
                if (callback != null)
                    callback.update_err(Update_Status.FileNotFind);
                return;
            }


            if (bean.isJson) {
                String json = bean.toJson();
                if (json == null) {
                    if (callback != null) {
                        callback.update_err(Update_Status.CreateJsonErr);
                    }
                    return;
                }
                // The JSON must fit into one payload of 278 bytes; otherwise CreateJsonErr is
                // reported.
                if (json.getBytes().length > PACKET_SIZE) {
                    if (callback != null) {
                        callback.update_err(Update_Status.CreateJsonErr);
                    }
                    return;
                }
                // The header uses sequence number 0; its send result is not checked and no end
                // callback follows.
                byte[] bytes = buildPacket(TYPE_HEADER, (byte) 0, bean.id, 0, json.getBytes(), json.getBytes().length);
                getSingle().sendData(bytes, 0, bytes.length);
                return;
            }

            byte[] data = new byte[PACKET_SIZE];
            byte[] packet;
            long fileSize = file.length();
            float progress, lastProgress = 0;
            // Integer division with a minimum of 1. Example: a 1000-byte file gives totalPackets
            // 3, but four reads happen (278, 278, 278, 166).
            int totalPackets = (int) (fileSize / PACKET_SIZE);
            if (totalPackets == 0) totalPackets = 1;
            int packetCounter = 1;//从1开始进行数据统计
            int readCount;
            FileInputStream str = null;
            try {
                str = new FileInputStream(file);
                // The last read can be shorter than 278; readCount carries the real length into
                // the packet.
                while (-1 != (readCount = str.read(data))) {
                    Thread.sleep(sleepInterval);
                    // Post-increment numbers the data packets 1, 2, 3 and so on; buildPacket
                    // copies only readCount bytes, so stale bytes left in the reused buffer are
                    // not sent.
                    packet = buildPacket(TYPE_DATA, (byte) 0, bean.id, packetCounter++, data, readCount);
                    // A failed send throws, which ends the loop and reports Update_Status.Err.
                    if (!getSingle().sendData(packet, 0, packet.length))
                        throw new Exception("send failed");

                    if (callback != null) {
                        // Files over 100 MB get progress rounded to two decimals. Smaller files
                        // use integer math: with totalPackets 3, the first packet leaves
                        // packetCounter 2, giving 66.
                        if (fileSize > 100 * 1024 * 1024)
                            progress = (Math.round(packetCounter * 100f / totalPackets * 100)) / 100f;
                        else
                            progress = packetCounter * 100 / totalPackets;
                        Log.d("jdoe", "progress---->" + progress);
                        // The callback fires only when the value changes and is capped at 99; 100
                        // is reported only after the end packet is sent.
                        if (lastProgress != progress) {
                            callback.update_progress(progress > 99 ? 99 : progress);
                            lastProgress = progress;
                        }
                    }
                }
                // The finally block closes the stream as well, covering the exception path.
                str.close();

                // The end packet takes the number after the last data packet; four data packets
                // numbered 1 to 4 give an end packet of 5.
                int sn = packetCounter;
                packet = buildPacket(TYPE_END, (byte) 0, bean.id, sn, null, 0);
                if (!getSingle().sendData(packet, 0, packet.length))
                    throw new Exception("send failed");
                if (callback != null) {
                    callback.update_progress(100);
                    callback.update_end(Update_Status.UploadOver);
                }
            } catch (Exception e) {
                e.printStackTrace();
                YhLog.LogE("e=" + e.getMessage());
                RonLog2File.getSingle().saveData(String.valueOf(e.getMessage()));
                if (callback != null)
                    callback.update_err(Update_Status.Err);
            } finally {
                if (str != null) {
                    try {
                        str.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        /**
         * Sends an end packet with sequence number 0 for the current bean id; run does not call
         * this.
         */
        public void sendUploadDoneCMD() {

            byte[] packet = buildPacket(TYPE_END, (byte) 0, bean.id, 0, null, 0);
            UsbUpdateFile_Saga.getSingle().sendData(packet, 0, packet.length);
        }

        /**
         * 构造数据包
         *
         * @param packType  数据型，0为开始包，1为数据包，2为结束包
         * @param version   升级包版本号
         * @param packID    数据包ID
         * @param packSN    包序号
         * @param packData  数据内容
         * @param packCount 包含数据
         */
        private byte[] buildPacket(byte packType, byte version, int packID, int packSN, byte[] packData, int packCount) {

            // 1 marker + 1 type/version + 2 id + 4 sequence + 2 length + 278 payload = 288 bytes,
            // always full size whatever packCount is.
            int size = 1 + 1 + 2 + 4 + 2 + PACKET_SIZE;
            byte[] data = new byte[size];

            int temp = 0;
            data[temp++] = (byte) 0xFF;
            // Version goes in the high nibble and type in the low nibble; with version 0 the byte
            // is 0, 1 or 2.
            data[temp++] = (byte) ((version << 4) | packType);
            // The id is written little-endian in two bytes, so only its low 16 bits are kept.
            data[temp++] = (byte) (packID & 0xFF);
            data[temp++] = (byte) ((packID >>> 8) & 0xFF);
            // The sequence number is written little-endian in four bytes.
            data[temp++] = (byte) (packSN & 0xFF);
            data[temp++] = (byte) ((packSN >>> 8) & 0xFF);
            data[temp++] = (byte) ((packSN >>> 16) & 0xFF);
            data[temp++] = (byte) ((packSN >>> 24) & 0xFF);
            // Payload length in two little-endian bytes.
            data[temp++] = (byte) (packCount & 0xFF);
            data[temp++] = (byte) ((packCount >>> 8) & 0xFF);
            // packCount must not exceed 278 or packData's length, or arraycopy throws; null data
            // leaves the payload all zero.
            if (packData != null)
                System.arraycopy(packData, 0, data, temp, packCount);
            return data;
        }
    }
}
