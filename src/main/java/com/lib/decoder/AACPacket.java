/*
 * Splits a raw ADTS AAC byte stream into frame payloads and delivers them at a paced rate. On its
 * first call, putData starts two threads, and every call queues its bytes one by one. One thread
 * drains the byte queue through pack, which spots the next frame's header with a sliding two-byte
 * window and hands the finished cached frame to packBody. The other thread passes finished
 * RESFlvData from a second queue to the listener, sleeping about 23 ms between deliveries. Both
 * threads poll without blocking until stopPack interrupts them.
 */
package com.lib.decoder;

import android.util.Log;

import com.lib.rtmp.RESFlvData;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

public class AACPacket {

    /**
     * FIFO of single bytes from putData to the packet thread; each byte is boxed.
     */
    private BlockingQueue<Byte> mCacheDataQueue;
    private BlockingQueue<RESFlvData> mAACDataQueue;
    private boolean isStart;
    private Thread mAACPacketThread;
    private Thread mAACReadThread;

    /**
     * Holds at most 3072 bytes of the frame being built; a longer frame makes pack throw
     * ArrayIndexOutOfBoundsException on the packet thread.
     */
    private byte[] mCacheData;

    private int mCurrentIndex;

    /**
     * The first two stream bytes only prime the header window and never enter the cache.
     */
    private boolean isFirst = true;
    private boolean isSecond = true;

    /**
     * The two bytes before the current one, compared against the 0xFF 0xF1 sync pattern.
     */
    private byte mFirstHeader;
    private byte mSecondHeader;

    public interface OnAACPacketListener {
        void onAACGot(RESFlvData data);
    }

    private OnAACPacketListener mOnAACPacketListener;

    public AACPacket() {
        mAACDataQueue = new LinkedBlockingDeque<>();
        mCacheDataQueue = new LinkedBlockingDeque<>();
        mCacheData = new byte[1024 * 3];
    }

    public void setOnAACPacketListener(OnAACPacketListener onAACPacketListener) {
        this.mOnAACPacketListener = onAACPacketListener;
    }

    /**
     * The bytes are copied into the queue, so the caller may reuse the array after the call
     * returns.
     */
    public void putData(byte[] data, int len) {
        if (!isStart) {
            isStart = true;
            startPacket();
            readAACFrame();
        }

        for (int i = 0; i < len; i++) {
            mCacheDataQueue.add(data[i]);
        }
    }

    private void startPacket() {
        mAACPacketThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty queue makes this loop spin instead of block; it ends only on interrupt.
                while (!Thread.currentThread().isInterrupted()) {
                    Byte poll = mCacheDataQueue.poll();
                    if (poll == null) {
                        continue;
                    }

                    pack(poll);
                }
            }
        });
        mAACPacketThread.start();
    }


    /**
     * The 0xFF 0xF1 of the next header is cached before the third header byte is recognised, so
     * each cached frame ends with those two bytes. For the first frame the match arrives with an
     * empty cache, and packBody drops it.
     */
    private void pack(byte frame) {

        byte[] cacheData = mCacheData;
        if (cacheData == null) {
            return;
        }

        if (isFirst) {
            mFirstHeader = frame;
            isFirst = false;
            return;
        }

        if (isSecond) {
            mSecondHeader = frame;
            isSecond = false;
            return;
        }

        // An ADTS header (0xFF 0xF1, then an AAC LC byte with a valid sampling index, such as 0x50 at
        // 44.1 kHz or 0x4C at 48 kHz) closes the cached frame; 0x5C frames are sent zero-filled
        if (mFirstHeader == (byte) 0xff && mSecondHeader == (byte) 0xf1 && (frame & 0xC2) == 0x40 && (frame & 0x3C) < 0x34) {
            if (frame == (byte) 0x5c) {
                packBody(true);
            } else {
                packBody(false);
            }
        } else {
            // Header bytes 4 to 7 of each frame also land here, because the cache restarts right
            // after the third header byte.
            cacheData[mCurrentIndex++] = frame;
        }

        // The window shifts in both branches, so it always holds the two newest bytes.
        mFirstHeader = mSecondHeader;
        mSecondHeader = frame;
    }

    private void packBody(boolean isZero) {

        byte[] cacheData = mCacheData;
        // Frames of 10 cached bytes or fewer are dropped, but the index is still reset.
        if (mCurrentIndex > 10 && cacheData != null) {
            RESFlvData flvData = new RESFlvData();
            flvData.size = mCurrentIndex - 6;
            // For example, with mCurrentIndex 20 the array holds 14 bytes. Cached bytes 4 to 17
            // fill slots 0 to 13, and size reports 14.
            flvData.byteBuffer = new byte[mCurrentIndex - 6];

            int k = 0;
            // This skips the 4 leftover header bytes at the start and the next frame's 0xFF 0xF1
            // at the end.
            for (int i = 4; i < mCurrentIndex - 2; i++) {
                if (isZero) {
                    flvData.byteBuffer[k++] = 0x0;
                } else {
                    flvData.byteBuffer[k++] = cacheData[i];
                }
            }
            mAACDataQueue.add(flvData);
            mCacheData = new byte[3072];
        }

        mCurrentIndex = 0;
    }

    /**
     * Sleeping 1000 / 43 = 23 ms (integer division) paces output at about 43 frames per second.
     * That matches 44.1 kHz, since an AAC frame holds 1024 samples. Frames taken while no listener
     * is set are discarded without a pause.
     */
    private void readAACFrame() {
        if (mAACReadThread == null) {
            mAACReadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        RESFlvData data = mAACDataQueue.poll();
                        if (data == null) {
                            continue;
                        }

                        OnAACPacketListener listener = mOnAACPacketListener;
                        if (listener != null) {
                            listener.onAACGot(data);
                            try {
                                Thread.sleep(1000 / 43);
                            } catch (InterruptedException e) {
                                // An interrupt during the sleep ends the thread; an interrupt
                                // while polling is caught by the loop condition.
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                }
            });
            mAACReadThread.start();
        }
    }

    public void stopPack() {
        // Before the first putData no threads exist, so there is nothing to stop.
        if (!isStart) {
            return;
        }

        mCacheDataQueue.clear();
        mAACDataQueue.clear();
        mAACPacketThread.interrupt();
        mAACReadThread.interrupt();

        // With the cache nulled, a pack call still in progress returns without caching anything.
        mCacheData = null;
        mOnAACPacketListener = null;
        mAACPacketThread = null;
        mAACReadThread = null;
    }

    private boolean isHead(byte[] frame, int index) {
        boolean isHead = false;
        if (frame[index] == (byte) 0xff && frame[index + 1] == (byte) 0xf1
                && frame[index + 3] == (byte) 0x80) {
            isHead = true;
        }
        return isHead;
    }



    int count = 0;
    private void logData(String title, byte[] data, int len) {
        count ++;
        if (count > 30) {
            return;
        }

        StringBuilder s = new StringBuilder();
        for (byte aData : data) {
            s.append(aData).append(",");
        }
        Log.d("test", "test pack " + title + " " + s.toString());
    }
}
