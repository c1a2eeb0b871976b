package com.evralix.map;

import com.evralix.sdk.noflyzone.NoFlyZoneBean;

import java.util.List;

/**
 * 描述：周边禁飞区获取监听接口类
 **/
public interface OnNearbyNoflyListener {

    /**
     * 管控获取结果回调
     *
     * @param beans 禁飞区集合
     */
    void onGetNearbyNofly(List<NoFlyZoneBean> beans);
}
