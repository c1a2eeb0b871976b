/*
 * Video replay states: playing, paused, stopped, or UNKNOWN.
 */
package com.evralix.media;

/**
 * 描述：视频回放时的状态
 */
public enum VideoBackPlayState {
    VIDEO_PLAYING,
    VIDEO_PAUSE,
    VIDEO_STOP,
    UNKNOWN;
}
