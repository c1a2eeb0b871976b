package com.lib.rtmp;

import com.lib.model.LiveType;

/**
 * 推流管理类
 */

public class RTMPSenderManager {
    /**
     * A new sender whose packer builds the data for liveType.
     */
    public IRTMPSender getRTMPSender(LiveType liveType){
        CustomRTMPSender sender = new CustomRTMPSender();
        sender.mRtmpPack.setLiveType(liveType);
        return sender;
    }
}
