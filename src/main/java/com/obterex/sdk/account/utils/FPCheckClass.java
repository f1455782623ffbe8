/*
 * Detects at runtime whether optional third-party login libraries are bundled, by trying to load
 * one known class for each library; every specific check delegates to isClassExist, which turns a
 * load failure into false.
 */
package com.obterex.sdk.account.utils;

public class FPCheckClass {

    public static boolean isQQExist() {
        return isClassExist("com.tencent.tauth.Tencent");
    }

    public static boolean isWeChatExist() {
        return isClassExist("com.tencent.mm.opensdk.openapi.IWXAPI");
    }

    public static boolean isHuaweiExist() {
        return isClassExist("com.huawei.hms.support.account.AccountAuthManager");
    }

    public static boolean isRichAuthExist() {
        return isClassExist("com.obterex.sdk.account.social.impl.RichAuthHelper");
    }

    public static boolean isClassExist(String className) {
        try {
            // Class.forName also runs the class's static initializers, and only
            // ClassNotFoundException maps to false; linkage or initializer errors still propagate
            // to the caller.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
