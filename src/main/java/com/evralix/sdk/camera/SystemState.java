/*
 * Plain mutable holder for a camera's reported status (mode, recording flag, elapsed recording
 * seconds, error flag and whether a photo was stored), with a Callback interface through which a
 * snapshot is handed to listeners.
 */
package com.evralix.sdk.camera;

public class SystemState {
    private int videoRecordingTimeInSeconds;
    private CameraMode mode;
    private boolean recording;
    private boolean hasError;
    private boolean photoStored;

    public SystemState() {

    }

    public int getCurrentVideoRecordingTimeInSeconds() {
        return videoRecordingTimeInSeconds;
    }

    public void setCurrentVideoRecordingTimeInSeconds(int videoRecordingTimeInSeconds) {
        this.videoRecordingTimeInSeconds = videoRecordingTimeInSeconds;
    }

    public CameraMode getMode() {
        return mode;

    }

    public void setMode(CameraMode mode) {
        this.mode = mode;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isPhotoStored() {
        return photoStored;
    }

    public void setPhotoStored(boolean photoStored) {
        this.photoStored = photoStored;
    }

    /**
     * Listener that receives a SystemState; because the object is mutable, a listener that keeps
     * it also sees later setter calls made on the same instance.
     */
    public interface Callback {
        public void onUpdate(SystemState stateMcu);
    }
}
