package com.milavia.sdk.fun_base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String GCID = "c0d909f03d07556e3a0b9d25284c774cbaad73c7";
    public static final String BUILD_TIME = "2024.01.05-15:52:05";
    public static final String FPX_VERSION = "1.15.0";
    public static final String SDK_VERSION = "2.15.4";
    public static final String LIBRARY_PACKAGE_NAME = "com.milavia.sdk.fun_base";
}
