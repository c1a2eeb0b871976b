package com.evralix.socketmodel;

/**
 * 新协议socket配置
 */
public class GduSocketConfig3 {

    /** The drone's UDP port; the network profiles give 7088. */
    public static int TargetPort = 7088;
}
