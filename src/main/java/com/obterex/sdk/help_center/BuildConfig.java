package com.obterex.sdk.help_center;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.help_center";
    public static final String BUILD_TYPE = "release";

    public static final String GCID = "dc0e31d68406a5f8652d01df2e68fd44b0bedc39";
    public static final String FPX_VERSION = "1.15.0";
    public static final String SDK_VERSION = "2.15.0";
    public static final String BUILD_TIME = "2023.11.09-12:21:20";
}
