package com.evralix.remotecontroller;

/**
 * joystick calibration status
 */
public enum CalibrationState {
    /**
     * None
     */
    NONE,
    /**
     * med value calibration
     */
    MEDIAN_CALIBRATING,
    /**
     * med value calibration succeeded
     */
    MEDIAN_CALIBRATING_SUCCEED,
    /**
     * Maximum value calibration
     */
    MAXIMUM_CALIBRATING,
    /**
     * Calibration is successful
     */
    SUCCESSFUL,
    /**
     * Calibration failed
     */
    FAILED,
    /**
     * unknown
     */
    UNKNOWN;

    /**
     * Joystick calibration callback
     */
    public static interface Callback {
        /**
         * Joystick calibration callback
         *
         * @param calibrationState joystick calibration status
         * @see CalibrationState
         */
        void onUpdate(CalibrationState calibrationState);
    }
}
