/*
 * Uploads a local file to a connected device over USB with a stop-and-wait packet protocol that
 * runs on a worker thread. startUpdate fills an UpdateFile_Bean and starts an UpdateThread. The
 * thread sends a JSON description, then the file in 278-byte blocks, then an end packet.
 * addUpdateHead2 frames each packet, and the singleton's sendData hands it to the listener.
 * Acknowledgements come back through setSomeStatus, which stores the status and code on the thread
 * and notifies the static instance, the monitor on which sendAndWaitAck waits. The destination
 * flags live on the singleton and are copied into each new thread.
 */
package com.evralix.remotecontrol.upload_tool;

import com.evralix.gdusocketmodel.UpdateFile_Bean;
import com.evralix.gdusocketmodel.Update_Status;
import com.evralix.util.ByteUtilsLowBefore;
import com.evralix.remotecontrol.util.XOR;

import java.io.File;
import java.io.FileInputStream;

/**
 * USB传输升级文件
 */
public class UsbUpdateFile_Saga2 implements UsbUpdateFile {

    /**
     * One instance; the calls with flags set them for the next transfer, the plain call keeps them.
     */
    public static UsbUpdateFile_Saga2 getSingle(){
        if(instance ==null){
            instance=new UsbUpdateFile_Saga2();
        }
        return instance;
    }

    /**
     * Unlike the plain getSingle, this also overwrites the flags on an existing instance and
     * resets internalStorage to false. A transfer already running keeps the copies it took when it
     * started.
     */
    public static UsbUpdateFile_Saga2 getSingle(boolean isOtaPackage, boolean isTmpDir){
        if(instance ==null){
            instance=new UsbUpdateFile_Saga2(isOtaPackage, isTmpDir);
        }
        instance.ota_package = isOtaPackage;
        instance.tmp_dir = isTmpDir;
        instance.internalStorage = false;
        return instance;
    }

    public static UsbUpdateFile_Saga2 getSingle(boolean isOtaPackage, boolean isTmpDir, boolean isInternalStorage){
        if(instance ==null){
            instance=new UsbUpdateFile_Saga2(isOtaPackage, isTmpDir, isInternalStorage);
        }
        instance.ota_package = isOtaPackage;
        instance.tmp_dir = isTmpDir;
        instance.internalStorage = isInternalStorage;
        return instance;
    }

    private UsbUpdateFile_CB listener;
    private UpdateThread updateThread;
    /**
     * Source of bean ids. Each startUpdate takes the next value, and buildPacket sends only its
     * low 16 bits.
     */
    private int requestId;
    private boolean ota_package = false;//升级包，升级到ota_package,否则升级地面站包，升级到AERIAL
    private boolean tmp_dir = false;//升级包的传输路径由tmp_dir和internalStorage决定，若tmp_dir==true,路径：tmp/
    private boolean internalStorage = false;//internalStorage==true,路径：media/internal/upgrade/。若都false,路径：home/linaro/ota_package/
    private UsbUpdateFile_Saga2 (){
        ota_package = false;
        tmp_dir = false;
    }

    private UsbUpdateFile_Saga2 (boolean isOtaPackage, boolean isTmpDir){
        ota_package = isOtaPackage;
        tmp_dir = isTmpDir;
    }

    private UsbUpdateFile_Saga2(boolean isOtaPackage, boolean isTmpDir, boolean isInternalStorage){
        ota_package = isOtaPackage;
        tmp_dir = isTmpDir;
        internalStorage = isInternalStorage;
    }

    private boolean startThread(int ackDelayMs,UpdateFile_Bean bean) {
        // Only one transfer runs at a time: while the previous thread is alive the request is
        // refused with false and nothing is sent.
        if (updateThread != null && updateThread.isAlive()) {
            return false;
        }
        // The flags and listener are copied now, so later getSingle calls affect only the next
        // thread. setUsbUpdateFileCb is the exception, because it also forwards the listener to
        // the current thread.
        updateThread = new UpdateThread(bean, ackDelayMs, ota_package, tmp_dir, internalStorage);
        updateThread.setUsbUpdateFileCb(listener);
        updateThread.start();
        return true;
    }

