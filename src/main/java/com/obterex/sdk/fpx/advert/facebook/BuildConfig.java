package com.obterex.sdk.fpx.advert.facebook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String GCID = "1ed375e70ff1da3e2d361079ddddb09707955cf1";
  public static final String FPX_VERSION = "1.13.0";
  public static final String SDK_VERSION = "2.13.1";
  public static final String BUILD_TIME = "2023.09.21-15:40:00";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.advert.facebook";
}
