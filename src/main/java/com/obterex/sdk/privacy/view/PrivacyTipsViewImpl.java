/*
 * Builds the privacy consent dialog as a centred white card over a 30% black scrim, sized in
 * design units for portrait or landscape. initView lays out a title band, a scrolling body of
 * consent text with two tappable links, three consent checkboxes that are visible only under a
 * Korean default locale, and a two-button bar. The body text comes from one of two string
 * resources, chosen by a stored flag, and is cut at '#' (or '##' for Korean) into five segments.
 * Either agreement path clears that flag, reports true to mSelectedCallback and closes the view;
 * the follow-up dialog's second callback reports false.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.privacy.FPPrivacy;

import java.util.Locale;

final class PrivacyTipsViewImpl extends PrivacyTipsView {

    /**
     * Preference flag read with a default of true, so the first-time text is shown until an
     * agreement path stores false; after that the update text is used.
     */
    private static final String Key_Sp_Is_Privacy_First = "Key_Sp_Is_Privacy_First";
    /**
     * Set once in initView from the default locale's language; it decides checkbox visibility and
     * the body separator.
     */
    private boolean isKo = false;
    /**
     * Only the orientation of this configuration is read.
     */
    private Configuration configuration;

    protected PrivacyTipsViewImpl(Context context) {
        super(context);
        configuration = FunSdk.getActivity().getResources().getConfiguration();
    }

    /**
     * Picks the design reference size: 750 by 1334 in portrait, swapped to 1334 by 750 otherwise,
     * so the realSize values below match the orientation. The null check loads the configuration
     * itself when this runs before the constructor has assigned the field.
     */
    @Override
    protected void setSizeAdapter() {
        if (configuration == null) {
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setAxureSize(750, 1334);
        } else {
            setAxureSize(1334, 750);
        }
    }

    /**
     * Alpha is 255 * 30 / 100 in integer arithmetic, 7650 / 100 = 76, giving a black scrim at
     * about 30% opacity behind the card.
     */
    @Override
    protected void setRootBackground(View rootView) {
        rootView.setBackgroundColor(Color.argb(255 * 30 / 100, 0, 0, 0));
    }

    @Override
    protected void initView(Context context) {

        // Only the language code is compared, so any Korean region variant sets isKo.
        if ("ko".equals(Locale.getDefault().getLanguage())) {
            isKo = true;
        }

        //Dialog大小
        int dialogWidth;
        // Card size in design units: 640 square in portrait, 920 by 600 in landscape.
        // configuration is read here with no null check, so it must already be set.
        int dialogHeight;
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = realSize(640);
            dialogHeight = realSize(640);
        } else {
            dialogWidth = realSize(920);
            dialogHeight = realSize(600);
        }

        //Dialog
        GradientDrawable defaultBgDrawable = new GradientDrawable();
        // White rectangle with a 2 dp corner radius for the card; the other top-level children are
        // aligned to this view through its generated id.
        defaultBgDrawable.setShape(GradientDrawable.RECTANGLE);
        defaultBgDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        defaultBgDrawable.setColor(Color.parseColor("#FFFFFF"));

        View dialogView = new View(context);
        dialogView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialogView.setBackground(defaultBgDrawable);
        addView(dialogView, layoutParams);

        //Title
        TextView title = new TextView(context);
        title.setId(FunResUtil.generateViewId());
        title.setIncludeFontPadding(false);
        title.setTextColor(Color.parseColor("#111111"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(dialogWidth - 100, realSize(80));
        titleLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, dialogView.getId());
        addView(title, titleLayoutParams);
        // autoFitText gets the same width and height as the title's layout params, so the text is
        // fitted to the 80-unit band at the card's top.
        FunTvUtil.autoFitText(title, FunResUtil.getString("fp_privacy_policy__user_agreement_and_privacy_policy_tips"), dialogWidth - 100, realSize(80));

        //Top分割线
        View divideLine = new View(context);
        divideLine.setId(FunResUtil.generateViewId());
        divideLine.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams divideLineLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, realSize(1f));
        divideLineLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divideLineLayoutParams.addRule(RelativeLayout.ALIGN_TOP, dialogView.getId());
        // A top margin of 80 puts this line directly under the title band.
        divideLineLayoutParams.topMargin = realSize(80);
        addView(divideLine, divideLineLayoutParams);

        //Bottom分割线
        View divideLineBottom = new View(context);
        divideLineBottom.setId(FunResUtil.generateViewId());
        divideLineBottom.setBackgroundColor(Color.rgb(225, 225, 225));
        RelativeLayout.LayoutParams divideLineBottomLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, realSize(1f));
        divideLineBottomLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divideLineBottomLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, dialogView.getId());
        // Sits 109 units above the card's bottom edge, the top of the button bar, whose buttons
        // are also 109 high.
        divideLineBottomLayoutParams.bottomMargin = realSize(109);
        addView(divideLineBottom, divideLineBottomLayoutParams);

        //不同意
        TextView disAgree = new TextView(context);
        disAgree.setId(FunResUtil.generateViewId());
        disAgree.setIncludeFontPadding(false);
        disAgree.setTextColor(Color.parseColor("#666666"));
        disAgree.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        disAgree.setGravity(Gravity.CENTER);
        // Each button takes half of the card width minus one unit left for the middle divider; a
        // 640-wide card with realSize(1) = 1 gives (640 - 1) / 2 = 319, integer division dropping
        // the remainder.
        RelativeLayout.LayoutParams disAgreeParams = new RelativeLayout.LayoutParams(((dialogWidth - realSize(1)) / 2), realSize(109));
        disAgreeParams.addRule(RelativeLayout.ALIGN_LEFT, dialogView.getId());
        disAgreeParams.addRule(RelativeLayout.ALIGN_BOTTOM, dialogView.getId());
        addView(disAgree, disAgreeParams);
        disAgree.setText(FunResUtil.getString("fp_privacy_policy__disagree"));

        //同意
        TextView agreeAll = new TextView(context);
        agreeAll.setId(FunResUtil.generateViewId());
        agreeAll.setIncludeFontPadding(false);
        agreeAll.setTextColor(Color.parseColor("#FF5A00"));
        agreeAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(34));
        agreeAll.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams agreeAllParams = new RelativeLayout.LayoutParams(((dialogWidth - realSize(1)) / 2), realSize(109));
        agreeAllParams.addRule(RelativeLayout.ALIGN_RIGHT, dialogView.getId());
        agreeAllParams.addRule(RelativeLayout.ALIGN_BOTTOM, dialogView.getId());
        addView(agreeAll, agreeAllParams);
        agreeAll.setText(FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));

        //按钮分割线
        View divideLineMiddle = new View(context);
        divideLineMiddle.setId(FunResUtil.generateViewId());
        divideLineMiddle.setBackgroundColor(Color.rgb(225, 225, 225));
        // A 1-wide, 50-high divider; the 29.5 bottom margin centres it in the 109-high button bar,
        // since (109 - 50) / 2 = 29.5.
        RelativeLayout.LayoutParams divideLineMiddleParams = new RelativeLayout.LayoutParams(realSize(1f), realSize(50));
        divideLineMiddleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divideLineMiddleParams.addRule(RelativeLayout.ALIGN_BOTTOM, dialogView.getId());
        divideLineMiddleParams.bottomMargin = realSize(29.5f);
        addView(divideLineMiddle, divideLineMiddleParams);

        //ScrollerView
        ScrollView scrollView = new ScrollView(context);
        scrollView.setId(FunResUtil.generateViewId());
        // Fixed 355-unit height directly under the top divider; body text longer than that scrolls
        // inside it.
        RelativeLayout.LayoutParams scrollLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, realSize(355));
        scrollLayoutParams.addRule(RelativeLayout.BELOW, divideLine.getId());
        scrollLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, dialogView.getId());
        addView(scrollView, scrollLayoutParams);

        //LinearLayout
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setId(FunResUtil.generateViewId());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The vertical LinearLayout is the ScrollView's single child and stacks the body text
        // above the checkboxes.
        scrollView.addView(linearLayout, linearLayoutParams);

        //提示语
        TextView privacy = new TextView(context);
        privacy.setId(FunResUtil.generateViewId());
        privacy.setIncludeFontPadding(false);
        privacy.setTextColor(Color.rgb(102, 102, 102));
        privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        privacy.setLineSpacing(realSize(10), 1);
        privacy.setLinkTextColor(Color.rgb(102, 142, 206));
        privacy.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what lets the ClickableSpans below receive taps; the transparent
        // highlight colour removes the tint drawn over a pressed link.
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        // Padding of 50 on left, top and right but 0 at the bottom, so the checkboxes' 8-unit top
        // margin sets the gap below the text.
        privacy.setPadding(realSize(50), realSize(50), realSize(50), 0);
        linearLayout.addView(privacy, new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

        //韩国CheckBox
        LinearLayout.LayoutParams checkBoxLayoutParams = new LinearLayout.LayoutParams(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxLayoutParams.leftMargin = realSize(50);
        checkBoxLayoutParams.topMargin = realSize(8);

        FPCheckBox kor1 = createCheckBox(FunResUtil.getString("fp_privacy_policy__ko_check1"));
        FPCheckBox kor2 = createCheckBox(FunResUtil.getString("fp_privacy_policy__ko_check2"));
        FPCheckBox kor3 = createCheckBox(FunResUtil.getString("fp_privacy_policy__ko_check3"));
        linearLayout.addView(kor1, checkBoxLayoutParams);
        linearLayout.addView(kor2, checkBoxLayoutParams);
        linearLayout.addView(kor3, checkBoxLayoutParams);
        // The checkboxes are always created and added; outside Korean they are GONE and take no
        // space in the column, though agreeAll still checks them.
        if (!isKo) {
            kor1.setVisibility(View.GONE);
            kor2.setVisibility(View.GONE);
            kor3.setVisibility(View.GONE);
        }

        String tipsContent;
        if (FunSPref.getBool(getContext(), Key_Sp_Is_Privacy_First, true)) {
            tipsContent = FunResUtil.getString("fp_privacy_policy__tips_content");
        } else {
            tipsContent = FunResUtil.getString("fp_privacy_policy__tips_content_update");
        }

        // The text must yield five segments: plain, privacy-policy link, plain, user-agreement
        // link, plain. With '#', "A#B#C#D#E" gives five parts; the Korean text is cut at '##'
        // instead, and segments past the fifth are ignored.
        String[] split = tipsContent.split("#");
        if (isKo){
            split = tipsContent.split("##");
        }
        // If fewer than five segments come out, an index access throws, the exception is caught
        // and printed, and the body TextView gets no text because setText is reached only at the
        // end.
        try {
            SpannableStringBuilder spannable = new SpannableStringBuilder();
            spannable.append(split[0]);
            // Each span covers exactly the range just appended: its start is taken before the
            // append and its end after, and EXCLUSIVE_EXCLUSIVE keeps later appends from widening
            // it. A 12-character first segment spans 0 to 12, and the first link starts at 12.
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int clickableStart = spannable.length();
            spannable.append(split[1]);
            // Tapping this range opens the privacy policy through FPPrivacy.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    FPPrivacy.openPrivacyPolicy();
                }

                // Paints the TextView's link colour without calling super, so the link is drawn
                // without the underline ClickableSpan adds by default.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            }, clickableStart, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int middleStart = spannable.length();
            spannable.append(split[2]);
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), middleStart, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int middleClickableStart = spannable.length();
            spannable.append(split[3]);
            // Same as the first link, but this range opens the user agreement.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    FPPrivacy.openUserAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            }, middleClickableStart, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            int lastStart = spannable.length();
            spannable.append(split[4]);
            spannable.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), lastStart, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacy.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides this view and shows a second dialog instead of closing at once; this view is
        // closed only from one of that dialog's two callbacks.
        disAgree.setOnClickListener(view -> {
            hideInvisible();
            // First callback matches the agree path: it stores that the first prompt has been
            // answered, reports true and closes.
            FPDialogView.show((view1, value) -> {
                FunSPref.putBool(getContext(), Key_Sp_Is_Privacy_First, false);
                mSelectedCallback.onSelected(true);
                closeCurrentView();
            }, (view12, value) -> {
                // Second callback reports false and closes without touching the stored flag, so
                // the first-time text is shown again next time.
                mSelectedCallback.onSelected(false);
                closeCurrentView();
            });
        });

        // Stores the flag and reports true before any UI change, then ticks all three checkboxes.
        agreeAll.setOnClickListener(view -> {
            FunSPref.putBool(getContext(), Key_Sp_Is_Privacy_First, false);
            mSelectedCallback.onSelected(true);
            kor1.setChecked(true);
            kor2.setChecked(true);
            kor3.setChecked(true);
            // Closing is posted with a 100 ms delay, which leaves the checked boxes on screen for
            // that moment.
            ThreadUtil.runOnUI(this::closeCurrentView, 100L);
        });
    }

    /**
     * Builds an FPCheckBox sized with this view's adapter, with grey text at the same 32-unit size
     * as the body text.
     */
    private FPCheckBox createCheckBox(String text) {
        FPCheckBox checkBox = new FPCheckBox(false, getContext(), getSizeAdapter());
        checkBox.setText(text);
        checkBox.setTextColor(Color.rgb(153, 153, 153));
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(32));
        return checkBox;
    }
}
