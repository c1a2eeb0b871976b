package com.evralix.drone;

/**
 * 4G状态, parsed from the image-transmission 4G status frame.
 */
public class FourthGStatus {
    //4G网络状态
    public byte _4g_net_status;
    //4G信号质量
    public short _4g_signal_quality;
    //链路类型
    public byte airlink_type;
    //MQTT连接状态, 1 = connected
    public byte mqtt_connect_status;
    public byte currentType;
    public byte currentPushStream;
}
