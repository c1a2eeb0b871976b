/*
 * Holds the drone SD card's used and total space as plain ints, set and read through accessors
 * with no check that used stays within total.
 */
package com.evralix.drone;

/**
 * 无人机的SD卡对象
 */

public class GduSD {
    //已用空间
    private int usedCardSum;
    //总空间
    private int totalCardSum;

    public int getUsedCardSum() {
        return usedCardSum;
    }

    public void setUsedCardSum(int usedCardSum) {
        this.usedCardSum = usedCardSum;
    }

    public int getTotalCardSum() {
        return totalCardSum;
    }

    public void setTotalCardSum(int totalCardSum) {
        this.totalCardSum = totalCardSum;
    }
}
