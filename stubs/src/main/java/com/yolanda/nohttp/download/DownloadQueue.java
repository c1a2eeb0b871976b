package com.yolanda.nohttp.download;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for NoHttp's download queue: each request runs on its own thread. The bytes go to
 * "<file>.nohttp" first and get the file's name when complete, so a later range request continues
 * them; the listener hears of it on the main thread.
 */
public class DownloadQueue {

    private final Handler main = new Handler(Looper.getMainLooper());

    public void add(int what, DownloadRequest request, DownloadListener listener) {
        new Thread(() -> download(what, request, listener), "nohttp-download").start();
    }

    private void download(int what, DownloadRequest request, DownloadListener listener) {
        File target = new File(request.folder, request.fileName);
        File part = new File(request.folder, request.fileName + ".nohttp");
        HttpURLConnection connection = null;
        try {
            if (target.exists() && !request.isDeleteOld) {
                main.post(() -> listener.onFinish(what, target.getPath()));
                return;
            }
            target.delete();
            target.getParentFile().mkdirs();
            long rangeSize = request.isRange && part.exists() ? part.length() : 0;
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            if (rangeSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + rangeSize + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + request.url);
            }
            boolean resume = code == HttpURLConnection.HTTP_PARTIAL;
            long range = resume ? rangeSize : 0;
            long length = connection.getContentLengthLong();
            long allCount = length < 0 ? 0 : range + length;
            Headers headers = new Headers();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null) headers.put(header.getKey(), header.getValue());
            }
            main.post(() -> listener.onStart(what, resume, range, headers, allCount));
            long count = range;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, resume)) {
                byte[] buffer = new byte[8192];
                for (int len; (len = in.read(buffer)) != -1; ) {
                    if (request.canceled) {
                        main.post(() -> listener.onCancel(what));
                        return;
                    }
                    out.write(buffer, 0, len);
                    count += len;
                    int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                    if (progress != lastProgress) {
                        long fileCount = count;
                        main.post(() -> listener.onProgress(what, progress, fileCount));
                        lastProgress = progress;
                    }
                }
            }
            if (!part.renameTo(target)) {
                throw new IOException("cannot rename " + part + " to " + target);
            }
            main.post(() -> listener.onFinish(what, target.getPath()));
        } catch (Exception e) {
            main.post(() -> listener.onDownloadError(what, e));
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
