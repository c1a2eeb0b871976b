package com.evralix.rtk;

/**
 * Heading fix quality; NONE means this axis has no heading.
 */
public enum  HeadingSolution {

    NONE,             //没有该轴的航向信息
    SINGLE_POINT,     //单点解、如标准单点定位
    FLOAT,            //浮点解
    FIXED_POINT,      //固定解、如RTK固定解
    UNKNOWN           //未知或无效解
}
