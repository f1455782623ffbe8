package com.obterex.sdk.h5;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.h5";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023.08.17-20:36:28";
  public static final String FPX_VERSION = "master";
  public static final String SDK_VERSION = "2.12.0";
  public static final String GCID = "f947b7ef841949ec8091a9b5e7c83972fd9bca3e";
}
