package com.evralix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具类
 */
public class NetWorkUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 手机在 Wi-Fi 上的 IPv4 地址, 如 "192.168.1.20"
     */
    public static String getLocalIP(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getIpAddress 低位在前: 第一段在最低字节
        int ip = manager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >>> 24);
    }

    /**
     * 已编码的 FE 55 帧是否发往地面端 (目标系统 3 或 4, 即遥控器与 App); 启用 4G 备份链路时
     * 这些帧仍走本地链路, 其余的交给 4G
     */
    public static boolean isSendGroundSystem(byte[] frame) {
        // 第 6 字节是目标系统号, 见 GduFrameUtil3.gduFrame3ToByteArray
        return frame[6] == 3 || frame[6] == 4;
    }
}
