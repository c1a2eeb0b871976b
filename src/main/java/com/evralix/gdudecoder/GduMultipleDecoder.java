package com.evralix.gdudecoder;

import android.view.Surface;

import com.evralix.common.GlobalVariable;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.library.CBUdpSocket;
import com.evralix.library.UdpSocket;
import com.evralix.sdk.codec.GduDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图传解码管理: owns the decoder of the live picture for the link it was built on; GduDroneApi
 * pauses, resumes and stops it with the app and the link.
 * It receives the image stream on GlobalVariable.UDPSocketIMGPort, splits each frame into its NAL
 * units, keeps the stream's parameter sets (GlobalVariable.sVideoPSList: [SPS, PPS] for H.264,
 * [SPS, PPS, VPS] for H.265, the order SpsPpsUtils and the decoder use), and hands each frame to
 * the decoder, the listener and a running local recording.
 */
public class GduMultipleDecoder {

    private GduCommunication3 communication;
    private GduDecoder decoder;
    private byte[] sha1Values;
    private OnDecoderListener listener;
    private UdpSocket udpSocket;
    private boolean hevc;
    private volatile int lostCount;
    private final H2642Mp4 h2642Mp4 = new H2642Mp4();
    private volatile boolean recording;

    // 初始解码配置, from initSurfaceView
    private int width;
    private int height;
    private byte[] sps;
    private byte[] pps;
    private byte[] vps;
    private Surface surface;

    private final CBUdpSocket cbUdpSocket = new CBUdpSocket() {
        @Override
        public void dataCB(byte[] buf, int writeLength) {
            onFrame(buf, writeLength);
        }

        @Override
        public void lostPck(int lost) {
            lostCount += lost;
        }

        @Override
        public void stateChange(byte state) {
        }
    };

    public GduMultipleDecoder(GduCommunication3 communication) {
        this.communication = communication;
        this.decoder = new GduDecoder();
    }

    public void setSha1Values(byte[] sha1Values) {
        this.sha1Values = sha1Values;
    }

    public void setOnDecoderListener(OnDecoderListener listener) {
        this.listener = listener;
    }

    public void initSurfaceView(int w, int h, byte[] sps, byte[] pps, Surface surface) {
        initSurfaceView(w, h, sps, pps, null, surface);
    }

    /**
     * A non-null vps selects H.265.
     */
    public void initSurfaceView(int w, int h, byte[] sps, byte[] pps, byte[] vps, Surface surface) {
        this.width = w;
        this.height = h;
        this.sps = sps;
        this.pps = pps;
        this.vps = vps;
        this.surface = surface;
        decoder.prepareSurface(w, h, vps != null, surface);
    }

    /**
     * Creates the codec from the initSurfaceView configuration; does nothing while one exists.
     */
    public void init() {
        // GduDecoder names its three slots vps, sps, pps; they take SPS, PPS, VPS in that order.
        decoder.initDecoder(width, height, sps, pps, vps, surface);
    }

    /**
     * Opens the image port, once until stop().
     */
    public synchronized void begin() {
        if (udpSocket != null) {
            return;
        }
        hevc = GlobalVariable.sCodingFormat == 1;
        udpSocket = new UdpSocket();
        udpSocket.droneType1((byte) 3, (byte) (hevc ? 1 : 0), (byte) 0);
        udpSocket.start2CB(cbUdpSocket, cbUdpSocket, GlobalVariable.UDPSocketIMGPort);
    }

    public void changeDecoderConfig(int w, int h, byte[] sps, byte[] pps, byte[] vps) {
        decoder.changeDecoderConfigDelayed(w, h, sps, pps, vps);
    }

    /**
     * @return 丢包数: packets lost since begin()
     */
    public int getLostPacent() {
        return lostCount;
    }

    public void startVideo(String folder, String name) {
        h2642Mp4.setFileName(folder, name);
        h2642Mp4.start();
        recording = true;
    }

    public void stopVideo() {
        recording = false;
        h2642Mp4.stop();
    }

    public void onResume() {
        decoder.onResume();
    }

    public void onPause() {
        decoder.onPause();
    }

    /**
     * 链路断开或Surface销毁时停止解码
     */
    public void stopDecoder() {
        decoder.requestStop();
    }

    public void stop() {
        decoder.onDestroy();
        stopVideo();
        synchronized (this) {
            if (udpSocket != null) {
                udpSocket.close();
                udpSocket = null;
            }
        }
    }

    /**
     * One frame from the image socket: its parameter sets go to the decoder and the listener, then
     * the frame goes to the decoder, the listener and the recording.
     */
    private void onFrame(byte[] frame, int len) {
        byte[] newSps = null, newPps = null, newVps = null;
        boolean isKey = false;
        // NAL units start after 00 00 01; a zero before it belongs to the 4-byte start code.
        for (int from = -1, i = 0; i <= len; i++) {
            boolean startCode = i + 2 < len && frame[i] == 0 && frame[i + 1] == 0 && frame[i + 2] == 1;
            if (!startCode && i < len) {
                continue;
            }
            if (from >= 0 && from < i) {
                int to = startCode && frame[i - 1] == 0 ? i - 1 : i;
                int type = hevc ? (frame[from] >> 1) & 0x3F : frame[from] & 0x1F;
                if (type == (hevc ? 33 : 7)) {
                    newSps = nal(frame, from, to);
                } else if (type == (hevc ? 34 : 8)) {
                    newPps = nal(frame, from, to);
                } else if (hevc && type == 32) {
                    newVps = nal(frame, from, to);
                } else if (hevc ? type >= 16 && type <= 21 : type == 5) {
                    isKey = true;
                }
            }
            from = i + 3;
            i += 2;
        }
        if (newSps != null && newPps != null && (!hevc || newVps != null)) {
            List<byte[]> list = new ArrayList<>();
            list.add(newSps);
            list.add(newPps);
            if (hevc) {
                list.add(newVps);
            }
            GlobalVariable.sVideoPSList = list;
            decoder.setVpsConfig(newSps);
            decoder.setSpsConfig(newPps);
            decoder.setPpsConfig(newVps);
            if (listener != null) {
                listener.onSpsPpsGot(newSps, newPps);
            }
        }
        if (isKey) {
            // Takes the stream's parameter sets and size when they differ from the codec's.
            decoder.resetIfConfigChanged();
        }
        decoder.queueFrame(frame, len, isKey);
        if (listener != null) {
            listener.onH264Got(frame, len);
        }
        if (recording) {
            DecoderPkgBean pkg = new DecoderPkgBean();
            pkg.data = frame;
            pkg.position = len;
            pkg.isI = isKey;
            h2642Mp4.addData(pkg);
        }
    }

    private static byte[] nal(byte[] frame, int from, int to) {
        byte[] nal = new byte[4 + to - from];
        nal[3] = 1;
        System.arraycopy(frame, from, nal, 4, to - from);
        return nal;
    }
}
