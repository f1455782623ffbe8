/*
 * Shows short messages as custom views over the current SDK activity. Each static show method
 * posts to the UI thread, builds a new full-size, centred FPToast, fills it through makeToast or
 * makeTopToast, and shows it for a fixed time: 2000 ms for the icon-and-text pill and 5000 ms for
 * the top banner. All sizes go through the inherited mSizeAdapter, so the numbers in this class
 * are design units, not pixels.
 */
package com.obterex.sdk.account.utils;

import static com.obterex.sdk.account.view.Constant.color.COLOR_TITLE;
import static com.obterex.sdk.account.view.Constant.color.COLOR_WHITE;
import static com.obterex.sdk.account.view.Constant.image.IMG_TOAST_ERROR_ICON;
import static com.obterex.sdk.account.view.Constant.image.IMG_TOAST_ICON;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.toast.FunToastView;
import com.obterex.sdk.img_loader.ImgLoader;

public final class FPToast extends FunToastView {

    public static void show(String text) {
        // The single-argument form always uses the success icon; callers need show(text, false) to
        // get the error icon.
        ThreadUtil.runOnUI(() -> {
            // FunSdk.getActivity() is evaluated when the runnable executes on the UI thread, not
            // when show is called, so the toast attaches to whatever activity is current at that
            // point.
            new FPToast(FunSdk.getActivity())
                    .makeToast(text, true)
                    .show(2000);
        });
    }

    public static void show(String text, boolean isSuccess) {
        ThreadUtil.runOnUI(() -> {
            new FPToast(FunSdk.getActivity())
                    .makeToast(text, isSuccess)
                    .show(2000);
        });
    }

    public static void showTop(CharSequence text) {
        ThreadUtil.runOnUI(() -> {
                    new FPToast(FunSdk.getActivity())
                            .makeTopToast(text)
                            .show(5000);
                }
        );
    }

    private FPToast(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Filling the parent lets the centre gravity place the content in the middle of the area
        // the toast covers.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds a white rounded pill with a thin black outline, holding a 47-unit status icon
     * followed by the text, and returns this so that show can be chained onto it.
     */
    private FunToastView makeToast(String text, boolean isSuccess) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER);
        addView(linearLayout);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(mSizeAdapter.realSize(30f));
        drawable.setColor(Color.parseColor(COLOR_WHITE));
        drawable.setStroke(mSizeAdapter.realSize(2f), Color.BLACK);
        linearLayout.setBackground(drawable);
        // Horizontal padding of 190 units against 36 vertical makes the pill much wider than the
        // text it holds.
        linearLayout.setPadding(mSizeAdapter.realSize(190f), mSizeAdapter.realSize(36f), mSizeAdapter.realSize(190f), mSizeAdapter.realSize(36f));

        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(mSizeAdapter.realSize(47f), mSizeAdapter.realSize(47f));
        imageParams.setMarginEnd(mSizeAdapter.realSize(17f));
        if (isSuccess) {
            ImgLoader.load(IMG_TOAST_ICON).into(imageView);
        } else {
            ImgLoader.load(IMG_TOAST_ERROR_ICON).into(imageView);
        }
        linearLayout.addView(imageView, imageParams);

        TextView textView = createTextView();
        textView.setTextColor(Color.parseColor(COLOR_TITLE));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(textView, textParams);
        // The text colour set just above replaces the white default from createTextView.
        textView.setText(text);
        // This dip size replaces the pixel size from createTextView, so the pill text is 15dp
        // whatever the adapter scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        return this;
    }

    /**
     * Banner variant: a single text block on a translucent black background, with alpha 178 of 255
     * (about 70%), aligned to the top by the child layout gravity.
     */
    private FunToastView makeTopToast(CharSequence text) {
        TextView textView = createTextView();
        textView.setBackgroundColor(Color.argb(178, 0, 0, 0));
        int padding = mSizeAdapter.realSize(20f);
        int topPadding = mSizeAdapter.realSize(120f);
        textView.setPadding(padding, topPadding, padding, topPadding);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.TOP;
        addView(textView, param);
        textView.setText(text);
        // The one-argument setTextSize treats its value as sp, so the adapted number here is read
        // as sp rather than px as in createTextView.
        textView.setTextSize(mSizeAdapter.realSize(30f));
        return this;
    }

    private TextView createTextView() {
        TextView textView = new TextView(getContext());
        // Width is capped at three quarters of scWidth() using integer maths; for example, 1080
        // gives 810, so longer text wraps.
        textView.setMaxWidth(mSizeAdapter.scWidth() * 3 / 4);
        textView.setIncludeFontPadding(false);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(30f));
        return textView;
    }
}
