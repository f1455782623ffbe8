// Stand-in for the AppsFlyer SDK, for the example and the tests; not the real SDK. Only the member the push
// module calls: it keeps the uninstall-tracking token it is given and prints it; nothing is sent.
package com.appsflyer;

import android.content.Context;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String uninstallToken;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
        System.out.println("[AppsFlyer] uninstall token " + token);
    }
}
