/*
 * Builds the privacy confirmation dialog in code. A translucent backdrop holds a centred 320 by
 * 220 dp card with a bold title, a divider, a scrollable body and a bottom bar of cancel and
 * confirm buttons. The body comes from one string resource split into five pieces; pieces two and
 * four become links that open the privacy policy and the user agreement. Confirm runs the caller's
 * listener and then closes the dialog. Cancel runs its listener, closes the dialog and then ends
 * the app's tasks and process.
 */
package com.obterex.sdk.privacy.view;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.privacy.FPPrivacy;
import com.obterex.sdk.privacy.listener.FPClickListener;

import java.util.List;
import java.util.Locale;

public class FPDialogViewImpl extends FPDialogView {

    /**
     * Read only inside initView, which runs from the super constructor before this initializer.
     * The initializer then resets the field to false, so it holds no meaning after construction.
     */
    private boolean isKo = false;
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * Takes its context from FunSdk.getActivity(), and show creates the dialog through this
     * constructor.
     */
    public FPDialogViewImpl() {
        this(FunSdk.getActivity());
    }

    public FPDialogViewImpl(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Fixed card size converted from dp to pixels; at density 3 it is 960 by 660 px.
        int dialogWidth = DensityUtil.dip2px(getContext(), 320f);
        int dialogHeight = DensityUtil.dip2px(getContext(),220f);
        // Only the language code decides which separator splits the body text below.
        if ("ko".equals(Locale.getDefault().getLanguage())) {
            isKo = true;
        }
        // ARGB value: alpha 0x50, that is 80 of 255 or about 31 percent black, dims the screen
        // behind the card.
        setBackgroundColor(Color.parseColor("#50000000"));

        RelativeLayout content = new RelativeLayout(getContext());
        content.setId(FunResUtil.generateViewId());
        content.setId(FunResUtil.generateViewId());
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil.dip2px(getContext(), 2f));
        gradientDrawable.setColor(Color.parseColor("#F9F9F9"));
        content.setBackground(gradientDrawable);
        // Only top padding is set; the body and the button bar set their own side and bottom
        // spacing.
        content.setPadding(DensityUtil.dip2px(getContext(), 0), DensityUtil.dip2px(getContext(), 12f), DensityUtil.dip2px(getContext(), 0), DensityUtil.dip2px(getContext(), 0));
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
        contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(content, contentLayoutParams);

        int textColor = Color.parseColor("#333333");
        TextView title = new TextView(getContext());

