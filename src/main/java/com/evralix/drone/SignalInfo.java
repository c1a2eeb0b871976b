/*
 * Carries two signal-quality readings, one for the remote controller and one for the aircraft, set
 * and read through accessors; being Serializable lets it travel in serialized form.
 */
package com.evralix.drone;

import java.io.Serializable;

public class SignalInfo implements Serializable {
    // 遥控器信号质量
    private int grdSignalQuality;
    //无人机信号质量
    private int skySignalQuality;

    public int getGrdSignalQuality() {
        return grdSignalQuality;
    }

    public void setGrdSignalQuality(int grdSignalQuality) {
        this.grdSignalQuality = grdSignalQuality;
    }

    public int getSkySignalQuality() {
        return skySignalQuality;
    }

    public void setSkySignalQuality(int skySignalQuality) {
        this.skySignalQuality = skySignalQuality;
    }
}
