package com.obterex.sdk.fpx.platform.obterex_global;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.platform.obterex_global";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION = "2.15.0";
  public static final String GCID = "f08e5cc0913988b30571ff4fcbd5e7835ecc71cb";
  public static final String BUILD_TIME = "2023.11.09-12:24:19";
  public static final String FPX_VERSION = "1.15.0";
}
