/*
 * Photo result callbacks with no file name: plain success, or failure with an int.
 */
package com.evralix.api.listener;

public interface OnTakePictureStateListener {

    void onTakePictureSucceed();

    void onTakePictureFailed(final int i);

}
