package com.obterex.sdk.db;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.db";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 20001;
  public static final String SDK_VERSION = "2.0.1";
  public static final String FPX_VERSION = "1.8.0";
  public static final String BUILD_TIME = "2023.05.23-11:42:54";
  public static final String GCID = "98a5cd18431e2877544ee1c06fb38e512587db71";
}
