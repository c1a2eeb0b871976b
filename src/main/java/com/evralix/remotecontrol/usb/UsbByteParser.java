/*
 * Reassembles frames from a byte stream. Callers push byte arrays into a concurrent queue, and a
 * thread started by the constructor drains that queue one byte at a time into the parser. The
 * parser holds up to three trailing zero bytes aside. The sequence 00 00 00 02 ends a frame, whose
 * collected bytes are copied into frameData before both lists are cleared.
 */
package com.evralix.remotecontrol.usb;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbByteParser {
	private ConcurrentLinkedQueue byteQueue;
    private Thread parseThread;
    private Runnable parseTask;
    private byte[] frameData;
    private int frameCount;
    private List<Byte> pendingBytes= new ArrayList<Byte>();
    private List<Byte> frameBytes;

    public UsbByteParser() {
        this.byteQueue = new ConcurrentLinkedQueue();
        this.frameData = new byte[1024 * 100];
        this.frameBytes = new ArrayList<Byte>();
        this.initThread();
    }

    private void initThread() {
        this.parseTask = new Runnable() {
            @Override
            public void run() {
                zuobiao_1_parseLoop();
            }
        };
        this.parseThread = new Thread(parseTask);
        this.parseThread.start();
    }

    private void zuobiao_1_parseLoop() {
        while (true) {
            if (!byteQueue.isEmpty()) {
                // The raw queue holds boxed Byte values, so the cast unboxes each one; when the
                // queue is empty the loop checks again at once without waiting.
                byte b = (byte) byteQueue.poll();
                zuobiao_1_parseByte(b);
            }
        }
    }

    /**
     * An empty frame, where a terminator follows the previous one directly, leaves the earlier
     * frameData in place.
     */
    private void copyFrame() {
        int size=frameBytes.size();
        if (size > 0) {
            frameData = new byte[size];
            for (int i = 0; i < size; i++) {
                frameData[i] = frameBytes.get(i);
            }
        }
    }

    /**
     * pendingBytes only ever holds zeros. Example: 05 00 00 00 02 yields the frame {05}. In 05 00
     * 00 00 00 02 the fourth zero pushes the oldest held zero into the frame, giving {05 00}. In
     * 05 00 02 the 02 is treated as data because only two zeros were held.
     */
    public void zuobiao_1_parseByte(byte b){
        if (b == 0){
            if (pendingBytes.size() == 3) {
                frameBytes.add(pendingBytes.remove(0));
            }
            pendingBytes.add(b); // 暂存 0 字节
        } else if (b == 2 && pendingBytes.size() == 3){ // 帧结束
            this.copyFrame();
            frameBytes.clear();
            pendingBytes.clear();
        } else {
            if (pendingBytes.size() > 0) {
                frameBytes.addAll(pendingBytes); // 将暂存的 0 字节添加进去
            }
            frameBytes.add(b); // 添加其它字节
            pendingBytes.clear();
        }
    }

    // 字节逐个入队等待解析
    public synchronized void enqueue(byte[] value) {
        if (value != null && value.length > 0) {
            for (byte b : value) {
                this.byteQueue.add(b);
            }
        }
    }
}
