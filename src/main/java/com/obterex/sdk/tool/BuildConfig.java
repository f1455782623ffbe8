package com.obterex.sdk.tool;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.tool";
  public static final String SDK_VERSION = "2.12.2";
  public static final String GCID = "52e5c926266b1182c77e7679f690c8fb5051df01";
  public static final String FPX_VERSION = "1.12.0";
  public static final String BUILD_TIME = "2023.09.14-13:23:37";
  public static final String BUILD_TYPE = "release";
}
