package com.evralix.gdusocket;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evralix.gdusocket";
  public static final String BUILD_TYPE = "release";
}