    /**
     * 设置升级回调接口
     *
     * @param listener
     */
    @Override
    public void setUsbUpdateFileCb(UsbUpdateFile_CB listener){
        this.listener=listener;
        if(updateThread != null) {
            updateThread.setUsbUpdateFileCb(listener);
        }
    }



    /**
     * 设置某些状态值，从串口端传递过来的一些状态
     *
     * @param status
     */
    @Override
    public void setSomeStatus(byte status,int code){
        // Acks are ignored until a transfer thread exists. An ack that arrives before
        // sendAndWaitAck starts waiting loses its notify, but it is still seen when the 500 ms
        // wait times out, because ackStatus is checked afterwards.
        if(updateThread!=null){
            updateThread.ackStatus=status;
            updateThread.ackCode = code;
            synchronized (UsbUpdateFile_Saga2.instance){
                UsbUpdateFile_Saga2.instance.notify();
            }
        }
    }

    /**
     * 发送数据
     *
     * @param data
     * @param offset
     * @param length
     */
    @Override
    public boolean sendData(byte[] data, int offset, int length) {
        if(listener!=null){
            // offset is ignored, and the first length bytes go to the listener. sendAndWaitAck
            // ignores the result, so with no listener every attempt just times out.
            listener.sendData2Usb(data,length);
            return true;
        }
        return false;
    }

    @Override
    public byte[] receiveData() {
        // Nothing is read back here; acknowledgements arrive only through setSomeStatus.
        return new byte[0];
    }
    /**
     * Payload bytes per packet. buildPacket adds a 10-byte header, so every packet is 288 bytes.
     */
    protected static final int BLOCK_SIZE = 278;
    /**
     * Besides being the singleton, this object is the lock used for the ack wait and notify.
     */
    public static UsbUpdateFile_Saga2 instance;

    /**
     * 开始升级
     *
     * @param pathLocal
     * @param md5_str
     * @param isJson
     */
    @Override
    public boolean startUpdate(String pathLocal, String md5_str, boolean isJson) {
        return startUpdate(pathLocal, md5_str, isJson, false);
    }

    /**
     * 升级方法
     *
     * @param pathLocal
     * @param md5_str
     * @param isJson
     * @param isComputeStick
     */
    @Override
    public boolean startUpdate(String pathLocal, String md5_str, boolean isJson, boolean isComputeStick) {
        UpdateFile_Bean bean = new UpdateFile_Bean();
        bean.pathLocal = pathLocal;
        bean.md5_Str = md5_str;
        // The post-increment gives each request its own id: 0, 1, 2 and so on.
        bean.id = requestId++;
        bean.isJson = isJson;
        bean.isComputeStick = isComputeStick;
        // Each send attempt sleeps 300 ms after its wait, whether or not an ack came.
        return startThread(300, bean); // ackDelayMs = 300
    }

    /**
     * 停止升级
     */
    @Override
    public void stopUpdate() {
    }

    /**
     * Runs one whole transfer: run drives the packets, sendAndWaitAck does the retries, and the
     * ack fields are filled from another thread through setSomeStatus.
     */
    public static class UpdateThread extends Thread {
        private UpdateFile_Bean bean;
        private UsbUpdateFile_CB callback;
        /**
         * Packet types, placed in the low four bits of packet byte 1; MAX_RETRIES bounds the send
         * attempts per packet.
         */
        private final byte TYPE_INIT = 0;
        private final byte TYPE_DATA = 1;
        private final byte TYPE_END = 2;
        private final byte MAX_RETRIES = 10;
        private boolean running;
        private boolean otaPackage;//升级包，升级到ota_package,否则升级地面站包，升级到AERIAL
        private boolean internalStorage;//internalStorage==true,路径：media/internal/upgrade/。若都false,路径：home/linaro/ota_package/
        private boolean tmpDir;//升级包的传输路径由tmp_dir和internalStorage决定，若tmp_dir==true,路径：tmp/
        /**
         * Written by setSomeStatus on another thread; ackStatus is -1 while no ack has arrived for
         * the current packet.
         */
        protected int ackStatus;
        protected int ackCode;
        /**
         * Octal literal 5; each constructor overwrites it.
         */
        private int ackDelayMs = 005;
        /**
         * Frame sequence byte written by addUpdateHead2. It counts frames, not file blocks, and is
         * separate from the local sequence used in run.
         */
        byte sequence = 0;

