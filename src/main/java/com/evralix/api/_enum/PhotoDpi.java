package com.evralix.api._enum;

/**
 * 照片分辨率. index is the code setPhotoSize sends (the same codes as drone.PhotoResolution).
 */
public enum PhotoDpi {
    dpi_4208x3120(0, "4208x3120"),
    dpi_3840x2160(1, "3840x2160"),
    dpi_1920x1080(2, "1920x1080");

    private String value;
    private int index;

    PhotoDpi(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
