/*
 * Derives folder names and local paths for media files from their device paths, and reads basic
 * facts from local video and image files. The path helpers find a /PHOTO/, /VIDEO/, /DCIM/ or
 * /raw/ marker and slice around it, and getRelativeMediaPath feeds the download and SD card path
 * builders. The video helpers open a MediaMetadataRetriever on each call and release it in
 * finally. On failure they return 0, null or -1 defaults instead of throwing.
 */
package com.evralix.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.evralix.config.GduConfig;
import com.evralix.media.MediaFile;
import com.evralix.media.MediaType;
import com.evralix.sdk.media.FileDownloadFileType;

import java.io.IOException;

public class MediaFileUtils {
    /**
     * Compares a lower-cased copy, so .MP4 counts; null or empty gives false.
     */
    public static boolean isVideoFile(String str) {
        boolean z = false;
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String lowerCase = str.toLowerCase();
        if (lowerCase.endsWith(".h264") || lowerCase.endsWith(".h265") || lowerCase.endsWith(".mp4") || lowerCase.endsWith(".avi") || lowerCase.endsWith(".mov")) {
            z = true;
        }
        return z;
    }

    /**
     * Uses the photo or video marker, falling back to /DCIM/, and returns the folder right after
     * it only when a file name follows. A video at /SD/DCIM/VIDEO/100/a.mp4 splits into VIDEO,
     * 100, a.mp4 and gives 100, while /DCIM/a.jpg gives empty.
     */
    public static String getMediaDirName(MediaFile mediaFile) {
        String[] split;
        String path = mediaFile.getPath();
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String mediaDirName = "";
        String str = mediaFile.getMediaType() == MediaType.MEDIA_PHOTO ? "/PHOTO/" : "/VIDEO/";
        if (!path.contains(str)) {
            str = "/DCIM/";
        }
        int lastIndexOf = path.lastIndexOf(str);
        if (lastIndexOf >= 0) {
            split = path.substring(lastIndexOf + 1).split("/");
            if (split.length > 2) {
                mediaDirName = split[1];
            }
        }
        return mediaDirName;
    }

    /**
     * Slices the same way around the last /raw/: x/raw/set1/a.jpg gives set1, and x/raw/a.jpg
     * gives empty.
     */
    public static String getRawFolderName(String fullPath) {
        String[] split;
        if (TextUtils.isEmpty(fullPath)) {
            return "";
        }
        String folderName = "";
        int lastIndexOf = fullPath.lastIndexOf("/raw/");
        if (lastIndexOf >= 0) {
            split = fullPath.substring(lastIndexOf + 1).split("/");
            if (split.length > 2) {
                folderName = split[1];
            }
        }
        return folderName;
    }

    /**
     * RAW_IMAGE and any type not listed fall to the raw base directory. A thumbnail for
     * /SD/DCIM/PHOTO/100/x.jpg maps to the thumb base plus 100/x.jpg.
     */
    public static String getLocalDownloadPath(FileDownloadFileType fileDownloadFileType, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String path = "";
        switch (fileDownloadFileType) {
            case THUMBNAIL_IMAGE:
                path = GduConfig.BaseThumbDir + getRelativeMediaPath(fileName);
                break;
            case PREVIEW_IMAGE:
                path = GduConfig.BasePreviewDir + getRelativeMediaPath(fileName);
                break;
            case RAW_IMAGE:
            default:
                path = GduConfig.BaseRawDir + getRelativeMediaPath(fileName);
                break;
        }
        return path;
    }

    /**
     * Appends a per-type subfolder to the given name, so abc as PREVIEW_IMAGE becomes
     * abc/preview/; types not listed get /raw/.
     */
    public static String buildDownloadDir(FileDownloadFileType fileDownloadFileType, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String path = "";
        switch (fileDownloadFileType) {
            case RAW_IMAGE:
            default:
                path = fileName + "/raw/";
                break;
            case PREVIEW_IMAGE:
                path = fileName + "/preview/";
                break;
            case THUMBNAIL_IMAGE:
                path = fileName + "/thumb/";
                break;
        }
        return path;
    }

    public static String getSdCardPath(String fileName) {
        return "/SD/DCIM/" + getRelativeMediaPath(fileName);
    }

