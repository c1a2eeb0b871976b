/*
 * Lists the camera sources a feed can come from, each tagged with a fixed integer code.
 */
package com.evralix.common.airlink;

public enum PhysicalSource {

    UNKNOWN(0),
    MAIN_CAM(1),//主摄像机
    FPV_CAM  (2),//第一人称（FPV)相机
    LEFT_CAM(3),
    RIGHT_CAM(4),
    TOP_CAM(5);//上置相机
    private int value;

    private PhysicalSource(int value) {
        this.value = value;
    }

}
