package com.evralix.sdk.camera;

import com.evralix.common.airlink.PhysicalSource;
import com.evralix.library.CBUdpSocket;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One video feed: the socket callback hands each received frame to the data listeners and each
 * link change to the active-status listeners.
 */
public class VideoFeedDecoder implements VideoFeeder.VideoFeed {

    private final Set<VideoFeeder.VideoDataListener> dataListeners = new CopyOnWriteArraySet<>();
    private final Set<VideoFeeder.VideoActiveStatusListener> statusListeners = new CopyOnWriteArraySet<>();
    // Frames pass through undecoded, so the format is only kept here: 1 = H.264, 2 = H.265.
    private volatile int codecFormat = 1;

    private final CBUdpSocket cbUdpSocket = new CBUdpSocket() {
        @Override
        public void dataCB(byte[] buf, int writeLength) {
            for (VideoFeeder.VideoDataListener listener : dataListeners) {
                listener.onReceive(buf, writeLength);
            }
        }

        @Override
        public void lostPck(int lostCount) {
            // The feed listeners have no lost-packet callback.
        }

        @Override
        public void stateChange(byte state) {
            boolean active = state != 0;
            for (VideoFeeder.VideoActiveStatusListener listener : statusListeners) {
                listener.onUpdate(active);
            }
        }
    };

    public VideoFeedDecoder() {
    }

    @Override
    public PhysicalSource getVideoSource() {
        return PhysicalSource.MAIN_CAM;
    }

    @Override
    public boolean addVideoDataListener(VideoFeeder.VideoDataListener listener) {
        return listener != null && dataListeners.add(listener);
    }

    /**
     * Daemon listeners are kept in the same set and treated like any other; destroy clears both.
     */
    @Override
    public boolean addVideoDataListener(VideoFeeder.VideoDataListener listener, boolean daemon) {
        return addVideoDataListener(listener);
    }

    @Override
    public boolean removeVideoDataListener(VideoFeeder.VideoDataListener listener) {
        return dataListeners.remove(listener);
    }

    @Override
    public Set<VideoFeeder.VideoDataListener> getListeners() {
        return dataListeners;
    }

    @Override
    public boolean addVideoActiveStatusListener(VideoFeeder.VideoActiveStatusListener listener) {
        return listener != null && statusListeners.add(listener);
    }

    @Override
    public boolean removeVideoActiveStatusListener(VideoFeeder.VideoActiveStatusListener listener) {
        return statusListeners.remove(listener);
    }

    /**
     * Keeps 1 (H.264) or 2 (H.265); any other value is refused.
     */
    @Override
    public boolean setCodecFormat(int format) {
        if (format != 1 && format != 2) {
            return false;
        }
        codecFormat = format;
        return true;
    }

    @Override
    public CBUdpSocket getCbUdpSocket() {
        return cbUdpSocket;
    }

    @Override
    public void destroy() {
        dataListeners.clear();
        statusListeners.clear();
    }
}
