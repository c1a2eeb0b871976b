package com.evralix.drone;

/**
 * 录像分辨率: the key is the code the camera args report.
 */
public enum VideoSize {
    P720_30(0),
    P1080_30(2),
    P4K_30(7);

    int key;

    VideoSize(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
