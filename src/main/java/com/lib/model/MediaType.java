package com.lib.model;

/**
 * 推流数据类型: the key is the RTMP message type (FLV tag type) that RtmpClient.write sends.
 */
public enum MediaType {
    AUDIO_TYPE(8),
    VIDEO_TYPE(9);

    private final int key;

    MediaType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
