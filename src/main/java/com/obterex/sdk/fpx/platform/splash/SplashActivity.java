/*
 * Shows a full-screen splash image loaded from the app's assets and closes after two seconds.
 * onCreate requests sensor landscape on every API level except 26, hides the status bar, and fills
 * the window with a single ImageView. It also enables drawing into the notch, then calls
 * showSplash, which chooses an asset name from the orientation and aspect ratio. If no candidate
 * asset loads, the activity finishes at once, and back-key releases are swallowed so the user
 * cannot skip the splash.
 */
package com.obterex.sdk.fpx.platform.splash;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.fpx.platform.splash.screenutil.NotchScreenManager;

public class SplashActivity extends Activity {

    private ImageView mContentView;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API level 26 is left out of the orientation request; every other level gets sensor
        // landscape.
        if (26 != Build.VERSION.SDK_INT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        FunLog.w("splash activity onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above the insets controller hides the status bar, and any Throwable
            // from it is ignored; older levels use the fullscreen window flag instead.
            try {
                getWindow().getInsetsController().hide(WindowInsets.Type.statusBars());
            } catch (Throwable ignored) {
            }
        } else {
            // 隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        mContentView = new ImageView(this);

        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        mContentView.setScaleType(ImageView.ScaleType.FIT_XY);
        setContentView(mContentView);
        // Passing zero for both animations turns off the enter transition, so the splash appears
        // without animation.
        overridePendingTransition(0, 0);

        NotchScreenManager.getInstance().setDisplayInNotch(this);

        // The handler runs the delayed finish on the main thread, and finish uses the same handler
        // to drop any pending callbacks.
        mHandler = new Handler(getMainLooper());

        showSplash(mContentView);
    }

    /**
     * Tries three assets in order: the sized name built by calSuffix, then plain fpx_splash_image,
     * then fpx_splash_image.png. The first one that decodes is shown.
     */
    private void showSplash(ImageView contentView) {
        String fileName = "fpx_splash_image" + calSuffix();
        FunLog.d("splash activity path:" + fileName);
        Drawable drawable = getDrawable(fileName);

        if (drawable == null) {
            drawable = getDrawable("fpx_splash_image");
        }

        if (drawable == null) {
            drawable = getDrawable("fpx_splash_image.png");
        }

        if (drawable == null) {
            finish();
            return;
        }
        contentView.setImageDrawable(drawable);

        // Each call posts its own two-second finish, so after a configuration change the earlier
        // post still fires first.
        mHandler.postDelayed(this::finish, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunLog.w("splash activity onDestroy");
    }

    /**
     * Opens the named asset and decodes it. A missing file makes open throw, which is logged and
     * yields null, and createFromResourceStream also returns null for data it cannot decode.
     */
    private Drawable getDrawable(String name) {
        Drawable ret = null;

        try {
            ret = Drawable.createFromResourceStream(getResources(), null, getAssets().open(name), name);
        } catch (Exception e) {
            FunLog.w("splash warn, not found file:" + name);
        }
        return ret;
    }

    /**
     * Builds a suffix from the orientation and an aspect ratio: height over width in portrait,
     * width over height otherwise. For example, portrait 1080x2400 gives 2400/1080 ≈ 2.22, which
     * yields "_p_2400". Any Throwable, such as one from getDisplay, is swallowed and the suffix
     * built so far is returned, normally an empty string.
     */
    private String calSuffix() {
        String ret = "";
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getDisplay().getRealMetrics(dm);
            int widthPixel = dm.widthPixels;
            int heightPixel = dm.heightPixels;
            FunLog.d("SplashActivity calSuffix widthPixel:" + widthPixel);
            FunLog.d("SplashActivity calSuffix heightPixel:" + heightPixel);
            float asp = 0;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ret += "_p_";
                asp = (float) heightPixel / widthPixel;
            } else {
                ret += "_l_";
                asp = (float) widthPixel / heightPixel;
            }

            // The ranges are half-open and run on from 1.7 without gaps. Landscape 2340x1080 gives
            // ≈ 2.17 and lands on 2340, while ratios below 1.7 fall to the final else and also get
            // 1920.
            if (asp >= 1.7F && asp < 2.0F) {
                ret += "1920";
            }
            else if (asp >= 2.0F && asp < 2.07) {
                ret += "2160";
            }
            else if (asp >= 2.07 && asp < 2.11) {
                ret += "2244";
            }
            else if (asp >= 2.11 && asp < 2.13) {
                ret += "2280";
            }
            else if (asp >= 2.13 && asp < 2.16) {
                ret += "2310";
            }
            else if (asp >= 2.16 && asp < 2.22) {
                ret += "2340";
            }
            else if (asp >= 2.22) {
                ret += "2400";
            } else {
                ret += "1920";
            }


        } catch (Throwable ignored) {

        }
        return ret;
    }

    /**
     * Besides finishing and suppressing the exit animation, it clears all pending handler
     * callbacks so the delayed finish cannot run again afterwards.
     */
    @Override
    public void finish() {
        super.finish();
        FunLog.w("splash end");
        overridePendingTransition(0, 0);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back-key releases are consumed, so the splash cannot be closed before its timer ends.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mContentView != null) {
            showSplash(mContentView);
        }
    }
}
