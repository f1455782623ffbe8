package com.obterex.sdk.risk;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.risk";
  public static final String SDK_VERSION = "2.0.0";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = 20000;
  public static final String GCID = "8d9dcf74526a32c11dab99fd624bfb91adb7eea4";
  public static final String FPX_VERSION = "1.7.0";
  public static final String BUILD_TIME = "2023.05.09-11:09:09";
  public static final String BUILD_TYPE = "release";
}
