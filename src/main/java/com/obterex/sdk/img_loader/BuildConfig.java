package com.obterex.sdk.img_loader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.img_loader";
    public static final String BUILD_TYPE = "release";

    public static final String GCID = "705b2bedabea2dc0f83dbff2ce15657fd5c69495";
    public static final String FPX_VERSION = "1.9.0";
    public static final String SDK_VERSION = "2.9.1";
    public static final String BUILD_TIME = "2023.06.20-12:10:26";

    // Fields from build type: release
    public static final String VERSION_NAME = "";
    public static final int VERSION_CODE = 20901;
}