    /**
     * Cuts at the last slash: a/b.jpg gives a, /b.jpg gives empty, and a name without a slash
     * gives empty.
     */
    public static String getParentPath(String filePath) {
        String path = "";
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        if (filePath.contains("/")) {
            path = filePath.substring(0, filePath.lastIndexOf("/"));
        }
        return path;
    }

    /**
     * Keeps the text after the last slash, so a trailing slash yields empty; input without a slash
     * is returned whole.
     */
    public static String getFileName(String filePath) {
        String path;
        String str = "";
        if (TextUtils.isEmpty(filePath)) {
            return str;
        }
        if (filePath.contains("/")) {
            path = filePath.substring(filePath.lastIndexOf("/") + 1);
        } else {
            path = filePath;
        }
        return path;
    }

    /**
     * Replaces everything after the last dot, so a/b.mp4 becomes a/b.jpg; input without a dot is
     * returned unchanged.
     */
    public static String replaceExtWithJpg(String filePath) {
        String path = filePath;
        if (path.contains(".")) {
            int extPos = path.lastIndexOf(".");
            path = path.substring(0, extPos) + ".jpg";
        }
        return path;
    }


    /**
     * /SD/DCIM/PHOTO/100/x.jpg gives 100/x.jpg. Without the type marker it cuts after /DCIM/, and
     * if neither marker is present it keeps just the file name.
     */
    public static String getRelativeMediaPath(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return "";
        }
        String marker = isVideoFile(fullPath) ? "/VIDEO/" : "/PHOTO/";
        if (fullPath.contains(marker)) {
            int index = fullPath.lastIndexOf(marker);
            return fullPath.substring(index + marker.length());
        } else if (fullPath.contains("/DCIM/")) {
            int index = fullPath.lastIndexOf("/DCIM/");
            return fullPath.substring(index + "/DCIM/".length());
        } else {
            return getFileName(fullPath);
        }
    }

    /**
     * The extracted value is parsed and divided by 1000 with truncation. Missing or unparsable
     * metadata, or a source that cannot be opened, gives 0.
     */
    public static long getVideoDurationSeconds(String videoPath) {
        long duration = 0L;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            duration = Long.parseLong(retriever.extractMetadata(9));
            return duration / 1000L;
        } catch (Exception exception) {
            exception.printStackTrace();
            return duration / 1000L;
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
    }

    /**
     * Returns the frame getFrameAtTime picks when no time is given, or null if the source cannot
     * be opened.
     */
    public static Bitmap getVideoFrame(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } catch (Exception exception) {
            return null;
        } finally {
            try { retriever.release(); } catch (IOException ignored) { }
        }
    }

    /**
     * Yields {0, 0} unless both values are present, and puts -1 in a slot whose value is not an
     * integer.
     */
    public static int[] getVideoResolution(String videoPath) {
        String widthStr = null;
        String heightStr = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            widthStr = retriever.extractMetadata(18); // 宽度
            heightStr = retriever.extractMetadata(19); // 高度
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (IOException ignored) { }
            }
        }
        int[] resolution = new int[2];
        if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
            resolution[0] = parseIntOrMinusOne(widthStr); // 宽度
            resolution[1] = parseIntOrMinusOne(heightStr); // 高度
        }
        return resolution;
    }

    /**
     * 辅助方法，解析字符串到整数，解析失败返回 -1
     */
    private static int parseIntOrMinusOne(String str) {
        try {
            if (str == null || str.isEmpty()) {
                return -1;
            }
            return Integer.parseInt(str);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * A failed read gives 0s or -1s and therefore false; one side reaching 7264 is enough for
     * true.
     */
    public static boolean isHighResolutionVideo(String videoPath) {
        int[] resolution = getVideoResolution(videoPath);
        return resolution[0] >= 7264 || resolution[1] >= 7264;
    }

    /**
     * a_b_c gives c; text without an underscore, null or empty gives empty.
     */
    public static String getSuffixAfterUnderscore(String str) {
        String suffix = "";
        if (!TextUtils.isEmpty(str) && str.contains("_")) {
            int index = str.lastIndexOf("_");
            if (index >= 0) {
                return str.substring(index + 1);
            }
        }
        return suffix;
    }

    /**
     * Unlike the rest, this is an instance method. Decoding with inJustDecodeBounds reads only the
     * dimensions and does not allocate pixels.
     */
    public int[] getImageSize(String str) {
        int[] iArr = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(str, options);
        iArr[0] = options.outWidth;
        iArr[1] = options.outHeight;
        return iArr;
    }
}
