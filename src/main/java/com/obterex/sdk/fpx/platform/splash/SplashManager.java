/*
 * Decides whether a splash should be shown and, if so, starts SplashActivity in a new task. A
 * splash counts as present when fpx_splash_image or fpx_splash_image.png opens from assets and the
 * enable flag is set.
 */
package com.obterex.sdk.fpx.platform.splash;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.log.FunLog;

import java.io.IOException;

public class SplashManager {

    /**
     * Defaults to true, so the splash shows whenever a matching asset exists unless
     * setEnable(false) is called.
     */
    private boolean enable = true;

    private SplashManager() {

    }

    private static class InstanceImpl {
        private static final SplashManager mInstance = new SplashManager();
    }

    public static SplashManager getInstance() {
        return SplashManager.InstanceImpl.mInstance;
    }

    /**
     * isSplash is tried first, and isSplashPNG is checked only when isSplash returns false.
     */
    private boolean isHasSplash(Context context) {
        return isSplash(context) || isSplashPNG(context);
    }

    /**
     * Only an IOException while opening the asset counts as absent. Once the file opens, the
     * result is the enable flag, whether or not it decodes.
     */
    private boolean isSplashPNG(Context context) {
        try {
            Drawable.createFromResourceStream(context.getResources(), null, context.getAssets()
                    .open("fpx_splash_image.png"), "fpx_splash_image.png");
        } catch (IOException e) {
            return false;
        }
        return enable;
    }

    private boolean isSplash(Context context) {
        try {
            Drawable.createFromResourceStream(context.getResources(), null, context.getAssets()
                    .open("fpx_splash_image"), "fpx_splash_image");
        } catch (IOException e) {
            return false;
        }
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting the activity from a context that is not an Activity.
     * This check looks only at the two plain asset names, not the sized names SplashActivity tries
     * first.
     */
    public void showSplash(Context context) {
        FunLog.w("splash activity showSplash");

        if (isHasSplash(context)) {
            Intent intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
