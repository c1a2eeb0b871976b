package com.lib.rtmp;

import com.lib.model.LiveType;

/**
 * 推流管理类
 */

public class RTMPSenderManager {
    /**
     * Returns null for every LiveType; callers must handle null.
     */
    public IRTMPSender getRTMPSender(LiveType liveType){
        return null;
    }
}
