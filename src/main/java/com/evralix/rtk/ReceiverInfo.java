/*
 * Per-constellation receiver record holding whether the constellation is supported and how many
 * satellites are counted.
 */
package com.evralix.rtk;

public class ReceiverInfo {

    private boolean constellationSupported;
    /**
     * No range check is applied, and an unset count reads 0, just like a real zero.
     */
    private int satelliteCount;

    public boolean isConstellationSupported() {
        return constellationSupported;
    }

    public void setConstellationSupported(boolean constellationSupported) {
        this.constellationSupported = constellationSupported;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }


}
