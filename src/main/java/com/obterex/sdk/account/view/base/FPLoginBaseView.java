/*
 * Abstract base for login pages, giving subclasses layout, input, countdown, popup and
 * agreement-link helpers. The constructor chooses the design size by orientation, caches the size
 * adapter in funSizeAdapter and sets the layout direction from the language. createView then
 * builds the centred card and returns its content layout. createInput and setPrivacyText build
 * widgets for subclasses to place. startCountDownTimer drives the send-code label through
 * refreshCountDownText, and showGuestPop and dismissGuestPop share the single guestPopupWindow
 * field. Link clicks reach the two agreement listeners through onClickEvent, so those listeners
 * can be set after the text is built.
 */
package com.obterex.sdk.account.view.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.img_loader.ImgLoader;

public abstract class FPLoginBaseView<T extends FunViewGroup<T>> extends FunViewGroup<T> {

    public static final int MATCH_PARENT = ViewGroup.LayoutParams.MATCH_PARENT;
    public static final int WRAP_CONTENT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Cached in the constructor after the design size is set. showGuestPop takes all its sizes
     * from it.
     */
    public FunSizeAdapter funSizeAdapter;
    /**
     * Gate for showGuestPop: while false, that method returns without showing anything.
     */
    public boolean isSlogan = false;
    /**
     * Popup built on demand. Null means none exists, and both dismiss paths reset it, so the next
     * show builds a fresh one.
     */
    PopupWindow guestPopupWindow;

    public FPLoginBaseView(Context context) {
        super(context);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            super.setAxureSize(Constant.size.WIDTH, Constant.size.HEIGHT);
        } else {
            super.setAxureSize(Constant.size.HEIGHT, Constant.size.WIDTH);
        }

        // Read only after setAxureSize has run for the current orientation.
        funSizeAdapter = getSizeAdapter();

        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * Same layout as the centre base view: positive sizes are scaled, MATCH_PARENT and
     * WRAP_CONTENT are kept, and callers put their content in the returned RelativeLayout inside
     * the card.
     */
    public RelativeLayout createView(int width, int height) {
        RelativeLayout rootView = new RelativeLayout(getContext());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(rootView);

        LinearLayout parentView = new LinearLayout(getContext());
        FunSizeAdapter sizeAdapter = getSizeAdapter();
        if (width > 0) {
            width = sizeAdapter.realSize(width);
        }
        if (height > 0) {
            height = sizeAdapter.realSize(height);
        }

        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(width, height);
        viewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parentView.setLayoutParams(viewParams);
        rootView.addView(parentView, viewParams);
        GradientDrawable parentViewBg = new GradientDrawable();
        parentViewBg.setShape(GradientDrawable.RECTANGLE);
        parentViewBg.setCornerRadius(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30.0F));

