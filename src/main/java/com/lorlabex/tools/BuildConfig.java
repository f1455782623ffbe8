package com.lorlabex.tools;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.tools";
  public static final String BUILD_TYPE = "release";
  public static final String MODULE_VERSION = "1.0.4";
  public static final String VERSION_NAME = "58a9182d3";
  public static final String BUILD_TIME = "2022.07.25-15:29:10";

  // Fields from default config.
  public static final int VERSION_CODE = -1;
}
