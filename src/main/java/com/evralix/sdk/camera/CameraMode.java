/*
 * Camera work mode with the numeric key for each mode; get maps a key back to its constant.
 */
package com.evralix.sdk.camera;

/**
 * The camera work mode.
 */
public enum CameraMode {

    /**
     * Capture picture mode
     */
    SHOOT_PHOTO(0x0),

    /**
     * Video mode
     */
    RECORD_VIDEO(0x1),

    /**
     * Unknown mode
     */
    UNKNOWN(0xFF);

    private int key;

    private CameraMode(int key) {
        this.key = key;
    }

    private int getKey(){
        return this.key;
    }

    public static CameraMode get(int key) {
        for (CameraMode type : CameraMode.values()) {
            if (type.getKey() == key) {
                return type;
            }
        }
        // Keys with no match, such as 2, give null rather than UNKNOWN.
        return null;
    }
}