        parentViewBg.setColor(Color.WHITE);
        parentViewBg.setStroke(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30.0F), Color.WHITE);
        parentView.setBackground(parentViewBg);

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        parentView.addView(relativeLayout);
        return relativeLayout;
    }

    public abstract void initView(Context context);

    /**
     * 输入框
     */
    public EditText createInput(Context context, int inputType, String hint) {
        GradientDrawable bgInputDrawable = new GradientDrawable();
        bgInputDrawable.setShape(GradientDrawable.RECTANGLE);
        bgInputDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        EditText etInput = new EditText(context);
        etInput.setId(FunResUtil.generateViewId());
        etInput.setSingleLine();
        etInput.setBackground(bgInputDrawable);
        etInput.setHintTextColor(Color.parseColor("#FF999999"));
        // The end padding (50 units) is wider than the start padding (30 units). Text aligns to
        // the view start, so it follows the layout direction.
        etInput.setPaddingRelative(FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(30.0F), 0,
                FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT).realSize(50.0F), 0);
        etInput.setTextColor(Color.parseColor("#FF001111"));
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        etInput.setHint(hint);
        etInput.setInputType(inputType);
        // Shows a Done action on the keyboard and no full-screen extract editor in landscape.
        etInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        etInput.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // The field is returned without a parent; the caller adds it to a layout.
        return etInput;
    }

    /**
     * onCountDownLister must not be null, since it is told at once that a countdown is running
     * (false, with no timer). The timer runs for 60000 ms with a tick every 1000 ms. It is neither
     * stored nor cancelled here, so each call starts an independent timer.
     */
    public void startCountDownTimer(OnCountDownLister onCountDownLister, TextView tvVerifyCode) {
        onCountDownLister.setCountDown(false, null);
        CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: 59400 ms left gives 59, which is shown followed by
                // the seconds unit string.
                long secondsLeft = millisUntilFinished / 1000;
                if (tvVerifyCode != null) {
                    refreshCountDownText(secondsLeft + FunResUtil.getString("fp_account_ui__unit_second"), tvVerifyCode);
                }
            }

            @Override
            public void onFinish() {
                // Signals the end by passing true and the finished timer, then restores the send
                // label.
                onCountDownLister.setCountDown(true, this);
                refreshCountDownText(FunResUtil.getString("fp_account_ui__send"), tvVerifyCode);
            }
        };
        countDownTimer.start();
    }

    /**
     * countTime must be non-null. Text equal to the send string counts as the ready state and is
     * shown orange and underlined through an HTML u tag. Any other text counts as the waiting
     * state and is shown in plain grey. A null TextView is ignored.
     */
    public void refreshCountDownText(String countTime, TextView tvVerifyCode) {
        if (tvVerifyCode != null) {
            if (countTime.equals(FunResUtil.getString("fp_account_ui__send"))) {
                tvVerifyCode.setTextColor(Color.parseColor("#FFFE6918"));
                tvVerifyCode.setText(Html.fromHtml("<u>" + countTime + "</u>"));
            } else {
                tvVerifyCode.setText(countTime);
                tvVerifyCode.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }

    /**
     * Does nothing unless isSlogan is set. The popup is built once and reused until it is
     * dismissed. Each call shows it at the anchor and schedules a dismiss 5000 ms later, after
     * which the next call builds it again.
     */
    public void showGuestPop(View baseButtonView) {
        if (!isSlogan)
            return;

        if (guestPopupWindow == null) {
            LinearLayout poLinearLayout = new LinearLayout(getContext());
            poLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            poLinearLayout.setOrientation(LinearLayout.VERTICAL);

            TextView tvInfo = new TextView(getContext());
            tvInfo.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
            tvInfo.setTextColor(Color.parseColor("#FFF2F2F2"));
            tvInfo.setText(FunResUtil.getString("fp_account_ui__login_quick"));
            tvInfo.setGravity(Gravity.CENTER);
            tvInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            tvInfo.setPaddingRelative(funSizeAdapter.realSize(10.0F), funSizeAdapter.realSize(5.0F),
                    funSizeAdapter.realSize(10.0F), funSizeAdapter.realSize(5.0F));

            GradientDrawable poTvBg = new GradientDrawable();
            poTvBg.setShape(GradientDrawable.RECTANGLE);
            poTvBg.setCornerRadius(funSizeAdapter.realSize(8.0F));
            poTvBg.setColor(Color.parseColor("#FF666666"));
            tvInfo.setBackground(poTvBg);

            ImageView poIv = new ImageView(getContext());
            LinearLayout.LayoutParams ivRulesParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(11.0F), funSizeAdapter.realSize(6.0F));
            ivRulesParams.setMarginStart(funSizeAdapter.realSize(8.0F));
            poIv.setLayoutParams(ivRulesParams);
            ImgLoader.load("android_asset://fp_res/fp__tips_down.png").into(poIv);


            poLinearLayout.addView(tvInfo);
            poLinearLayout.addView(poIv);

            guestPopupWindow = new PopupWindow(poLinearLayout, WRAP_CONTENT,
                    WRAP_CONTENT);
            // Not focusable, so it does not take focus from the window beneath it. Clipping keeps
            // it within the screen bounds.
            guestPopupWindow.setFocusable(false);
            guestPopupWindow.setClippingEnabled(true);
        }

        // In left-to-right layouts offsetX is half the anchor width minus 8 units; for example, a
        // 400 px button at 1 px per unit gives 192. Right-to-left layouts subtract 200 units
        // instead of 8. offsetY is 50 + 50 - 8 = 92 units and is negated to lift the popup above
        // the anchor's bottom edge.
        int offsetX, offsetY;
        if (FunLanguageUtils.isLTR()) {
            offsetX = (baseButtonView.getWidth() / 2) - funSizeAdapter.realSize(8.0F);
        } else {
            offsetX = (baseButtonView.getWidth() / 2) - funSizeAdapter.realSize(200.0F);
        }
        offsetY = (funSizeAdapter.realSize(50.0F) + funSizeAdapter.realSize(50.0F) - funSizeAdapter.realSize(8.0F));
        guestPopupWindow.showAsDropDown(baseButtonView, offsetX, -offsetY);
        baseButtonView.postDelayed(() -> {
            // The null check skips this step when dismissGuestPop has already run.
            if (guestPopupWindow != null) {
                guestPopupWindow.dismiss();
                guestPopupWindow = null;
            }
        }, 5000);
    }

    /**
     * Does nothing when no popup exists. Clearing the field makes the next showGuestPop rebuild
     * the popup.
     */
    public void dismissGuestPop() {
        if (guestPopupWindow != null) {
            guestPopupWindow.dismiss();
            guestPopupWindow = null;
        }
    }

    /**
     * Turns the first occurrence of each agreement phrase in x5WebString into a clickable,
     * link-coloured span with no underline. When isKorea is true, fixed literals replace the two
     * resource phrases. A phrase that is not found gets no span. For example, in "Read the Privacy
     * Policy" the phrase "Privacy Policy" is found at 9, so the span covers 9 to 23.
     */
    public void setPrivacyText(TextView textview, String x5WebString, boolean isKorea) {
        String privacyNote = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyUserNote = FunResUtil.getString("fp_account_ui__privacy_user_note");
        if (isKorea) {
            privacyNote = "\uac1c\uc778\uc815\ubcf4 \ucc98\ub9ac\ubc29\uce68";
            privacyUserNote = "\uc0ac\uc6a9\uc790 \uc774\uc6a9\uc57d\uad00";
        }
        SpannableString spannableString = new SpannableString(x5WebString);
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The listener field is read at click time, so a listener set later still receives
                // the click.
                onClickEvent(mPrivacyAgreementListener, view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        // Any exception from locating or setting the span is printed and swallowed, so the other
        // link and the text are still applied.
        try {
            int start = x5WebString.indexOf(privacyNote);
            if (start > -1) {
                // SPAN_EXCLUSIVE_INCLUSIVE makes text inserted right after the phrase join the
                // span, while text inserted before it does not.
                spannableString.setSpan(privacyClickableSpan, start, start + privacyNote.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        ClickableSpan privacyUserClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onClickEvent(mUserAgreementListener, view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int start = x5WebString.indexOf(privacyUserNote);
            if (start > -1) {
                spannableString.setSpan(privacyUserClickableSpan, start, start + privacyUserNote.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // LinkMovementMethod is needed for taps on a ClickableSpan to be delivered.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(spannableString);
    }

    /**
     * Works like the overload above, except that the text comes from the user agreement note
     * resource and the phrases are always the resource strings.
     */
    public void setPrivacyText(TextView textview) {
        String x5WebString = FunResUtil.getString("fp_account_ui__user_agreement_note");
        String privacyNote = FunResUtil.getString("fp_account_ui__privacy_note");
        String privacyBUserNote = FunResUtil.getString("fp_account_ui__privacy_user_note");
        SpannableString spannableString = new SpannableString(x5WebString);
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onClickEvent(mPrivacyAgreementListener, view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int start = x5WebString.indexOf(privacyNote);
            if (start > -1) {
                spannableString.setSpan(privacyClickableSpan, start, start + privacyNote.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        ClickableSpan privacyBUserClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                onClickEvent(mUserAgreementListener, view);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#FF668ECE"));
                ds.setUnderlineText(false);
            }
        };
        try {
            int start = x5WebString.indexOf(privacyBUserNote);
            if (start > -1) {
                spannableString.setSpan(privacyBUserClickableSpan, start, start + privacyBUserNote.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(spannableString);
    }


    /**
     * Forwards clicks from the agreement spans only when a listener is set.
     */
    public void onClickEvent(View.OnClickListener clickListener, View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Set through the two setters below and read when a span is clicked.
     */
    private View.OnClickListener mPrivacyAgreementListener, mUserAgreementListener;

    public void setPrivacyAgreementListener(View.OnClickListener mPrivacyAgreementListener) {
        this.mPrivacyAgreementListener = mPrivacyAgreementListener;
    }

    public void setOnUserAgreementListener(View.OnClickListener mUserAgreementBListener) {
        this.mUserAgreementListener = mUserAgreementBListener;
    }

    /**
     * Public field for subclasses; it receives a ConstantInternal.LoginType through onLogin.
     */
    public OnThirdBarLoginListener mThirdBarLoginListener;

    public void setOnThirdBarLoginListener(OnThirdBarLoginListener onThirdBarLoginListener) {
        this.mThirdBarLoginListener = onThirdBarLoginListener;
    }


    public interface OnThirdBarLoginListener {
        void onLogin(ConstantInternal.LoginType loginType);
    }

    /**
     * Callback for startCountDownTimer: it gets false with a null timer when the countdown starts,
     * and true with the finished timer when it ends.
     */
    public interface OnCountDownLister {
        void setCountDown(boolean isCountDown, CountDownTimer c);
    }
}