        public UpdateThread(UpdateFile_Bean data, int ackDelay, boolean ota, boolean tmp, boolean isInternalStorage) {
            this.bean = data;
            this.otaPackage = ota;
            this.tmpDir = tmp;
            this.internalStorage = isInternalStorage;
            this.running = true;
            this.ackDelayMs = ackDelay;
        }

        /**
         * The shorter constructors leave all three destination flags false, which selects the
         * AERIAL path in run.
         */
        public UpdateThread(UpdateFile_Bean data, int ackDelay) {
            this.bean = data;
            this.running = true;
            this.ackDelayMs = ackDelay;
        }

        public UpdateThread(UpdateFile_Bean data) {
            this.bean = data;
            this.running = true;
            this.ackDelayMs = 20;
        }

        public UpdateThread(UpdateFile_Bean data, int ackDelay, boolean ota, boolean tmp) {
            this.bean = data;
            this.otaPackage = ota;
            this.tmpDir = tmp;
            this.running = true;
            this.ackDelayMs = ackDelay;
        }

        /**
         * 设置升级回调接口
         *
         * @param listener
         */
        public void setUsbUpdateFileCb(UsbUpdateFile_CB listener) {
            this.callback = listener;
        }

        /**
         * 升级停止
         */
        public void stopUpdate() {
            this.running = false;
            this.interrupt();
        }

