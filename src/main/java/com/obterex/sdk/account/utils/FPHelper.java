/*
 * Opens agreement pages in whatever app handles the URL. The two agreement methods read a URL from
 * the ConfigManager singleton's config, log and stop on a null context or empty URL, and otherwise
 * pass the URL to openBrowser, which fires an ACTION_VIEW intent. getService_name separately
 * builds a prefixed name from the last path segment of a string.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.impl.ConfigManager;

/**
 * @Describe Account UIHelper
 */
public class FPHelper {

    public static void openPrivacyAgreement(Context context) {
        // The config is read before the context check, so getConfig() is reached even when the
        // context is null.
        String url = ConfigManager.getInstance().getConfig().privacyAgreement;
        if (context == null) {
            FunLog.d("openPrivacyAgreement fail:context == null");
            return;
        }
        if (url == null || url.isEmpty()) {
            FunLog.d("openPrivacyAgreement fail:url == null || url is empty");
            return;
        }
        openBrowser(context, url);
    }

    public static void openUserAgreement(Context context) {
        String url = ConfigManager.getInstance().getConfig().userAgreement;
        if (context == null) {
            FunLog.d("openUserAgreement fail:context == null");
            return;
        }
        if (url == null || url.isEmpty()) {
            FunLog.d("openUserAgreement fail:url == null || url is empty");
            return;
        }
        openBrowser(context, url);
    }

    public static void openBrowser(Context context, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent httpIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Any failure here, such as no app that can handle the URI, is caught and only
            // printed, so callers get no result or signal.
            context.startActivity(httpIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getService_name(String domain){
        String str = "";
        if (!TextUtils.isEmpty(domain)){
            // Example: "api/v1/login" splits into api, v1 and login, giving "fpa-login". Trailing
            // empty parts are dropped, so "a/b/" gives "fpa-b", while "/" splits to an empty array
            // and the method returns "".
            String[] sl = domain.split("/");
            if (sl.length > 0){
                str = "fpa-" + sl[sl.length -1];
            }
        }
        return str;
    }
}
