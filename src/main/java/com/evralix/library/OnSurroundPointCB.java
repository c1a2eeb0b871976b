package com.evralix.library;

/**
 * Single abstract method, so a lambda can implement it.
 */
public interface OnSurroundPointCB {
    /**
     * Receives the result of a surround point computation.
     *
     * @param cmd result code
     * @param doubleInfo result values
     */
    void onResultCB_(int cmd, double[] doubleInfo);
}
