package com.evralix.rtk;

/**
 * Position fix quality, from none through single point and float to fixed.
 */
public enum PositioningSolution {

    NONE,             //没有定位信息
    SINGLE_POINT,     //单点解、如标准单点定位
    FLOAT,            //浮点解
    FIXED_POINT,      //固定解、如RTK固定解
    UNKNOWN           //未知或无效解
}
