package com.evralix.util;

/**
 * 数学计算工具类
 */
public class MathUtil {

    /** WGS-84 赤道半径, 米 */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * 两个经纬度点 (度) 之间的大圆距离, 单位米 (haversine 公式)
     */
    public static double distanceOfTwoPoints(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double sinHalfLat = Math.sin((radLat2 - radLat1) / 2);
        double sinHalfLng = Math.sin(Math.toRadians(lng2 - lng1) / 2);
        double h = sinHalfLat * sinHalfLat + Math.cos(radLat1) * Math.cos(radLat2) * sinHalfLng * sinHalfLng;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
