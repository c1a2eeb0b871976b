/*
 * Callbacks that report whether starting or stopping preview worked, with an integer code on
 * failure.
 */
package com.evralix.api.listener;

public interface OnPreviewListener {

    void onStartPreviewSucceed();

    void onStartPreviewFailed(final int i);

    void onStopPreviewSucceed();

    void onStopPreviewFailed(final int i);
}
