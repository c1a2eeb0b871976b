/*
 * Recording callbacks: a file name at start and end, a short time while recording, and an int on
 * error.
 */
package com.evralix.api.listener;

public interface OnRecordListener {

    void onRecordStart(final String fileName);

    void onRecording(final short time);

    void onRecordEnd(final String fileName);

    void onRecordError(final int i);

}
