/*
 * Lists precision go-home status codes: normal stages (0 to 4), exception codes (70 and 80 to 85)
 * and interruptions (90 to 94). get scans the values in order and returns null for any other key,
 * such as 5.
 */
package com.evralix.sdk.flightcontroller;

public enum PrecisionGoHomeState {
	NONE(0), PRECISION_LANDING_SUCCEED(1), PRECISION_BACKING(2), PRECISION_LANDING(3), GO_AROUND(4),

	// EXCEPTION
	MONOCULAR_NOT_CALIBRATION_USE_DEFAULT_PARAM(70), EXIT_BY_PRECISION_LANDING_FAILED(80), EXIT_BY_NO_TARGET_DETECTED(
			81), EXIT_BY_NO_EXACT_RETURN_COORDINATES(82), EXIT_BY_IMAGE_DROPS(83), EXIT_BY_TAP_FLY(84), EXIT_BY_NOT_TAKE_OFF(
			85),

	// INTERRUPTED
	INTERRUPT_BY_COMMAND(90), INTERRUPT_BY_FIXED_RETURN(91), INTERRUPT_BY_LANDING_CANCELED(92), INTERRUPT_BY_GO_AROUND(
			93), INTERRUPT_BY_PREEMPT(94);

	int key;

	PrecisionGoHomeState(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}

	public static PrecisionGoHomeState get(int key) {
		for (PrecisionGoHomeState value : PrecisionGoHomeState.values()) {
            if (value.getKey() == key) {
                return value;
            }
        }
        return null;
	}

	/**
	 * Listeners receive each state through onUpdate.
	 */
	public interface Callback {
		void onUpdate(PrecisionGoHomeState state);
	}

}
