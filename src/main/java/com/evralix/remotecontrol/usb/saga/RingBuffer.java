/*
 * Fixed-size circular byte store used to collect stream data and resynchronise on marker bytes.
 * write appends, while read and skipAndRead consume from the front; findMatch discards bytes until
 * a head or tail pattern starts at the read position and empties the buffer when neither is found.
 * writeIndex is the last byte written, -1 marks empty, and emptying also resets readIndex to 0.
 * Same-package code reads the protected array directly at readIndex-based offsets modulo capacity.
 */
package com.evralix.remotecontrol.usb.saga;

import com.evralix.util.logs.RonLog;

public class RingBuffer {
    /**
     * Result codes of findMatch; being instance fields, callers compare against a buffer's own
     * fields.
     */
    public final byte matchHead = 1;
    public final byte matchTail = 2;
    public final byte noMatch = 0;
    private int capacity;
    /**
     * readIndex is the next byte to read; writeIndex is the last byte written, inclusive.
     */
    private int readIndex;
    private int writeIndex;
    protected byte[] buffer;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
        buffer = new byte[capacity];
        writeIndex = -1;
        readIndex = 0;
    }

    /**
     * Used when the data does not wrap: the pattern must end at or before writeIndex.
     */
    private boolean matchesAt(byte[] target, int offset) {
        if (offset + target.length - 1 > writeIndex) return false;
        boolean matched = true;
        for (int i = 0; i < target.length; i++) {
            if (target[i] != buffer[offset + i]) {
                matched = false;
                break;
            }
        }
        return matched;
    }

    /**
     * offset is an unwrapped position; the pattern must end before readIndex + available(), and
     * array access wraps modulo capacity.
     */
    private boolean matchesAtWrapped(byte[] target, int offset) {
        if (offset + target.length > readIndex + available()) return false;
        boolean matched = true;
        for (int i = 0; i < target.length; i++) {
            if (target[i] != buffer[(offset + i) % capacity]) {
                matched = false;
                break;
            }
        }
        return matched;
    }

    public int getCapacity() {
        return capacity;
    }

    public int getReadIndex() {
        return readIndex;
    }

    public int getWriteIndex() {
        return writeIndex;
    }

    /**
     * Reduced modulo capacity, with negatives falling back to 0, so offsets past the end read from
     * the start of the array.
     */
    public byte byteAt(int index) {
        int index1 = index % capacity;
        if (index1 < 0) index1 = 0;
        else if (index1 > capacity) index1 = capacity - 1;
        return buffer[index1];
    }

    /**
     * With capacity 1024, readIndex 1000 and writeIndex 5 give 1024 - 1000 + 5 + 1 = 30 bytes.
     */
    public int available() {
        if (writeIndex == -1) return 0;
        if (writeIndex >= readIndex)  //写的位置在前
            return writeIndex - readIndex + 1;
        else //写的位置在后
            return capacity - readIndex + writeIndex + 1;
    }

    public byte[] read(int readSize) {
        return skipAndRead(0, readSize);
    }

    public byte[] skipAndRead(int skipCount, int readSize) {
        int availed;
        // Too few bytes: returns null and moves nothing.
        if ((availed = available()) < skipCount + readSize) return null;
        byte[] data = new byte[readSize];
        if (skipCount > 0) {
            readIndex += skipCount;
            readIndex %= capacity;
        }
        // The strict comparison sends a read ending exactly at the array end to the split branch,
        // where part2Length is 0 and readIndex wraps to 0.
        if (capacity - readIndex > readSize) {
            System.arraycopy(buffer, readIndex, data, 0, readSize);
            readIndex += readSize;
        } else {
            int part1Length = capacity - readIndex;
            System.arraycopy(buffer, readIndex, data, 0, part1Length);
            int part2Length = readSize - part1Length;
            System.arraycopy(buffer, 0, data, part1Length, part2Length);
            readIndex = part2Length;
        }
        // Everything was read, so the buffer resets to empty.
        if (availed == skipCount + readSize) { //把缓存都取出来了
            readIndex = 0;
            writeIndex = -1;
        }
        return data;
    }

    /**
     * Returns how many bytes were stored.
     */
    public int write(byte[] bytes, int length) {
        //如果数据满了，重新抓取
        if (available() + length > capacity) {
            readIndex = 0;
            writeIndex = -1;
            RonLog.LogE("fack ,fack ,cacheData is Full");
        }
        // For an empty buffer and capacity 1024, 1023 bytes fit here; 1024 bytes take the split
        // branch with an empty second part.
        if (writeIndex + 1 + length < capacity) {
            System.arraycopy(bytes, 0, buffer, writeIndex + 1, length);
            writeIndex += length;
            return length;
        } else {
            int part1Length = capacity - writeIndex - 1;
            System.arraycopy(bytes, 0, buffer, writeIndex + 1, part1Length);
            writeIndex += part1Length;
            int part2Length = length - part1Length;
            // If the wrapped part would reach past the read position, only the first part is kept
            // and its length returned.
            if (part2Length > readIndex) {//来不及提供空间，错误
                return part1Length;
            }
            System.arraycopy(bytes, part1Length, buffer, (writeIndex + 1) % capacity, part2Length);
            writeIndex += part2Length;
            writeIndex %= capacity;
            return length;
        }
    }

    /**
     * Shares findMatch's side effect of moving readIndex or emptying the buffer.
     */
    public boolean matchesHead(byte[] head) {
        byte result = findMatch(head, null);
        return result == matchHead;
    }

    /**
     * At each position head is tested before tail, and the first hit moves readIndex there,
     * dropping earlier bytes. The wrapped branch also covers an empty buffer, which loops zero
     * times, and a single stored byte.
     */
    public byte findMatch(byte[] head, byte[] tail) {
        if (writeIndex > readIndex) {
            for (int i = readIndex; i <= writeIndex; i++) {
                if (head != null && matchesAt(head, i)) {
                    readIndex = i;
                    return matchHead;
                } else if (tail != null && matchesAt(tail, i)) {
                    readIndex = i;
                    return matchTail;
                }

            }
            writeIndex = -1;
            readIndex = 0;
            return noMatch;
        } else {
            for (int i = readIndex; i < readIndex + available(); i++) {
                if (head != null && matchesAtWrapped(head, i)) {
                    readIndex = i % capacity;
                    return matchHead;
                } else if (tail != null && matchesAtWrapped(tail, i)) {
                    readIndex = i % capacity;
                    return matchTail;
                }
            }
            writeIndex = -1;
            readIndex = 0;
            return noMatch;
        }
    }
}
