package com.evralix.remotecontrol.util;

import com.evralix.remotecontrol.usb.sky.CommandBuilder;

import java.nio.ByteBuffer;

/**
 * USB 与本地 TCP/UDP 之间转发用的帧: 8 字节头 ([0] 0=TCP 1=UDP, [1] 动作, [2-3] 源端口,
 * [4-5] 目标端口, [6-7] 数据长度, 都是低位在前) 加 1024 字节数据, 共 1032 字节
 */
public class RCUtil {

    /**
     * 转发模式, 为 2 时才转发 UDP 9000
     */
    public static int relayMode;

    /**
     * CommandBuilder.buildPacket 写的正是这种帧 (UDP, 动作 3); 它不读实例的字段, 所以 id 无关紧要
     */
    private static final CommandBuilder FRAME_BUILDER = new CommandBuilder((short) 0, (short) 0);

    /**
     * TCP 帧, action: 0 连接, 2 断开, 3 数据; 数据由调用者随后拷到第 8 字节起
     */
    public static byte[] getTcpBytes(int action, int srcPort, int dstPort, int len) {
        byte[] bytes = FRAME_BUILDER.buildPacket(new byte[len], srcPort, dstPort, len);
        bytes[0] = 0;
        bytes[1] = (byte) action;
        return bytes;
    }

    /**
     * UDP 帧, 数据为 buffer 的前 len 字节
     */
    public static byte[] getUdpBytes(ByteBuffer buffer, int srcPort, int dstPort, int len) {
        return FRAME_BUILDER.buildPacket(buffer.array(), srcPort, dstPort, len);
    }

    /**
     * 低位在前的 2 字节无符号数
     */
    public static int get2ByteToInt(byte low, byte high) {
        return (low & 0xFF) | (high & 0xFF) << 8;
    }

    public static int getUnsignedByte(byte b) {
        return b & 0xFF;
    }
}
