/*
 * Callbacks that FileUploader delivers on its Handler's looper; progress is an int percent widened
 * to float.
 */
package com.evralix.sdk.filetransfer;

public interface UploadListener {

    void success();

    void error(ErrorStatus errorStatus);

    void uploadProgress(float progress);

}
