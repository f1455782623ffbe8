package com.obterex.sdk.log_agent;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.log_agent";
  public static final String BUILD_TIME = "2023.09.14-17:07:50";
  public static final String FPX_VERSION = "1.13.0";
  public static final String SDK_VERSION = "2.13.0";
  public static final String GCID = "2510f457656ca1190296196180c4e4fb2ed3c4f6";
}
