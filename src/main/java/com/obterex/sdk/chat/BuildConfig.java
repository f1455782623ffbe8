package com.obterex.sdk.chat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.chat";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_HASH = "dev/2.5.0:3db2105c4b13b8dcc3d02bc6c24059fb61472a5d";
  public static final String BUILD_TIME = "2023.10.18-14:10:08";
  public static final String MODULE_VERSION = "1.1.26";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
