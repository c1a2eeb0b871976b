/*
 * Drives the camera's media service over the shared GduCommunication3 link: it toggles the file
 * service, asks the device to refresh and return its media list, downloads thumbnails, previews
 * and raw images, and sends play, pause, seek and stop commands for remote videos. Downloads go
 * through sendDownloadCommand into FileDownloadManager, whose listener delivers chunks flagged
 * start and end, and image chunks are written to a .temp file that is renamed to the final path on
 * the end chunk. The receive buffer and temp-path fields are shared by all requests of their kind,
 * and each start chunk resets them.
 */
package com.evralix.sdk.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.evralix.common.GlobalVariable;
import com.evralix.common.error.GDUError;
import com.evralix.config.GduConfig;
import com.evralix.gdusocket.GduCommunication3;
import com.evralix.gdusocket.GduSocketManager;
import com.evralix.gdusocket.SocketCallBack3;
import com.evralix.media.MediaFile;
import com.evralix.media.VideoBackPlayState;
import com.evralix.sdk.manager.FileDownloadManager;
import com.evralix.sdk.media.FileDownloadFileType;
import com.evralix.sdk.util.AirLogWriter;
import com.evralix.sdk.util.CommonCallbacks;
import com.evralix.sdk.util.FileDownCallback;
import com.evralix.sdk.util.MediaFileUtils;
import com.evralix.socketmodel.GduFrame3;
import com.evralix.util.ByteUtilsLowBefore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class GDUMediaManager {

    /**
     * Cached gimbal component id; it is re-read from GlobalVariable before each refresh or
     * download, so a change to the global takes effect on the next request.
     */
    private static byte gimbalCompId = GlobalVariable.mGimbalCompId;
    private GduCommunication3 communication;
    /**
     * Source id sent with every media, download and playback command in this class.
     */
    private final static byte sourceId = 2;
    public static final short mediaCommandId = 0x0329;
    private static final int downloadMessageId = 0x02000329;
    /**
     * Set on each thumbnail start chunk from the final path through getTempFileName, and renamed
     * to the final path when the end chunk arrives.
     */
    private String thumbnailTempPath = "";//生成缩略图时的临时图片路径
    private String previewTempPath = "";//生成预览图时的临时图片路径
    private String rawTempPath = "";//生成rawImage时的临时图片路径
    public static String galleryDir = GduConfig.BaseDirectory + "/gallery/";

    /**
     * Binds to the socket manager's shared communication object and makes sure the base gallery
     * directory exists; a failed mkdirs is ignored.
     */
    public GDUMediaManager() {
        this.communication = GduSocketManager.getInstance().getCommunication();
        File file = new File(GduConfig.BaseGalleryDir);

        if (!file.exists()) {
            file.mkdirs(); // 如果目录不存在，递归创建目录
        }
    }

    public void setVideoDataListener(VideoFeeder.VideoDataListener listener) {
        VideoFeeder.getInstance().getPrimaryVideoFeed().addVideoDataListener(listener);
    }

    /**
     * Sends stopStream(true); status 0 is reported as success (null), and every nonzero status is
     * reported as COMMON_TIMEOUT rather than a specific error.
     */
    public void enable(CommonCallbacks.CompletionCallback callback) {
        // 发送开启文件服务的命令
        communication.stopStream(true, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Counterpart of enable that sends stopStream(false), with the same status mapping.
     */
    public void disable(CommonCallbacks.CompletionCallback callback) {
        communication.stopStream(false, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    public void stop() {

    }


    /**
     * Sends sub-command 0x91 and only signals completion; the list itself is fetched by
     * getMediaFileList.
     */
    public void refreshMediaList(CommonCallbacks.CompletionCallback callback) {
        gimbalCompId = GlobalVariable.mGimbalCompId;
        communication.refreshMediaFileList((short) 0x91, sourceId, gimbalCompId, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (b == 0) {
                    callback.onResult(null);
                } else {
                    callback.onResult(GDUError.COMMON_TIMEOUT);
                }
            }
        });
    }

    /**
     * Holds the bytes of the current list, thumbnail or preview download; each start chunk
     * reallocates it from sumLen, so a new download of any of these kinds replaces what the
     * previous one left.
     */
    private byte[] receiveBuffer;

    /**
     * Downloads the media list as JSON: chunks accumulate in receiveBuffer until the end chunk,
     * and then the text is parsed with Gson into MediaFile objects.
     */
    public void getMediaFileList(FileDownCallback.OnMediaListCallBack listener) {
        Log.d("MediaFileList", "get list");

        sendDownloadCommand(FileDownloadFileType.MEDIA_FILE_LIST, "", new FileDownloadManager.DownloadListener2() {
            @Override
            public void onDataReceived(boolean isStart, boolean isEnd, byte[] data, int len, int offset, int sumLen, int totalLen) {
                if (isStart) {
                    // Math.max turns a negative sumLen into an empty buffer instead of a
                    // NegativeArraySizeException.
                    receiveBuffer = new byte[Math.max(sumLen, 0)];
                }
                // A chunk that would not fit, or that arrives before any start chunk has allocated
                // the buffer, is skipped instead of throwing.
                if (fitsInBuffer(receiveBuffer, data, len)) {
                    System.arraycopy(data, 0, receiveBuffer, len, data.length);
                }
                if (isEnd) {
                    // The text is decoded with the platform default charset, and trim also strips
                    // trailing NUL bytes left in unfilled buffer space; an empty body makes Gson
                    // return null, which is passed on as the list.
                    String json = new String(receiveBuffer).trim();
                    List<MediaFile> mediaFileList = null;
                    try {
                        Gson gson = new Gson();
                        mediaFileList = gson.fromJson(json, new TypeToken<List<MediaFile>>() {
                        }.getType());
                    } catch (Exception e) {
                        String errorMessage = "FileDownListener json error = " + e.getMessage();
                        // Any parse failure is reported as TIMEOUT, and the list callback is
                        // skipped.
                        if (listener != null) listener.onFail(GDUError.TIMEOUT);
                        return;

                    }
                    if (listener != null) listener.onGetMediaList(mediaFileList);
                }
            }

            @Override
            public void onError(int errorCode) {
                if (listener != null) listener.onFail(GDUError.TIMEOUT);
            }

        });
    }

    /**
     * True only when both arrays exist, offset is non-negative and data fits between offset and
     * the end of the buffer. Example: with a buffer of 100 and offset 90, a 10-byte chunk gives 10
     * <= 10, so it fits; an 11-byte chunk does not.
     */
    private static boolean fitsInBuffer(byte[] buffer, byte[] data, int offset) {
        return buffer != null && data != null && offset >= 0
                && data.length <= buffer.length - offset;
    }

    /**
     * Every download shares mediaCommandId, sourceId and downloadMessageId; only the file type and
     * the parameter differ (a remote path, or an empty string for the list).
     */
    private void sendDownloadCommand(FileDownloadFileType type, String param, FileDownloadManager.DownloadListener2 listener) {
        gimbalCompId = GlobalVariable.mGimbalCompId;
        FileDownloadManager.getInstance().startDownload(mediaCommandId, sourceId, gimbalCompId, downloadMessageId, type, param, listener);
    }

    /**
     * 获取图片缩略图
     *
     * @param remoteMediaPath
     */
    public void getThumbnail(String remoteMediaPath, String localPath, FileDownCallback.OnMediaFileCallBack callback) {
        // An empty remote path returns without calling the callback.
        if (TextUtils.isEmpty(remoteMediaPath)) return;
        // 缓存文件路径
        if (TextUtils.isEmpty(localPath)) {
            // With no caller path, MediaFileUtils chooses the default thumbnail cache location.
            localPath = MediaFileUtils.getLocalDownloadPath(FileDownloadFileType.THUMBNAIL_IMAGE, remoteMediaPath);
        } else {
            // With a caller path, the thumbnail subdirectory is built under it and created if it
            // is missing, and the remote file's relative path is appended.
            String dir = MediaFileUtils.buildDownloadDir(FileDownloadFileType.THUMBNAIL_IMAGE, localPath);
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
            localPath = dir + MediaFileUtils.getRelativeMediaPath(remoteMediaPath);
        }

        // Copied into an effectively final local so the anonymous listener can capture it.
        String finalLocalPath = localPath;
        sendDownloadCommand(FileDownloadFileType.THUMBNAIL_IMAGE, remoteMediaPath, new FileDownloadManager.DownloadListener2() {
            @Override
            public void onDataReceived(boolean isStart, boolean isEnd, byte[] data, int len, int offset, int sumLen, int totalLen) {
                if (isStart) {
                    receiveBuffer = new byte[Math.max(sumLen, 0)];
                    if (!TextUtils.isEmpty(finalLocalPath)) {
                        // Only the extension is swapped for .temp, so a partial download never
                        // sits at the final path.
                        thumbnailTempPath = getTempFileName(finalLocalPath);
                    }
                }
                if (fitsInBuffer(receiveBuffer, data, len)) {
                    System.arraycopy(data, 0, receiveBuffer, len, data.length);
                }

                // Besides being buffered in memory, each chunk is written to the temp file through
                // AirLogWriter, with the start and end flags passed along.
                if (!TextUtils.isEmpty(thumbnailTempPath))
                    AirLogWriter.getInstance().writeLogFile(thumbnailTempPath, data, isStart, isEnd);

                if (isEnd) {
                    Bitmap thumbBitmap = null;
                    // The bitmap is decoded from the in-memory buffer, not from the file;
                    // decodeByteArray returns null for bytes it cannot decode, and that null is
                    // handed to onSuccess.
                    thumbBitmap = BitmapFactory.decodeByteArray(receiveBuffer, 0, receiveBuffer.length);
                    if (callback != null) {
                        // The rename runs only when a callback was given, and onSuccess is called
                        // whatever renameTo returns.
                        File file = new File(thumbnailTempPath);
                        File result = new File(finalLocalPath);
                        file.renameTo(result);
                        callback.onSuccess(thumbBitmap, finalLocalPath);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                // Every download error code is reported as TIMEOUT.
                if (callback != null) {
                    callback.onFail(GDUError.TIMEOUT);
                }
            }
        });
    }

    /**
     * 获取图片预览图
     *
     * @param remoteMediaPath
     */
    public void getPreview(String remoteMediaPath, String localPath, FileDownCallback.OnMediaFileCallBack callback) {
        if (TextUtils.isEmpty(remoteMediaPath)) return;
        // 缓存文件路径
        if (TextUtils.isEmpty(localPath)) {
            localPath = MediaFileUtils.getLocalDownloadPath(FileDownloadFileType.PREVIEW_IMAGE, remoteMediaPath);
        } else {
            String dir = MediaFileUtils.buildDownloadDir(FileDownloadFileType.PREVIEW_IMAGE, localPath);
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
            localPath = dir + MediaFileUtils.getRelativeMediaPath(remoteMediaPath);
        }

        String finalLocalPath1 = localPath;
        // Follows the same flow as getThumbnail, but for PREVIEW_IMAGE and with its own temp-path
        // field.
        sendDownloadCommand(FileDownloadFileType.PREVIEW_IMAGE, remoteMediaPath, new FileDownloadManager.DownloadListener2() {
            @Override
            public void onDataReceived(boolean isStart, boolean isEnd, byte[] data, int len, int offset, int sumLen, int totalLen) {
                if (isStart) {
                    receiveBuffer = new byte[Math.max(sumLen, 0)];
                    if (!TextUtils.isEmpty(finalLocalPath1)) {
                        previewTempPath = getTempFileName(finalLocalPath1);
                    }
                }
                if (fitsInBuffer(receiveBuffer, data, len)) {
                    System.arraycopy(data, 0, receiveBuffer, len, data.length);
                }
                if (!TextUtils.isEmpty(previewTempPath))
                    AirLogWriter.getInstance().writeLogFile(previewTempPath, data, isStart, isEnd);

                if (isEnd) {
                    Bitmap previewBitmap = BitmapFactory.decodeByteArray(receiveBuffer, 0, receiveBuffer.length);
                    if (callback != null) {
                        File file = new File(previewTempPath);
                        File result = new File(finalLocalPath1);
                        // Here the rename result decides the outcome: if the temp file cannot be
                        // moved to the final path, onFail(TIMEOUT) is sent instead of the bitmap.
                        boolean flag = file.renameTo(result);
                        if (flag) {
                            callback.onSuccess(previewBitmap, finalLocalPath1);
                        } else {
                            callback.onFail(GDUError.TIMEOUT);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onFail(GDUError.TIMEOUT);
                }
            }
        });
    }

    /**
     * 获取图片原始图像
     *
     * @param remoteMediaPath
     */
    public void getRawImage(String remoteMediaPath, String localPath, FileDownCallback.OnMediaFileCallBack callback) {
        if (TextUtils.isEmpty(remoteMediaPath)) return;
        // 缓存文件路径
        if (TextUtils.isEmpty(localPath)) {
            localPath = MediaFileUtils.getLocalDownloadPath(FileDownloadFileType.RAW_IMAGE, remoteMediaPath);
        } else {
            String dir = MediaFileUtils.buildDownloadDir(FileDownloadFileType.RAW_IMAGE, localPath);
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
            localPath = dir + MediaFileUtils.getRelativeMediaPath(remoteMediaPath);
        }
        String finalLocalPath = localPath;
        // Raw images are not held in memory: chunks go only to the temp file, and progress is
        // reported for every chunk.
        sendDownloadCommand(FileDownloadFileType.RAW_IMAGE, remoteMediaPath, new FileDownloadManager.DownloadListener2() {
            @Override
            public void onDataReceived(boolean isStart, boolean isEnd, byte[] data, int len, int offset, int sumLen, int totalLen) {
                if (isStart) {
                    if (callback != null) {
                        // onStart fires once, on the start chunk.
                        callback.onStart();
                    }
                    if (!TextUtils.isEmpty(finalLocalPath)) {
                        rawTempPath = getTempFileName(finalLocalPath);
                    }
                }
                if (!TextUtils.isEmpty(rawTempPath)) {
                    AirLogWriter.getInstance().writeLogFile(rawTempPath, data, isStart, isEnd);
                }

                if (callback != null) {
                    // onProgress receives sumLen and offset exactly as the downloader delivers
                    // them.
                    callback.onProgress(sumLen, offset);
                }

                if (isEnd) {
                    if (callback != null) {
                        File file = new File(rawTempPath);
                        File result = new File(finalLocalPath);
                        file.renameTo(result);
                        // No bitmap is decoded for a raw image, so onSuccess receives null and the
                        // local path.
                        callback.onSuccess(null, finalLocalPath);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (callback != null) {
                    callback.onFail(GDUError.TIMEOUT);
                }
            }
        });
    }

    /**
     * 播放指定路径的视频
     *
     * @param remoteVideoPath
     * @param position        移动到的位置
     */
    public void playVideo(String remoteVideoPath, byte position, CommonCallbacks.CompletionCallback callback) {
        // An empty path returns silently, without calling the callback.
        if (TextUtils.isEmpty(remoteVideoPath)) return;
        // The payload is a fixed 201 bytes: byte 0 holds the action (0 play, 1 pause, 2 stop, 3
        // seek), byte 1 the position, bytes 2 to 5 the seek time, and the UTF-8 path starts at
        // byte 6 and is padded with zeros. A path longer than 195 bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] data = new byte[201];
        data[0] = 0;
        data[1] = position;
        //4字节跳过，拷贝文件路径
        byte[] filePath = remoteVideoPath.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(filePath, 0, data, 6, filePath.length);
        // Sent as command 0x0323 to the pod component, not to the gimbal id used for downloads.
        communication.videoPlayStart(data, (short) 0x0323, sourceId, GlobalVariable.podCompId, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback != null) {
                    if (b == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * 拖动进度条进行seek操作
     *
     * @param remoteVideoPath
     * @param position        移动到的位置
     * @param jumpTime        需要seek的进度值
     */
    public void seekVideo(String remoteVideoPath, byte position, int jumpTime, CommonCallbacks.CompletionCallback callback) {
        if (TextUtils.isEmpty(remoteVideoPath)) return;
        byte[] data = new byte[201];
        // Action 3 marks a seek.
        data[0] = 3;
        data[1] = position;
        //4字节写入seek进度值，之后拷贝文件路径
        byte[] jumpTimeBytes = ByteUtilsLowBefore.int2byte(jumpTime);
        System.arraycopy(jumpTimeBytes, 0, data, 2, jumpTimeBytes.length);
        byte[] filePath = remoteVideoPath.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(filePath, 0, data, 6, filePath.length);
        communication.videoPlaySeek(data, (short) 0x0323, sourceId, GlobalVariable.podCompId, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback != null) {
                    if (b == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * 暂停视频播放
     *
     * @param remoteVideoPath
     * @param position        移动到的位置
     */
    public void pauseVideo(String remoteVideoPath, byte position, CommonCallbacks.CompletionCallback callback) {
        if (TextUtils.isEmpty(remoteVideoPath)) return;
        byte[] data = new byte[201];
        // Action 1 is pause; bytes 2 to 5 stay zero.
        data[0] = 1;
        data[1] = position;
        //4字节跳过，拷贝文件路径
        byte[] filePath = remoteVideoPath.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(filePath, 0, data, 6, filePath.length);
        communication.videoPlayPause(data, (short) 0x0323, sourceId, GlobalVariable.podCompId, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback != null) {
                    if (b == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }

    /**
     * 停止/退出视频播放
     *
     * @param remoteVideoPath
     * @param position        移动到的位置
     */
    public void stopVideo(String remoteVideoPath, byte position, CommonCallbacks.CompletionCallback callback) {
        if (TextUtils.isEmpty(remoteVideoPath)) return;
        byte[] data = new byte[201];
        // Action 2 is stop.
        data[0] = 2;
        data[1] = position;
        //4字节跳过，拷贝文件路径
        byte[] filePath = remoteVideoPath.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(filePath, 0, data, 6, filePath.length);
        communication.videoPlayStop(data, (short) 0x0323, sourceId, GlobalVariable.podCompId, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (callback != null) {
                    if (b == 0) {
                        callback.onResult(null);
                    } else {
                        callback.onResult(GDUError.COMMON_TIMEOUT);
                    }
                }
            }
        });
    }

    public void setVideoPlaybackListener(FileDownCallback.VideoPlaybackStateListener listener) {
        // Registers a recurring ACK handler for message 33555235 that turns each incoming frame
        // into a playback state update.
        communication.addCycleACKCB(33555235, new SocketCallBack3() {
            @Override
            public void callBack(byte b, GduFrame3 gduFrame3) {
                if (gduFrame3 != null) {
                    byte[] frameContent = gduFrame3.frameContent;
                    // Frames shorter than 13 bytes are ignored, because the last field read is a
                    // 4-byte int at index 9.
                    if (frameContent == null || frameContent.length < 13) return;

                    // Layout: an event int at index 0, a position byte at 4, the current duration
                    // int at 5 and the maximum duration int at 9, all read with
                    // ByteUtilsLowBefore.byte2Int.
                    int receiveEvent = ByteUtilsLowBefore.byte2Int(frameContent, 0);
                    byte receivePosition = frameContent[4];
                    int duration = ByteUtilsLowBefore.byte2Int(frameContent, 5);

                    int maxDuration = ByteUtilsLowBefore.byte2Int(gduFrame3.frameContent, 9);
                    VideoBackPlayState videoBackState;

                    // Only events 2, 3 and 7 map to playing, paused and stopped; any other value
                    // is reported as UNKNOWN, still with the parsed numbers.
                    if (receiveEvent == 2) {
                        videoBackState = VideoBackPlayState.VIDEO_PLAYING;
                    } else if (receiveEvent == 3) {
                        videoBackState = VideoBackPlayState.VIDEO_PAUSE;
                    } else if (receiveEvent == 7) {
                        videoBackState = VideoBackPlayState.VIDEO_STOP;
                    } else {
                        videoBackState = VideoBackPlayState.UNKNOWN;
                    }

                    if (listener != null)
                        listener.onUpdate(videoBackState, receivePosition, duration, maxDuration);
                }
            }
        });
    }

    /**
     * 获取临时文件名
     *
     * @param path
     * @return
     */
    public String getTempFileName(String path) {
        // Replaces everything from the last dot onward with .temp, so /cache/IMG_01.jpg becomes
        // /cache/IMG_01.temp. A path with no dot, or whose only dot is at index 0, is returned
        // unchanged. The dot is searched for in the whole path, so a dot in a directory name
        // counts when the file name has none.
        String result = path;
        if (result.contains(".")) {
            int endIndex = result.lastIndexOf(".");
            if (endIndex > 0) {
                result = result.substring(0, endIndex) + ".temp";
            }
        }
        return result;
    }


    public void onDestroy() {

    }
}
