/*
 * Four int state constants, numbered 0 to 3, grouped in an annotation type.
 */
package app.imu.callback;

public @interface CalibrationState2 {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
}
