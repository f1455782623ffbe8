package com.obterex.sdk.fpx.framework.core;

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
    public static final String SDK_VERSION = "2.15.0";
    /**
     * Build time
     */
    public static final String BUILD_TIME = "2023.11.14-13:19:25";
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
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.core";
    /**
     * Git commit hash
     */
    public static final String GCID = "13031fcef64bf90ae1f8b2da3465e47e201f51cf";
}