        // The RelativeLayout rules below place views by id, so each view needs its generated id
        // before a rule refers to it.
        title.setId(FunResUtil.generateViewId());
        title.setIncludeFontPadding(false);
        title.setSingleLine();
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(textColor);
        title.setGravity(Gravity.CENTER);
        title.getPaint().setFakeBoldText(true);
        content.addView(title, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText(FunResUtil.getString("fp_privacy_policy__user_agreement_and_privacy_policy_tips"));

        View line = new View(getContext());
        line.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 0.5f));
        // The divider sits 12 dp below the title and the body sits below the divider, which chains
        // the vertical order.
        lineParams.addRule(RelativeLayout.BELOW, title.getId());
        lineParams.topMargin = DensityUtil.dip2px(getContext(), 12f);
        line.setBackgroundColor(Color.parseColor("#E1E1E1"));
        content.addView(line, lineParams);

        //提示内容，含《隐私政策》《用户协议》链接
        TextView tv_content = new TextView(getContext());
        tv_content.setId(FunResUtil.generateViewId());
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        tv_content.setTextColor(Color.rgb(102,102,102));
        tv_content.setLinkTextColor(Color.rgb(102,142,206));
        tv_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(),14));
        tv_content.getPaint().setFakeBoldText(false);
        // A highlight colour of 0 is fully transparent, so tapping a link shows no highlight box.
        tv_content.setHighlightColor(0);
        // This replaces the scrolling method set above. LinkMovementMethod extends
        // ScrollingMovementMethod, so the body still scrolls and also passes taps to the
        // ClickableSpans.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvParams.addRule(RelativeLayout.BELOW, line.getId());
        // The 45 dp bottom margin matches the button bar's height, so the text stops above the
        // buttons.
        tvParams.bottomMargin = DensityUtil.dip2px(getContext(),45f);
        tvParams.leftMargin = DensityUtil.dip2px(getContext(),20f);
        tvParams.rightMargin = DensityUtil.dip2px(getContext(),20f);
        tv_content.setPadding(0,DensityUtil.dip2px(getContext(),15f),0,0);
        content.addView(tv_content,tvParams);


        // Exactly five pieces are expected. If the resource yields fewer, an index throws, the
        // exception is printed and the body stays empty.
        try {
            String text = FunResUtil.getString("fp_privacy_policy__tips_content_confirm");
            // Splitting "A#B#C#D#E" gives A, B, C, D, E. With the Korean "##" separator, a
            // single-# split of "A##B" would give A, an empty piece and B, which shifts every
            // index. Trailing empty pieces are dropped, so text ending in a separator comes up
            // short.
            String[] split = text.split("#");
            if (isKo) {
                split = text.split("##");
            }
            SpannableStringBuilder spanned = new SpannableStringBuilder();
            spanned.append(split[0]);
            // EXCLUSIVE_EXCLUSIVE keeps each span from growing when the next piece is appended
            // right at its end, so each colour or link covers exactly one piece.
            spanned.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)), 0, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Start of piece two; the link span below runs from here to the current end.
            final int firstIndex = spanned.length();
            spanned.append(split[1]);
            spanned.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    FPPrivacy.openPrivacyPolicy();
                }

                // This replaces ClickableSpan's default drawing, which also underlines. Only the
                // link colour is applied, so the links have no underline.
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            }, firstIndex, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int secondIndex = spanned.length();
            spanned.append(split[2]);
            spanned.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)),secondIndex, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int third = spanned.length();
            spanned.append(split[3]);
            spanned.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    FPPrivacy.openUserAgreement();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                }
            }, third, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int final1 = spanned.length();
            spanned.append(split[4]);
            spanned.setSpan(new ForegroundColorSpan(Color.rgb(153, 153, 153)),final1, spanned.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Runs only once all five pieces are appended, so an earlier failure leaves the body
            // blank rather than half filled.
            tv_content.setText(spanned);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout ll_buttons = new LinearLayout(getContext());
        ll_buttons.setOrientation(LinearLayout.HORIZONTAL);
        ll_buttons.setId(FunResUtil.generateViewId());

        // A 45 dp bar pinned to the card's bottom edge; the body's bottom margin keeps the body
        // clear of it.
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(),45f));
        llParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        content.addView(ll_buttons,llParams);

        tv_cancel = new TextView(getContext());
        tv_cancel.setId(FunResUtil.generateViewId());
        tv_cancel.setSingleLine();
        tv_cancel.setGravity(Gravity.CENTER);
        tv_cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(),15f));
        tv_cancel.setTextColor(Color.parseColor("#666666"));
        tv_cancel.setText(FunResUtil.getString("fp_privacy_policy__exit_game"));
        LinearLayout.LayoutParams lpCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Both buttons use MATCH_PARENT width with weight 1. Sharing the overflow equally leaves
        // each with half of what the divider does not take.
        lpCancel.weight = 1f;
        ll_buttons.addView(tv_cancel, lpCancel);

        View line_center = new View(getContext());
        RelativeLayout.LayoutParams lineParams1 = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getContext(), 0.5f),ViewGroup.LayoutParams.MATCH_PARENT );
        line_center.setBackgroundColor(Color.parseColor("#E1E1E1"));
        // A 0.5 dp vertical divider, inset 6 dp top and bottom, so it does not touch the bar's
        // edges.
        lineParams1.setMargins(0,DensityUtil.dip2px(getContext(), 6f),0,DensityUtil.dip2px(getContext(), 6f));
        ll_buttons.addView(line_center,lineParams1);

        tv_confirm = new TextView(getContext());
        tv_confirm.setSingleLine();
        tv_confirm.setGravity(Gravity.CENTER);
        tv_confirm.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(),15f));
        tv_confirm.setTextColor(Color.parseColor("#FF5A00"));
        tv_confirm.setText(FunResUtil.getString("fp_privacy_policy__agreed_and_continued"));
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        confirmParams.weight = 1f;
        ll_buttons.addView(tv_confirm,confirmParams);

        // Added last so that it draws over the top edge of the button bar. ALIGN_TOP depends on
        // the id given to ll_buttons earlier.
        View lineTop = new View(getContext());
        RelativeLayout.LayoutParams lineParamsTop = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(),0.5f));
        lineParamsTop.addRule(RelativeLayout.ALIGN_TOP,ll_buttons.getId());
        lineTop.setBackgroundColor(Color.parseColor("#E1E1E1"));
        content.addView(lineTop,lineParamsTop);
    }

    @Override
    public void setOnConfirmClickListener(final FPClickListener<FPDialogView> listener) {
        tv_confirm.setOnClickListener(v -> {
            listener.onClick(this, v);
            closeCurrentView();
        });
    }

    @Override
    public void setOnCancelClickListener(FPClickListener<FPDialogView> listener) {
        tv_cancel.setOnClickListener(v -> {
            listener.onClick(this, v);
            closeCurrentView();
            exitApp(getContext());
        });
    }

    /**
     * A null context does nothing. Otherwise each app task is finished and the process is then
     * killed.
     */
    private void exitApp(Context ctx) {
        if (ctx != null) {
            try {
                ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> appTaskList = mActivityManager.getAppTasks();
                // getAppTasks lists only this app's tasks, and finishAndRemoveTask also drops each
                // one from the recents list.
                for (ActivityManager.AppTask task : appTaskList) {
                    task.finishAndRemoveTask();
                }

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            } catch (Throwable e) {
                FunLog.d("[FunUserVerify|exitApp] fail:" + e.getMessage());
            }
        }
    }

}
