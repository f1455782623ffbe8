package com.obterex.sdk.fpx.crash.firebase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  /**
   * FPX版本
   */
  public static final String FPX_VERSION = "1.9.0";

  /**
   * GCID版本
   */
  public static final String GCID = "36ca05e9961eb9dad4a1e38c822c3310fe2b5ade";

  /**
   * 编译时间
   */
  public static final String BUILD_TIME = "2023.06.20-15:24:37";

  /**
   * 编译类型
   */
  public static final String BUILD_TYPE = "release";

  /**
   * SDK版本
   */
  public static final String SDK_VERSION = "2.0.0";

  /**
   * LIB包名
   */
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.crash.firebase";

  /**
   * 是否是DEBUG
   */
  public static final boolean DEBUG = Boolean.parseBoolean("false");
}