        /**
         * The packet is framed once, so every retry resends the identical frame with the same
         * frame sequence byte. The worst case is 10 attempts of a 500 ms wait plus ackDelayMs
         * each, about 8 s per packet at 300 ms.
         */
        private int sendAndWaitAck(byte[] data, int dataLength, byte seq){
            // 添加同步包头
            byte[] result = addUpdateHead2(data, dataLength);
            int len = result.length;

            // Cleared first so that an ack left over from the previous packet is not taken as this
            // packet's ack.
            ackStatus = -1;
            int i = 0;
            for(; i < MAX_RETRIES; i ++) {
                getSingle().sendData(result, 0, len);
                try {
                    synchronized (UsbUpdateFile_Saga2.instance) {
                        UsbUpdateFile_Saga2.instance.wait(500);
                    }
                    Thread.sleep(ackDelayMs);
                    // No ack arrived within the wait, so the frame is resent.
                    if(ackStatus == -1){
                        continue;
                    }
                    // seq -1 (the end packet) accepts any ack. Otherwise the ack code's low byte
                    // must equal seq or the packet is resent. The return value is the last status
                    // seen, or -1 if none arrived.
                    if ((seq == (byte) -1)) {
                        break;
                    } else if ((byte) ackCode == seq) {
                        break;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return ackStatus;
        }

        /**
         * Layout: 0xFF, then sequence<<4|type, then id as two bytes low first, offset as four
         * bytes low first and lenSize as two bytes low first, then the payload from byte 10. The
         * array is always BLOCK_SIZE+10 long and unused payload bytes stay zero; a lenSize above
         * BLOCK_SIZE makes arraycopy throw. Example: id 258 gives 0x02 and 0x01 in bytes 2 and 3.
         */
        private byte[] buildPacket(byte type, byte sequence, int id, int offset, byte[] data, int lenSize){
            byte[] bufSend = new byte[BLOCK_SIZE + 10];
            bufSend[0] = (byte)0xFF;
            bufSend[1] = (byte)(sequence << 4 | type);
            bufSend[2] = (byte)(id & 0xFF);
            bufSend[3] = (byte)(id >>> 8 & 0xFF);
            bufSend[4] = (byte)(offset & 0xFF);
            bufSend[5] = (byte)(offset >>> 8 & 0xFF);
            bufSend[6] = (byte)(offset >>> 16 & 0xFF);
            bufSend[7] = (byte)(offset >>> 24 & 0xFF);
            bufSend[8] = (byte)(lenSize & 0xFF);
            bufSend[9] = (byte)(lenSize >>> 8 & 0xFF);
            if (data != null) System.arraycopy(data, 0, bufSend, 10, lenSize);
            return bufSend;
        }

        @Override
        public void run() {
            // Thread.run without a Runnable does nothing, so this call has no effect.
            super.run();
            if (callback != null) {
                callback.update_start();
            }
            File file=new File(bean.pathLocal);
            if(file.exists() && file.isFile()) {
                if(otaPackage) {// 升级包
                    // tmpDir wins over internalStorage when both are set.
                    if(tmpDir){
                        bean.setPathDrone("/tmp/");
                    }else if(internalStorage){
                        bean.setPathDrone("/media/internal/upgrade/");
                    }else{
                        bean.setPathDrone("/home/linaro/ota_package/");
                    }
                }else {
                    bean.setPathDrone("/home/linaro/AERIAL/");
                }
                String json = bean.toJson();
                // The description must fit one packet payload. getBytes uses the platform default
                // charset, so the limit applies to encoded bytes.
                if(json==null || json.getBytes().length > BLOCK_SIZE){
                    if (callback != null) {
                        callback.update_err(Update_Status.CreateJsonErr);
                    }
                    return;
                }
                // A JSON description longer than 278 bytes is reported above as CreateJsonErr.
                byte[] initBuffer = buildPacket(TYPE_INIT, (byte) 0, bean.id, 0, json.getBytes(), json.getBytes().length);
                // The init packet uses ack seq 0 and must come back with status 6. Any other
                // result, including no ack at all, is reported as CreateJsonErr.
                sendAndWaitAck(initBuffer, initBuffer.length, (byte) 0);
                if(ackStatus != 6) {
                    if (callback != null) {
                        callback.update_err(Update_Status.CreateJsonErr);
                    }
                    return;
                }
                // Reused for every block. Only the len bytes just read are copied into the packet,
                // so stale bytes from a longer earlier read are never sent.
                byte[] bufRead = new byte[BLOCK_SIZE];
                // Block counter, starting at 1 because the init packet used 0. It shadows the
                // field of the same name and is sent in the offset field and used for the ack
                // check.
                int sequence = 1;
                float lastProgress = 0;
                long fileSize = file.length();
                // Floor division leaves a partial last block uncounted, so progress passes 100
                // early; the cap at 99 hides this. Example: 1000 bytes gives totalCount 3 but four
                // reads, of 278, 278, 278 and 166 bytes.
                int totalCount = (int) (fileSize / BLOCK_SIZE); // 总包数
                if(totalCount == 0) {
                    totalCount = 1;
                }
                try (FileInputStream fis=new FileInputStream(file)) {
                    int len;
                    while (-1!=(len=fis.read(bufRead))) {

                        // Each data packet needs status 9 with a matching code. sequence is
                        // post-incremented, so the progress below already uses the next block's
                        // number.
                        if(sendAndWaitAck(buildPacket(TYPE_DATA, (byte) 0, bean.id, sequence, bufRead, len), BLOCK_SIZE + 10, (byte) sequence++) != 9) {
                            if (callback != null) {
                                callback.update_err(Update_Status.Err);
                            }
                            return;
                        }

                        if (callback != null) {
                            float progress;
                            // Above 100 MiB, progress keeps two decimals; below it, int division
                            // truncates to whole percent. Tracing the 1000-byte file: after block
                            // 1 sequence is 2, giving 200/3 = 66; after block 2 it is 3, giving
                            // 100, which is reported as 99.
                            if (fileSize > 100 * 1024 * 1024) {
                                progress = Math.round(sequence * 100F / totalCount * 100F) / 100F;
                            } else {
                                progress = sequence * 100 / totalCount;
                            }
                            // Progress is reported only when it changes, so repeated values
                            // produce no calls.
                            if (lastProgress != progress) {
                                callback.update_progress(progress > 99 ? 99 : progress);
                            }
                            lastProgress = progress;
                        }
                    }
                    // 读取完毕，关闭文件输入流
                    fis.close();
                    // 发送读取结束数据
                    int result = sendAndWaitAck(buildPacket(TYPE_END, (byte) 0, bean.id, sequence, null, 0), BLOCK_SIZE + 10, (byte) -1);
                    // 升级完成
                    if (result != 7) {
                        // Reached when the end packet, sent with seq -1 so any ack code matches,
                        // did not get status 7.
                        if (callback != null) {
                            callback.update_err(Update_Status.Err);
                        }
                        return;
                    }
                    if(callback!=null){
                        // Progress reaches 100 only here, after the end packet has been accepted.
                        callback.update_progress(100);
                        callback.update_end(Update_Status.UploadOver);
                    }
                } catch (Exception e){
                    // Read errors and any other exception during the transfer end it with Err.
                    e.printStackTrace();
                    if (callback != null) {
                        callback.update_err(Update_Status.Err);
                    }
                }
            }else{
                if(callback!=null){
                    callback.update_err(Update_Status.FileNotFind);
                }
            }
        }

        /**
         * Sends an end packet with offset 0 directly, without the addUpdateHead2 frame and without
         * waiting for an ack.
         */
        public void sendUploadDoneCMD() {
            byte[] cmd_end = buildPacket(TYPE_END, (byte) 0, bean.id, 0, null, 0);
            UsbUpdateFile_Saga2.getSingle().sendData(cmd_end, 0, cmd_end.length);
        }

        /**
         * Frame layout: 'U', a two-byte size of dataLength+3 in ByteUtilsLowBefore.short2byte
         * order, a tag byte (0x1E when tmpDir, else 0x20), the frame sequence, the payload, a
         * checksum from XOR.xorCmd, then 0xF0. Example: a 288-byte packet becomes 295 bytes with
         * size 291.
         */
        public byte[] addUpdateHead2(byte[] data, int dataLength){
            byte[] buffer;
            short dataSize = (short) (dataLength + 7 - 4);
            byte[] dataSizeBuf = ByteUtilsLowBefore.short2byte(dataSize);

            buffer = new byte[dataLength + 7];
            buffer[0] = (byte) 'U';
            buffer[1] = dataSizeBuf[0];
            buffer[2] = dataSizeBuf[1];
            if(tmpDir){
                buffer[3] = 0x1E;
            }else{
                buffer[3] = 0x20;
            }
            // The byte wraps from 127 to -128, which is below -5, so it is reset to 0. Frame
            // numbers therefore run 1 to 127, then 0, 1 and onward again.
            if (++sequence < -5) {
                // 序列号溢出后归零
                sequence = 0;
            }
            // 序列位
            buffer[4] = sequence;
            int pos = 5;
            // With null data only the header, checksum and trailer are written, so dataLength must
            // then be 0.
            if (data != null) {
                System.arraycopy(data, 0, buffer, pos, dataLength);
                pos += dataLength;
            }
            // 校验码
            buffer[pos++] = XOR.xorCmd(buffer);
            // The checksum above was computed while its own slot and this trailer slot were still
            // zero.
            buffer[pos++] = (byte) 0xF0;
            return buffer;
        }

    }
}
