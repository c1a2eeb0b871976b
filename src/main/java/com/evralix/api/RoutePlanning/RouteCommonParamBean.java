/*
 * Mutable, serializable holder of four integer route parameters. Plain getters and setters
 * overwrite them with no range checks.
 */
package com.evralix.api.RoutePlanning;

import java.io.Serializable;

/**
 * 航线通用参数：失联动作、结束动作、高度模式、转弯类型
 */
public class RouteCommonParamBean implements Serializable {
    /**
     * The field initializers give a new instance lostOrder 1, endOrder 2, altitudeMode 1 and
     * turnType 2 before any setter runs.
     */
    private int lostOrder = 1;
    private int endOrder = 2;
    private int altitudeMode = 1;
    private int turnType = 2;

    public int getLostOrder() {
        return lostOrder;
    }

    public void setLostOrder(int lostOrder) {
        this.lostOrder = lostOrder;
    }

    public int getEndOrder() {
        return endOrder;
    }

    public void setEndOrder(int endOrder) {
        this.endOrder = endOrder;
    }

    public int getAltitudeMode() {
        return altitudeMode;
    }

    public void setAltitudeMode(int altitudeMode) {
        this.altitudeMode = altitudeMode;
    }

    public int getTurnType() {
        return turnType;
    }

    public void setTurnType(int turnType) {
        this.turnType = turnType;
    }
}
