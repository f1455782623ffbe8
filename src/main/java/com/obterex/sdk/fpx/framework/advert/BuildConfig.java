package com.obterex.sdk.fpx.framework.advert;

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
    public static final String BUILD_TIME = "2023.06.20-11:45:21";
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
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.framework.advert";
    /**
     * Git commit hash
     */
    public static final String GCID = "d750ba50659186f1308acaee2c08e23a9dbf636b";
}
