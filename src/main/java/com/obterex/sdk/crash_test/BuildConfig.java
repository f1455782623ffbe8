package com.obterex.sdk.crash_test;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.crash_test";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 20001;
  public static final String SDK_VERSION = "2.0.1";
  public static final String FPX_VERSION = "1.9.0";
  public static final String BUILD_TIME = "2023.06.20-15:25:34";
  public static final String GCID = "f79307357488cd47c3b73f1262fab509c9e10e56";
}
