package com.yolanda.nohttp;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

/**
 * Stand-in for NoHttp (yolanda), which no registry serves: the download members the SDK calls,
 * doing the real work over HttpURLConnection.
 */
public class NoHttp {

    /**
     * A GET of url into fileFolder/filename. isRange resumes a partial download left by an earlier
     * run; isDeleteOld downloads again when the file is already there, instead of reporting it.
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String filename,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, filename, isRange, isDeleteOld);
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }
}
