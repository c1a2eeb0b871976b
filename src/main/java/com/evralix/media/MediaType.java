/*
 * Media kinds, each tied to a fixed integer key that getKey returns.
 */
package com.evralix.media;

public enum MediaType {
    MEDIA_PHOTO(1), MEDIA_VIDEO(2), MEDIA_UNKNOW(100);
    int key;

    MediaType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
