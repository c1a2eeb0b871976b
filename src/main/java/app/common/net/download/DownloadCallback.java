package app.common.net.download;

/**
 * 文件下载回调, on the main thread.
 */
public interface DownloadCallback {
    void onStart();

    void onProgress(int progress);

    void onFinish(String path);

    void onFail(String msg);
}
