/*
 * Callbacks for a file transfer: percentage or byte progress, success or failure, and start and
 * finish events.
 */
package com.evralix.api.firmware;

public interface UploadListener {

    void progress(float percentage);

    void uploadSuccess();

    void uploadFaile();

    /**
     * 传输开始
     */
    void onStart();

    /**
     * 传输结束
     */
    void onFinish();

    /**
     * 传输进度
     */
    void onUploadProgress(int total, long progress);

}
