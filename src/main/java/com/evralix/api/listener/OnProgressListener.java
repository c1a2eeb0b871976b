/*
 * Callback that receives each progress update as a float.
 */
package com.evralix.api.listener;

public interface OnProgressListener {

    void onProgressUpdate(float num);

}
