/*
 * Holds a snapshot of camera storage status as plain mutable fields, each with a matching getter
 * and setter. It also declares a Callback through which a filled-in state object is passed to a
 * listener.
 */
package com.evralix.camera;

public class StorageState {
    private CameraLight lightType;
    private boolean isFormatted;
    private boolean isFormatting;
    /**
     * The full flag and the two space counts are stored separately. Nothing here derives isFull
     * from remainingSpace or keeps remainingSpace within totalSpace.
     */
    private boolean isFull;
    private boolean isInserted;
    private int totalSpace;
    private int remainingSpace;

    public CameraLight getLightType() {
        return lightType;
    }

    public void setLightType(CameraLight lightType) {
        this.lightType = lightType;
    }

    public boolean isFormatted() {
        return isFormatted;
    }

    public void setFormatted(boolean formatted) {
        isFormatted = formatted;
    }

    public boolean isFormatting() {
        return isFormatting;
    }

    public void setFormatting(boolean formatting) {
        isFormatting = formatting;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setFull(boolean full) {
        isFull = full;
    }

    public boolean isInserted() {
        return isInserted;
    }

    public void setInserted(boolean inserted) {
        isInserted = inserted;
    }

    public int getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(int totalSpace) {
        this.totalSpace = totalSpace;
    }

    public int getRemainingSpace() {
        return remainingSpace;
    }

    public void setRemainingSpace(int remainingSpace) {
        this.remainingSpace = remainingSpace;
    }

    /**
     * The listener receives a StorageState in onUpdate. This class never invokes it itself.
     */
    public interface Callback {
        void onUpdate(StorageState state);
    }
}
