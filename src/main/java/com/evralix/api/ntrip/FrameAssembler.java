package com.evralix.api.ntrip;

import com.evralix.util.logs.RonLog;
import com.evralix.util.logs.RonLog2File;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Splits a byte stream into frames. addData queues bytes, one thread assembles them into
 * frames, and a second thread hands frames to the listener.
 */
public class FrameAssembler  {
    public interface Callback {
        void onFrame(byte[] frame);
    }

    private byte[] frameBuffer;
    private byte pendingByte;
    private byte lastByte;
    private volatile boolean escapeMode;
    private volatile boolean resetPending;
    private boolean awaitingFirstByte = true;
    private boolean awaitingSecondByte = true;
    private Callback listener;

    private int bufferIndex;
    private final int capacity = 20;
    private boolean started;
    private Thread spareThread;
    private BlockingQueue<Byte> byteQueue;//用于存放数据
    private BlockingQueue<byte[]> frameQueue; //通过生产者消费者来存取数据
    private Thread workerThread; // 启动一个接处理数据的线程。
    public FrameAssembler() {
        byteQueue = new LinkedBlockingQueue<>();
        // Holds at most 20 frames. Plain mode checks its size first, so chunks arriving while it
        // is full are dropped; escape mode waits for room.
        frameQueue = new LinkedBlockingQueue<>(capacity);
        // Room for the longest RTCM frame after its 0xD3: 1023 message bytes and 5 more
        frameBuffer = new byte[1028];
    }

    private  void  startFrameThread(){
        workerThread  =new Thread(new Runnable() {
            @Override
            public void run() {
                // Delivers each frame as soon as it is queued, waiting while there is none. The
                // listener must be set before the first frame arrives. This loop never exits, and
                // an interrupt is only printed.
                while (true){
                    try {
                        byte[] data = frameQueue.take();
                        listener.onFrame(data);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        workerThread.start();
    }
    private  void  startByteThread(){
        workerThread  =new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    Byte b=null;
                    try {
                        // Waits while the queue is empty
                        b=byteQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (b!=null){
                        if (resetPending) {
                            resetPending = false;
                            bufferIndex = 0;
                        }
                        // escapeMode is read for every byte, so a change takes effect from the
                        // next dequeued byte.
                        if (escapeMode) {
                            appendEscapedByte(b);
                        } else {
                            appendPlainByte(b);
                        }
                    }
                }
            }
        });
        workerThread.start();
    }
    /**
     * Plain mode cuts fixed 256-byte chunks. When a chunk is full, the incoming byte starts the
     * next one, so byte 257 lands at index 0.
     */
    private void appendPlainByte(byte b) {
        if (frameBuffer == null) {
            frameBuffer = new byte[256];
            bufferIndex = 0;
        } else {

            if (bufferIndex == 256) {
                byte[] data = new byte[256];
                System.arraycopy(frameBuffer, 0, data, 0, 256);
                if (frameQueue.size() < capacity){
                    frameQueue.offer(data);
                }
                frameBuffer =new byte[1028];
                RonLog.LogD("test mCurrentIndex "+bufferIndex+" Queue  "+frameQueue.size());
                bufferIndex=0;
                frameBuffer[bufferIndex++]=b;
            }

        else {
                frameBuffer[bufferIndex++] = b;
            }

        }
    }
    /**
     * A frame starts at 0xD3 followed by six zero bits, the top of its 10-bit length; that length
     * decides where it ends (header, message and CRC: length + 6 bytes). Bytes between frames are
     * skipped.
     */
    private void appendEscapedByte(byte b) {
        if (frameBuffer == null) {
            return;
        }

        if (!escapePending) {
            // Waiting for a frame start
            escapePending = b == (byte) 0xD3;
            bufferIndex = 0;
            return;
        }

        if (bufferIndex == 0 && (b & 0xFC) != 0) {
            // Not a frame start after all
            escapePending = b == (byte) 0xD3;
            return;
        }

        frameBuffer[bufferIndex++] = b;
        if (bufferIndex > 2 && bufferIndex == (((frameBuffer[0] & 0x03) << 8) | (frameBuffer[1] & 0xFF)) + 5) {
            escapePending = false;
            flushFrame();
        }
    }

    // Finds the 0xD3 0x00 header by looking at the two bytes before the current one
    private void appendByteWithLookahead(byte data) {
        if (frameBuffer == null) {
            return;
        }

        if (awaitingFirstByte) {
            pendingByte = data;
            awaitingFirstByte = false;
            return;
        }

        if (awaitingSecondByte) {
            lastByte = data;
            awaitingSecondByte = false;
            return;
        }

        if (pendingByte == (byte) 0xD3 && lastByte == 0x00 && bufferIndex > 0) {
            flushFrame();
            pendingByte = lastByte;
            lastByte = data;
            return;
        }

        frameBuffer[bufferIndex++] = data;
        pendingByte = lastByte;
        lastByte = data;
    }

    /**
     * An empty buffer emits nothing. Otherwise the frame is 0xD3 plus the buffered bytes, so 7
     * buffered bytes give 8; a frame failing its CRC-24Q is dropped.
     */
    private void flushFrame() {
        int length = bufferIndex;

        if (length == 0) {
            return;
        }
        int emitLength = length + 1;
        byte[] frame = new byte[emitLength];
        int offset = 0;
        frame[offset++] = (byte) 0xD3;
        for (int i = 0; i < length; i++) {
            frame[offset++] = frameBuffer[i];
        }
        bufferIndex = 0;
        // 校验码的判断
        boolean isCheck =Crc24.verifyCrc24(frame,emitLength-3);
        RonLog.LogD("test isCheck "+isCheck);
        Crc24.checkLength(frame,emitLength);
        if (!isCheck) {
            return;
        }
        try {
            // Waits while the queue is full, so no frame is dropped
            frameQueue.put(frame);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        frameBuffer = new byte[1028];
    }

    /**
     * synchronized so that the two threads start only once, on the first non-null call. Every
     * batch is written to the log file before it is queued.
     */
    public synchronized void addData(byte[] data) {
        if (data == null) {
            return;
        }
        RonLog2File.getSingle().saveData3(data,0,data.length);
        if (!started){
            started =true;
            startByteThread();
            startFrameThread();
        }
         for (byte bt:data){
             byteQueue.offer(bt);
         }
    }

    public void setCallback(Callback listener) {
        this.listener = listener;
    }


    public void setGgbMode(boolean escapeMode) {
        this.escapeMode = escapeMode;
        // The next chunk or frame starts fresh, whatever the other mode left in the buffer
        resetPending = true;
    }

    /**
     * Used only by the escaped path, and not reset by setGgbMode.
     */
    private boolean escapePending = false;
}
