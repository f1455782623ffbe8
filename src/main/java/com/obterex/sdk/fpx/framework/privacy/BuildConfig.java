package com.obterex.sdk.fpx.framework.privacy;

/**
 * Automatically generated build config file.
 */
public final class BuildConfig {
    /**
     * FPX Platform SDK Build version
     */
    public static final String FPX_VERSION = "1.7.0";
    /**
     * FPX Platform SDK version
     */
    public static final String SDK_VERSION = "2.0.0";
    /**
     * Build time
     */
    public static final String BUILD_TIME = "2023.05.09-11:21:18";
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
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.privacy";
    /**
     * Git commit hash
     */
    public static final String GCID = "8d6b636500a1330a76b679c133a3c842f25ba949";
}
