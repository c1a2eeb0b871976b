package com.evralix;

/**
 * 相机状态: what the camera is doing or ready to do.
 */
public enum CameraStatus {
    //准备拍照
    PREPARE_TAKE_PICTURE,
    //准备录像
    PREPARE_VIDEO,
    //正在录像
    IS_VIDEOING,
    //正在拍照
    IS_TAKING_PICTURES
}
