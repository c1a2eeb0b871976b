package com.evralix.gdusocketmodel;

/**
 * 测试/调试用全局状态: flight time, home point and decoder state written by the parser and the
 * decoders.
 */
public class GlobalVariableTest {
    //GPS时间
    public static byte year;
    public static byte month;
    public static byte day;
    public static byte hour;
    public static byte minute;
    public static byte second;
    //本次飞行时间, s
    public static short FlyTimeOnSky;
    //总飞行时间
    public static long AllFlyTime;
    //最近禁飞区距离
    public static short NearestDistanceOfNoFly;
    //返航点, degrees
    public static float backHomeLon;
    public static float backHomeLan;
    //返航状态, 0 normal, 2 going home
    public static int backHomeState;
    //返航点状态, 2 = set
    public static int home_status;
    public static byte BinocularErr;
    public static int addDataQueueErrAndSize;
    //解码器已初始化
    public static boolean isInitDecoder;
    public static boolean isRestartStream;
    //接收码率, KB/s
    public static int receiverDataLength;
    public static String decoderStatus;
}
