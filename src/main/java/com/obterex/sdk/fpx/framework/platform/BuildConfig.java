package com.obterex.sdk.fpx.framework.platform;

/**
 * Automatically generated build config file.
 */
public final class BuildConfig {
    /**
     * FPX Platform SDK Build version
     */
    public static final String FPX_VERSION = "1.15.0";
    /**
     * FPX Platform SDK version
     */
    public static final String SDK_VERSION = "2.15.2";
    /**
     * Build time
     */
    public static final String BUILD_TIME = "2024.01.05-15:51:31";
    /**
     * Build type(debug or release)
     */
    public static final String BUILD_TYPE = "release";
    /**
     * Debug of the library module
     */
    public static final boolean DEBUG = false;
    /**
     * The package name of this library.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.platform";
    /**
     * Git commit hash
     */
    public static final String GCID = "fd1bb158ec0a4c090d424a3ac1fd2d171b917b3c";
}
