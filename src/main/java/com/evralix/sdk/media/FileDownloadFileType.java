/*
 * Lists the file kinds a download can ask for; getKey gives the number written as the request's
 * first payload byte.
 */
package com.evralix.sdk.media;

public enum FileDownloadFileType
{
    MEDIA_FILE_LIST(1),
    THUMBNAIL_IMAGE(2),
    PREVIEW_IMAGE(3),
    RAW_IMAGE(4),
    RAW_VIDEO(5),
    RE_DOWNLOAD_FILE(6),
    NONE(7);


    int key;

    FileDownloadFileType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

}
