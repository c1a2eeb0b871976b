/*
 * Compass calibration phases and outcomes, plus a callback that receives each new state.
 */
package com.evralix.flightcontroller;

public enum CompassCalibrationState
{
    NOT_CALIBRATING,
    HORIZONTAL,
    VERTICAL,
    SUCCESSFUL,
    FAILED,
    UNKNOWN;

    public interface Callback
    {
        void onUpdate(final CompassCalibrationState calibrationState);
    }
}
