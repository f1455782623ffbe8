/*
 * Shows a toast built from one white, centred TextView with an optional background drawable. The
 * toast is placed by a gravity and lifted by a seventh of the screen height. Every public show
 * overload returns early on null or empty text, and the shorter overloads fill in top, full-width
 * gravity before delegating. The five- and six-argument overloads switch to the application
 * context. They run makeToast directly on the main thread, or post it through ThreadUtil.runOnUI
 * from any other thread.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;

@Deprecated
public class IToast {

    public static void show(Context context, CharSequence msg) {
        if (TextUtils.isEmpty(msg))
            return;

        // Passes 0 as the duration, which equals Toast.LENGTH_SHORT, and 0 as the drawable, so no
        // background is set.
        show(context, msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
    }

    public static void show(Context context, CharSequence msg, int drawableResId) {
        if (TextUtils.isEmpty(msg))
            return;

        show(context, msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, Toast.LENGTH_SHORT, drawableResId);
    }

    public static void show(Context context, CharSequence msg, int duration, int drawableResId) {
        if (TextUtils.isEmpty(msg))
            return;

        show(context, msg, Gravity.TOP | Gravity.FILL_HORIZONTAL, duration, drawableResId);
    }

    public static void show(final Context context, final CharSequence msg, final int gravity, final int duration, final int drawableResId) {
        if (TextUtils.isEmpty(msg))
            return;

        // The toast is built from the application context rather than the one passed in. That
        // argument must still be non-null.
        final Context appContext = context.getApplicationContext();
        // Comparing loopers tells whether the caller is already on the main thread; if so, the
        // toast is shown synchronously instead of being posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, duration, drawableResId);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, duration, drawableResId);
                }
            });
        }
    }

    public static void show(final Context context,
                            final CharSequence msg,
                            final int gravity,
                            final int duration,
                            final int drawableResId,
                            final int textSize) {
        if (TextUtils.isEmpty(msg))
            return;

        // Same threading rule as the five-argument overload, with textSize passed through instead
        // of the default.
        final Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(appContext, msg, gravity, duration, drawableResId, textSize);
        } else {
            ThreadUtil.runOnUI(new Runnable() {
                @Override
                public void run() {
                    makeToast(appContext, msg, gravity, duration, drawableResId, textSize);
                }
            });
        }
    }

    private static void makeToast(Context context, CharSequence text, int gravity, int duration, int drawableResId) {
        // The default text size is 14, which TextView.setTextSize(float) reads as scaled pixels.
        makeToast(context, text, gravity, duration, drawableResId, 14);
    }

    private static void makeToast(Context context, CharSequence text, int gravity, int duration, int drawableResId, int textSize) {
        final Toast toast = new Toast(context);
        final TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(textSize);
        // Applies 7dp of padding on every side, converted to pixels for this device.
        int padding = UIUtil.dp2px(context, 7.0F);
        tv.setPadding(padding, padding, padding, padding);
        // Only positive resource ids are applied, so 0 leaves the TextView without a background.
        if (drawableResId > 0) {
            tv.setBackgroundResource(drawableResId);
        }
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toast.setView(tv);
        // Integer division sets the vertical offset. For example, a height of 1920 gives an offset
        // of 274 from the gravity edge.
        toast.setGravity(gravity, 0, UIUtil.scHeight() / 7);
        toast.setDuration(duration);
        // The text is set last, after the view is attached and the position and duration are
        // configured, just before show.
        tv.setText(text);
        toast.show();
    }
}
