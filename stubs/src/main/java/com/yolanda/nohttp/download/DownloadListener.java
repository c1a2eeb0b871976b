package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/**
 * Stand-in for NoHttp's download callbacks; they arrive on the main thread.
 */
public interface DownloadListener {

    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume  a partial file is being continued
     * @param rangeSize bytes already there before this run
     * @param allCount  the whole file's size, 0 when the server does not say
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
