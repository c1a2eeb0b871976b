package com.evralix.drone;

/**
 * No explicit codes. ordinal() gives PICTURE 0 and VIDEO 1, so reordering changes them.
 */
public enum CameraMode
{
    PICTURE,//拍照模式
    VIDEO//摄像模式
}
