/*
 * Two media categories, picture and video, with no attached keys.
 */
package com.evralix.multimedia;

public enum MultimediaType {
    PICTURE, VIDEO
}
