package com.lib.model;

/**
 * 直播类型: WEIBO_LIVE sends FLV video tags built by RtmpPack, DOUYU_LIVE passes the data through.
 */
public enum LiveType {
    WEIBO_LIVE,
    DOUYU_LIVE
}
