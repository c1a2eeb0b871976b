/*
 * Integer error codes handed to OnControlListener.onControlFailed and similar callbacks, grouped
 * by value range: general send errors at 0x1000, connection errors from 0x0010, capture errors
 * from 0x0201, then waypoint, heartbeat, controller-upgrade and firmware-download codes.
 * GduControlManager uses some of them directly, and it also passes the drone's own reply codes and
 * -1 through the same callback, so receivers cannot assume every code comes from this list.
 */
package com.evralix.api;

/**
 * 错误码
 */
public class ErrorCode {
    /**
     * The 0x1000 range sits above all the other groups.
     */
    public static final int SEND_CODE_ERROR = 0x1000;//发送指令错误
    public static final int UNKNOWN_ERROR = 0x1001;//未知错误


    /**
     * The 0x0010 group covers the video stream, camera and link setup.
     */
    public static final int PPS_SPS_ERROR = 0x0010;//获取PPS SPS 错误
    public static final int CAMERA_OPEN_ERROR = 0x0011;//相机打开失败
    public static final int CAMERA_STOP_ERROR = 0x0012;//相机关闭失败
    public static final int RC_CONNECT_ERROR = 0x0013;//遥控器连接失败
    public static final int RC_CONNECT_DRONE_ERROR = 0x0014;//遥控器连接飞机失败
    public static final int DRONE_NOT_CONNECT = 0x0015;//飞机未连接


    /*拍摄相关错误码*/
    public static final int TAKING_PICTURE = 0x0201;//当前在拍摄照片
    public static final int TAKING_VIDEO = 0x0202;  //当前正在录像
    /**
     * GduControlManager reports this when opening the preview fails while a capture is pending.
     */
    public static final int PREVIEW_OPEN_FAILED = 0x0203;  //预览未开始，无法拍摄
    public static final int RECORD_OPEN_FAILED = 0x0204;  //未开始录像，无法停止录像
    public static final int MEMORY_IS_FULL = 0x0205;  //云台存储空间不足
    public static final int GPS_WEEK = 0x0206;  //GPS信号弱
    public static final int NO_SD_CODE = 0x0207;  //无SD卡
    public static final int CAN_NOT_STOP_VIDEO = 0x0208;  //无法停止录像，当前未录像
    public static final int INVALID_VALUE = 0x0209;   //无效的参数

    /*航点任务相关错误码*/
    public static final int STOP_VIDEO_FAILED = 0x0210;  //航点任务中停止录像操作不被支持
    public static final int FLY_MODEL_ERROR = 0x0211;  //飞行模式错误
    public static final int WAYPOINT_NOT_UPLOAD = 0x0212;  //航点任务未上传
    public static final int IS_NOT_HOVERING = 0x0213;  //未悬停无法到起点
    public static final int TARGET_PARSE_FALIED = 0x0214;  //目标解析失败
    public static final int DECODER_NOT_INIT = 0x0215;  //视频画面黑屏,设置显示器解码器尚未初始化完毕,请稍后或重进页面再尝试

    /*心跳相关错误码*/
    public static final int DRONE_LOW_POWER = 0x0216;  //飞机低电量,停止飞行
    public static final int RC_LOW_POWER = 0x0217;  //遥控器低电标

    /*遥控器升级相关错误码*/
    public static final int VERSION_ERROR = 0x0218;  //版本错误
    public static final int DRONE_TYPE_ERROR = 0x0219;  //飞机类型错误

    /*升级相关*/
    public static final int CANCEL_DOWNLOAD = 0x220;  //取消下载
    public static final int NET_ERROR = 0x221;  //网络错误
    public static final int FIRMWARE_INFO_ERROR = 0x222;  //固件信息错误
}
