/*
 * Callbacks for an upgrade's lifecycle: start, step and progress updates, finish, cancel, and an
 * integer error code.
 */
package com.evralix.api.firmware;

public interface UpgradeStateListener {
    void setProgress(float progress);
    void onProgressChanged(int step, float progress);
    void onStart();
    void onFinish();
    void onStep(int step, float progress);
    void onCancel();
    void onError(int code);
}
