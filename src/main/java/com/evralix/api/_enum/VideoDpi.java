/*
 * Lists the recording resolution and frame-rate choices with the index the camera protocol uses.
 * Gimbal.setVideoDpi sends the index, and getCameraArgs maps reply byte 4 back to a constant.
 */
package com.evralix.api._enum;

public enum VideoDpi {
    dpi_720P_30(0, "720P 30fps"),
    dpi_720P_60(1, "720P 60fps"),
    dpi_1080P_30(2, "1080P 30fps"),
    dpi_1080P_60(3, "1080P 60fps"),
    dpi_2P7K_25(4, "2.7K 25fps"),
    dpi_2P7K_30(5, "2.7K 30fps"),

    dpi_3840x2160_25(6, "3840*2160 25fps"),
    dpi_3840x2160_30(7, "3840*2160 30fps"),
    dpi_4096x2160_30(8, "4096*2160 30fps"),
    dpi_4096x2160_25(9, "4096*2160 25fps"),

    dpi_1080P_120(10, "1080P 120fps"),
    dpi_2028P_30(11, "2028P 30fps"),
    dpi_2028P_25(12, "2028P 25fps"),
    dpi_720P_120(13, "720P 120fps"),
    /**
     * No constant takes index 14, so this entry and the next use 15 and 16.
     */
    dpi_1920x1440_30(15, "1920x1440_30fps"),
    dpi_640x480_240(16, "640x480_240fps"),
    ;


    private String value;

    public int getIndex() {
        return index;
    }

    /**
     * Changes the shared constant for every caller in the process.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    private int index;

    VideoDpi(int index, String value) {
        this.value = value;
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
