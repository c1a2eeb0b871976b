package com.evralix.media;

/**
 * 飞机SD卡上的媒体文件, one entry of the media list the drone sends as JSON (Gson).
 */
public class MediaFile {
    //卡上的完整路径
    private String path;
    //1:图片 2:视频 (MediaType key)
    private int type;

    public String getPath() {
        return path;
    }

    public MediaType getMediaType() {
        if (type == MediaType.MEDIA_PHOTO.getKey()) {
            return MediaType.MEDIA_PHOTO;
        }
        if (type == MediaType.MEDIA_VIDEO.getKey()) {
            return MediaType.MEDIA_VIDEO;
        }
        return MediaType.MEDIA_UNKNOW;
    }
}
