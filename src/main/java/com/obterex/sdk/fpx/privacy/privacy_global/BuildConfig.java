package com.obterex.sdk.fpx.privacy.privacy_global;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.fpx.privacy.privacy_global";
    public static final String BUILD_TYPE = "release";
    public static final String FPX_VERSION = "1.12.0";
    public static final String SDK_VERSION = "2.12.0";
    public static final String GCID = "2bbbcf8b1222b24a176029aa079ec91d0e5ba5a8";
    public static final String BUILD_TIME = "2023.08.24-20:34:52";
}
