package com.evralix.remotecontrol;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.evralix.remotecontrol";
    public final static String BUILD_TYPE = "release";
}
