/*
 * Groups listener interfaces for media work: playback progress updates, a file download that
 * reports start, data, progress (total before current) and then a bitmap-plus-string success or a
 * GDUError failure, and a media list request that reports start and then the list or a failure.
 */
package com.evralix.sdk.util;

import android.graphics.Bitmap;

import com.evralix.common.error.GDUError;
import com.evralix.media.MediaFile;
import com.evralix.media.VideoBackPlayState;

import java.util.List;

public class FileDownCallback {

    /**
     * 视频播放进度回调
     */
    public interface VideoPlaybackStateListener {
        void onUpdate(VideoBackPlayState state, int milliSeconds, int second, int totalSecond);
    }

    /**
     * 文件下载回调
     */
    public interface OnMediaFileCallBack {
        void onStart();
        void onRealtimeDataUpdate(byte[] data, long l, boolean z);
        void onProgress(long total, long current);
        void onSuccess(Bitmap p0, String p1);
        void onFail(GDUError error);
    }

    /**
     * 文件列表回调
     */
    public interface OnMediaListCallBack {
        void onStart();
        void onGetMediaList(List<MediaFile> list);
        void onFail(GDUError error);
    }
}
