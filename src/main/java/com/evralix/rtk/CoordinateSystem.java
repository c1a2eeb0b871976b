package com.evralix.rtk;

/**
 * Datum a position is given in; UNKNOWN covers anything else.
 */
public enum CoordinateSystem {

    WGS84,    //GPS坐标系
    CGCS2000, //中国使用的坐标系
    UNKNOWN   //未知系统
}
