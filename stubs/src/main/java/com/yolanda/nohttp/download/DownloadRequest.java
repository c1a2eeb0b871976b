package com.yolanda.nohttp.download;

/**
 * Stand-in for NoHttp's download request: where from, where to, and whether it was cancelled.
 */
public class DownloadRequest {

    final String url;
    final String folder;
    final String fileName;
    final boolean isRange;
    final boolean isDeleteOld;
    volatile boolean canceled;

    public DownloadRequest(String url, String folder, String fileName, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.folder = folder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    public void cancel() {
        canceled = true;
    }
}
