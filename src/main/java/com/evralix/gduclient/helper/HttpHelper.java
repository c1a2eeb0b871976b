package com.evralix.gduclient.helper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 文件信息: the size of the file at a url, from a HEAD request's Content-Length, or a GET's
 * when HEAD does not give it.
 */
public class HttpHelper implements IHttpHelper {

    public int getFileSize(String httpUrl) throws IOException {
        int size = contentLength(httpUrl, "HEAD");
        return size >= 0 ? size : contentLength(httpUrl, "GET");
    }

    /**
     * On its own thread; -1 when the size cannot be had.
     */
    @Override
    public void getFileSize(String httpurl, OnFileGetListener listener) {
        new Thread(() -> {
            int size;
            try {
                size = getFileSize(httpurl);
            } catch (IOException e) {
                size = -1;
            }
            listener.onFileSizeGet(size);
        }).start();
    }

    private int contentLength(String httpUrl, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(httpUrl).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code >= 400) {
                if ("HEAD".equals(method)) {
                    return -1;
                }
                throw new IOException("HTTP " + code + " for " + httpUrl);
            }
            return connection.getContentLength();
        } finally {
            connection.disconnect();
        }
    }
}
