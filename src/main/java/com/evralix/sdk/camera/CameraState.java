/*
 * Holds a mutable snapshot of camera status: flags for enabled, locked, visible, ready, busy,
 * paused and stopped, plus a count, level, index and a CameraMode. Each getter returns its field
 * and each setter stores its value as given, with no checks and no notification. A
 * CameraStateListener receives the whole object through onStateChanged.
 */
package com.evralix.sdk.camera;

public class CameraState {

    private boolean enabled;
    private int count;
    /**
     * Stays null until setMode is called, while the int fields start at 0 and the flags at false.
     */
    private CameraMode mode;
    private boolean locked;
    private boolean visible;
    private boolean ready;
    private boolean busy;
    private boolean paused;
    private boolean stopped;
    private int level;
    private int index;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public CameraMode getMode() {
        return mode;
    }

    public void setMode(CameraMode mode) {
        this.mode = mode;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    /**
     * The callback passes the entire CameraState, so a listener reads whichever fields it needs.
     */
    public interface CameraStateListener {

        void onStateChanged(CameraState cameraState);
    }
}
