package com.evralix.gimbal;

/**
 * The GimbalState includes the attitude and calibration status of Gimbal
 */
public class GimbalState {

    /**
     * Null until setAttitudeInDegrees is called; the getter returns the stored reference as is.
     */
    private Attitude attitudeInDegrees;
    /**
     * Each setter changes one flag only; nothing here clears the result when calibrating is set
     * again.
     */
    private boolean isCalibrating;
    private boolean isCalibrationSuccessful;

    /**
     * Fields keep Java defaults: attitude null, both flags false.
     */
    public GimbalState() {

    }

    /**
     * Get attitude of gimbal
     * @return attitude of gimbal
     */
    public Attitude getAttitudeInDegrees() {
        return attitudeInDegrees;
    }

    /**
     * Set attitude of gimbal
     * @param angleInDegrees attitude of gimbal
     */
    public void setAttitudeInDegrees(Attitude angleInDegrees) {
        this.attitudeInDegrees = angleInDegrees;
    }

    /**
     * Get the calibrating status
     * @return calibrating status
     */
    public boolean isCalibrating() {
        return isCalibrating;
    }

    /**
     * Set the calibrating status
     * @param calibrating calibrating status
     */
    public void setCalibrating(boolean calibrating) {
        isCalibrating = calibrating;
    }

    /**
     * Get the calibration status
     * @return calibration status
     */
    public boolean isCalibrationSuccessful() {
        return isCalibrationSuccessful;
    }

    /**
     * Set the calibration status
     * @param calibrationSuccessful calibration status
     */
    public void setCalibrationSuccessful(boolean calibrationSuccessful) {
        isCalibrationSuccessful = calibrationSuccessful;
    }

    /**
     * Callback for onUpdate. Used to get the update of the GimbalState
     */
    public interface Callback {
        /**
         * Callback for onUpdate. Used to get the update of the GimbalState
         * @param gimbalState update state of gimbal
         */
        void onUpdate(GimbalState gimbalState);
    }
}
