package com.obterex.sdk.platforms.obterex_account_cn;

public final class BuildConfig {
    @SuppressWarnings("unused")
    public static final String GCID = "dc0e31d68406a5f8652d01df2e68fd44b0bedc39";

    @SuppressWarnings("unused")
    public static final String FPX_VERSION = "1.15.0";

    @SuppressWarnings("unused")
    public static final String SDK_VERSION = "2.15.0";

    @SuppressWarnings("unused")
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.platforms.obterex_account_cn";

    @SuppressWarnings("unused")
    public static final boolean DEBUG = false;

    @SuppressWarnings("unused")
    public static final String BUILD_TYPE = "release";

    @SuppressWarnings("unused")
    public static final String BUILD_TIME = "2023.11.09-12:22:11";


}
