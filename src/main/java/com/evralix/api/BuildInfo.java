package com.evralix.api;

/**
 * Build-time constants. This build has debugging disabled and type "release".
 */
public final class BuildInfo {
    /**
     * Debug mode flag
     */
    public static final boolean DEBUG_ENABLED = false;
    /**
     * Package name: "com.evralix.api"
     */
    public static final java.lang.String PACKAGE_NAME = "com.evralix.api";
    /**
     * Build Type: "release"
     */
    public static final java.lang.String BUILD_TYPE = "release";

}
