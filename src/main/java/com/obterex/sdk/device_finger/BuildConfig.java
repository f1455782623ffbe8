package com.obterex.sdk.device_finger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.device_finger";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.14.3";
  public static final String FPX_VERSION = "1.15.0";
  public static final String BUILD_TIME = "2023.12.11-20:54:01";
  public static final String GCID = "704b35565052816236d0ae265149e5af4aa79384";
}
