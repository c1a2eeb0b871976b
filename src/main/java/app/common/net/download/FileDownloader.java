package app.common.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载: an HTTP GET of the url into dir, named as the url's last path segment. The callback
 * hears of it on the main thread; the download stops when the owner's lifecycle is destroyed.
 */
public class FileDownloader {
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LifecycleOwner lifecycleOwner;

    public FileDownloader(Context context, LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public void download(String url, String dir, DownloadCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onFail("bad url " + url);
            return;
        }
        List<String> segments = httpUrl.pathSegments();
        File file = new File(dir, segments.get(segments.size() - 1));
        Call call = client.newCall(new Request.Builder().url(httpUrl).build());
        LifecycleEventObserver observer = (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                call.cancel();
            }
        };
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().addObserver(observer);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> release(observer));
                mainHandler.post(() -> callback.onFail(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    mainHandler.post(callback::onStart);
                    save(body, file, callback);
                    mainHandler.post(() -> callback.onFinish(file.getPath()));
                } catch (IOException e) {
                    file.delete();
                    mainHandler.post(() -> callback.onFail(e.getMessage()));
                } finally {
                    mainHandler.post(() -> release(observer));
                }
            }
        });
    }

    private void release(LifecycleEventObserver observer) {
        if (lifecycleOwner != null) {
            lifecycleOwner.getLifecycle().removeObserver(observer);
        }
    }

    private void save(ResponseBody body, File file, DownloadCallback callback) throws IOException {
        file.getParentFile().mkdirs();
        long total = body.contentLength();
        long count = 0;
        int lastProgress = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int len; (len = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, len);
                count += len;
                int progress = total > 0 ? (int) (count * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    mainHandler.post(() -> callback.onProgress(progress));
                }
            }
        }
    }
}
