package com.evralix.drone;

/**
 * 拍照分辨率: the key is the code that setPhotoSize sends and the camera args report.
 */
public enum PhotoResolution {
    P4208_3120(0),
    P3840_2160(1),
    P1920_1080(2);

    int key;

    PhotoResolution(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
