/*
 * Photo callbacks with a string on success and an int on failure, plus a getter that supplies the
 * picture name.
 */
package com.evralix.api.listener;

public interface OnTakePictureListener {

    void onTakePictureSucceed(final String s);

    void onTakePictureFailed(final int i);

    String getPictureName();

}
