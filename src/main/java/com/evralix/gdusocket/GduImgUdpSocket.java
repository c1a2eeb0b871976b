/*
 * Receives UDP datagrams through the CBUdpSocket returned by getCbUdpSocket, whose dataCB passes
 * each one to onDataReceived. Packets of 26 bytes or fewer are dropped. Longer ones lose their
 * first 12 bytes and are routed by two marker bytes to either the protocol-message listener or the
 * file-stream listener. A packet whose matching listener is null is discarded. One shared instance
 * is created lazily by getInstance.
 */
package com.evralix.gdusocket;

import com.evralix.library.CBUdpSocket;

public class GduImgUdpSocket {
    private static GduImgUdpSocket instance;

    private OnProtocolMessageListener protocolMessageListener;
    private OnFileStreamListener fileStreamListener;

    public interface OnProtocolMessageListener {
        void onMessageReceived(byte[] data, int len);
    }

    public interface OnFileStreamListener {
        void onFileStreamReceived(byte[] data, int len);
    }

    public static GduImgUdpSocket getInstance() {
        if (instance == null) {
            instance = new GduImgUdpSocket();
        }
        return instance;
    }

    private void onDataReceived(byte[] data, int len) {
        // The 26-byte floor guarantees at least 15 bytes after stripping, so indices 4 and 5
        // always exist.
        if (data == null || len <= 26) {
            return;
        }
        byte[] newData = stripHeader(data, len);
        if (newData == null) {
            return;
        }
        // 去头后第 4、5 字节为 0x01 0x02 时按协议报文处理，否则按文件流处理
        if (newData[4] == 1 && newData[5] == 2) {
            // The length handed on is that of the stripped copy, not the original len.
            dispatchProtocolMessage(newData, newData.length);
        } else {
            dispatchFileStream(newData, newData.length);
        }
    }

    /**
     * 去掉数据前 12 字节的头
     */
    private byte[] stripHeader(byte[] data, int len) {
        if (data == null || len <= 26) {
            return null;
        }
        // Example: with len 100, data[12..99] is copied into a new 88-byte array, and any bytes
        // past len in the source are ignored.
        byte[] newData = new byte[len - 12];
        System.arraycopy(data, 12, newData, 0, len - 12);
        return newData;
    }

    private void dispatchProtocolMessage(byte[] data, int len) {
        if (protocolMessageListener != null) {
            protocolMessageListener.onMessageReceived(data, len);
        }
    }

    private void dispatchFileStream(byte[] data, int len) {
        if (fileStreamListener != null) {
            fileStreamListener.onFileStreamReceived(data, len);
        }
    }

    public void setOnProtocolMessageListener(OnProtocolMessageListener listener) {
        this.protocolMessageListener = listener;
    }

    public void setOnFileStreamListener(OnFileStreamListener listener) {
        this.fileStreamListener = listener;
    }

    /**
     * Only dataCB does work here; state changes and lost-packet counts are ignored.
     */
    CBUdpSocket cbUdpSocket = new CBUdpSocket() {
        @Override
        public void dataCB(byte[] data, int dataLen) {
            onDataReceived(data, dataLen);
        }

        @Override
        public void stateChange(byte state) {
        }

        @Override
        public void lostPck(int lostValue) {
        }
    };

    public CBUdpSocket getCbUdpSocket() {
        return cbUdpSocket;
    }
}
