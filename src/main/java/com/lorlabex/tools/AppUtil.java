/*
 * Gives the tools two ways to end the app, either at once or on the main thread after a delay,
 * both through KGTools.exitApp.
 */
package com.lorlabex.tools;

/**
 * Ends the app: KGTools.exitApp (finishes the current activity, then ends the process).
 */
public final class AppUtil {

    public static void exitApp() {
        KGTools.exitApp();
    }

    /**
     * Ends the app on the main thread once the delay has passed.
     */
    public static void exitApp(long delayMillis) {
        com.milavia.sdk.base.utils.thread.ThreadUtil.runOnUI(KGTools::exitApp, delayMillis);
    }
}
