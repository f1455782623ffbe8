package com.obterex.sdk.fpx.framework.tools;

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
    public static final String SDK_VERSION = "2.15.4";
    /**
     * Build time
     */
    public static final String BUILD_TIME = "2023.12.06-17:57:27";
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
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.tools";
    /**
     * Git commit hash
     */
    public static final String GCID = "4eb96120a8b7c0055f03ee039054a1a4d75170fd";
}
