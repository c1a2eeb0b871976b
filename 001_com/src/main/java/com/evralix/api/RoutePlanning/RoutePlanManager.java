package com.evralix.api.RoutePlanning;

import com.evralix.gdusocket.GduCommunication3;

/**
 * 航线规划管理: holds the link its route commands go over (GduDroneApi.getRoutePlanManager).
 */
public class RoutePlanManager {

    private GduCommunication3 communication;

    public RoutePlanManager(GduCommunication3 communication) {
        this.communication = communication;
    }
}
