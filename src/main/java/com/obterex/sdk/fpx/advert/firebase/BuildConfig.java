package com.obterex.sdk.fpx.advert.firebase;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String GCID = "36ca05e9961eb9dad4a1e38c822c3310fe2b5ade";
  public static final String FPX_VERSION = "1.9.0";
  public static final String SDK_VERSION = "2.0.0";
  public static final String BUILD_TIME = "2023.06.20-15:40:42";
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.advert.firebase";
}
