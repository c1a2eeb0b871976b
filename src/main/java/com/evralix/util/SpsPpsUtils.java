package com.evralix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 解码器的初始参数集: 按码流配置序号给出视频宽高和参数集 (每个都带 00 00 00 01 起始码)。
 * H.264 给出 [SPS, PPS, null], H.265 给出 [SPS, PPS, VPS], 即解码器读取的顺序。
 * 参数集取自编码器 (x264 / x265) 的输出, 只用来建立解码器; 码流里自带的参数集到达后由解码器采用。
 * 序号: 1、101 为 H.264 1280x720; 0x68、0x69 为 H.265 1920x1080; 其余 (2、103 等) 为 H.264 1920x1080
 */
public class SpsPpsUtils {

    private static final String AVC_SPS_720P = "6742c01fda014016e840000003004000000ca3c60ca8";
    private static final String AVC_SPS_1080P = "6742c028da01e0089f961000000300100000030328f1832a";
    private static final String AVC_PPS = "68ce0fc8";
    private static final String HEVC_VPS_1080P = "40010c01ffff037000000300900000030000030078959809";
    private static final String HEVC_SPS_1080P = "420101037000000300900000030000030078a003c08010e596566924cae01000003e8000061a8080";
    private static final String HEVC_PPS = "4401c172b46240";

    public List<byte[]> getSpsAndPPS(byte index) {
        List<byte[]> list = new ArrayList<>();
        if (isHevc(index)) {
            list.add(nal(HEVC_SPS_1080P));
            list.add(nal(HEVC_PPS));
            list.add(nal(HEVC_VPS_1080P));
        } else {
            list.add(nal(is720p(index) ? AVC_SPS_720P : AVC_SPS_1080P));
            list.add(nal(AVC_PPS));
            list.add(null);
        }
        return list;
    }

    public int getVideoW(byte index) {
        return is720p(index) ? 1280 : 1920;
    }

    public int getVideoH(byte index) {
        return is720p(index) ? 720 : 1080;
    }

    private boolean is720p(byte index) {
        return index == 1 || index == 101;
    }

    private boolean isHevc(byte index) {
        return index == 0x68 || index == 0x69;
    }

    private byte[] nal(String hex) {
        byte[] nal = new byte[4 + hex.length() / 2];
        nal[3] = 1;
        for (int i = 4; i < nal.length; i++) {
            nal[i] = (byte) Integer.parseInt(hex.substring(2 * (i - 4), 2 * (i - 4) + 2), 16);
        }
        return nal;
    }
}
