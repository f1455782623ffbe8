/*
 * Builds, entirely in code, a full-screen dialog for binding or changing an email address: a
 * rounded white card holding a toolbar, an optional prompt, an email field, a six-digit code field
 * with a send-code link beside it, and a confirm button. The page type passed to the constructor
 * chooses the titles and button text, and for a change-bind it fills the email field from the
 * current email binding and locks it. Taps are not acted on here; they are passed to an
 * OnBindEmailListener, with the page type, email and code. startCountDownTimer detaches the send
 * link's click handler and counts down 60 seconds on it, and stopCountDown puts a handler back.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarExListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarView;

public class BindEmailView extends FPCenterBaseView<BindEmailView> {

    /**
     * Page-type values passed to the constructor; init branches on them for titles, button text
     * and whether the email field is editable.
     */
    public static final int TYPE_CHANGE_BIND_ACTION = 2;
    public static final int TYPE_BIND_ACTION = 1;
    public static final int TYPE_NEW_BIND_ACTION = 3;
    private ButtonView nextBtn;
    private EditText emailEdit;
    private TextView sendCodeTxt;

    /**
     * Taken from getSizeAdapter in the constructor; every pixel size below is passed through its
     * realSize or realSizeF before use.
     */
    FunSizeAdapter funSizeAdapter;
    /**
     * Receives every user action; each call site checks it for null, so taps before
     * setBindEmailView do nothing.
     */
    private OnBindEmailListener mOnBindEmailListener;
    /**
     * Holds the running timer so onFinish can reach it; a new timer replaces it on each
     * startCountDownTimer call.
     */
    private CountDownTimer countDownTimer;
    int mPageType;

    /**
     * Besides the two callbacks here, onToolbarClosed from the parent interface is fired by the
     * toolbar's close action.
     */
    public interface OnBindEmailListener extends OnToolbarExListener  {
        void onGetCode(int pageType, String email);

        void onNext(int pageType, String email, String code);
    }


    /**
     * mPageType must be assigned before init runs, because init reads it to choose texts and the
     * email field's state.
     */
    public BindEmailView(Context context, String PAGE_ID, int pageType) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        funSizeAdapter = getSizeAdapter();
        mPageType = pageType;
        init();
    }

    /**
     * The layout is built by init from the constructor instead, after mPageType is set.
     */
    @Override
    public void initView(Context context) {

    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Covers the whole parent with a translucent backdrop, with the card centred on top.
        setBackgroundColor(Color.parseColor("#40000000"));

        RelativeLayout center = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(640), funSizeAdapter.realSize(473));
        centerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(center, centerLayoutParams);

        // Read for every page type, but its displayName is only used for TYPE_CHANGE_BIND_ACTION
        // to prefill the email field.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_EMAIL);
        GradientDrawable centerBg = new GradientDrawable();
        centerBg.setShape(GradientDrawable.RECTANGLE);
        centerBg.setCornerRadius(funSizeAdapter.realSize(30));
        centerBg.setColor(Color.parseColor("#FFFFFFFF"));
        center.setBackground(centerBg);
        String titleName;
        // Only TYPE_BIND_ACTION gets the bind title; types 2 and 3, and any other value, get the
        // switch title.
        if (mPageType == TYPE_BIND_ACTION) {
            titleName = FunResUtil.getString("fp_account_ui__bind_email");

        } else {
            titleName = FunResUtil.getString("fp_account_ui__switch_bind_email");
        }
        ToolbarView toolbarView = new ToolbarView(getContext(), titleName, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnClosedListener(view -> {
            if (mOnBindEmailListener != null) {
                mOnBindEmailListener.onToolbarClosed();
            }
        });
        center.addView(toolbarView);

        TextView titleTxt = new TextView(getContext());
        titleTxt.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams titleTxtLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleTxtLp.addRule(RelativeLayout.BELOW, toolbarView.getId());
        titleTxtLp.setMarginStart(funSizeAdapter.realSize(40));
        // Stays empty for TYPE_BIND_ACTION, but the view is still added so the email card can be
        // anchored below it.
        String title = "";
        if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            title = FunResUtil.getString("fp_account_ui__bind_email_confirm");
        } else if (mPageType == TYPE_NEW_BIND_ACTION) {
            title = FunResUtil.getString("fp_account_ui__bind_email_new_confirm");
        }
        titleTxt.setText(title);
        titleTxt.setTextColor(Color.parseColor("#FF999999"));
        titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        center.addView(titleTxt, titleTxtLp);

        ShadowViewCard3 inputViewCard = new ShadowViewCard3(getContext());
        inputViewCard.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        cardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cardLp.addRule(RelativeLayout.BELOW, titleTxt.getId());
        cardLp.setMarginStart(funSizeAdapter.realSize(40));
        cardLp.setMarginEnd(funSizeAdapter.realSize(40));
        cardLp.topMargin = funSizeAdapter.realSize(15);
        center.addView(inputViewCard, cardLp);

        emailEdit = new EditText(getContext());
        emailEdit.setBackground(null);
        emailEdit.setSingleLine(true);
        emailEdit.setMaxLines(1);
        emailEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        emailEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_email"));
        emailEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        emailEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        emailEdit.setTextColor(Color.parseColor("#FF001111"));
        emailEdit.setHintTextColor(Color.parseColor("#FF999999"));

        RelativeLayout.LayoutParams emailEditLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        emailEditLp.setMargins(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        inputViewCard.addView(emailEdit, emailEditLp);

        ShadowViewCard3 verifyViewCard = new ShadowViewCard3(getContext());
        verifyViewCard.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams verifyCardLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        verifyCardLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        verifyCardLp.addRule(RelativeLayout.BELOW, inputViewCard.getId());
        verifyCardLp.topMargin = funSizeAdapter.realSize(20);
        verifyCardLp.setMarginStart(funSizeAdapter.realSize(40));
        verifyCardLp.setMarginEnd(funSizeAdapter.realSize(40));
        center.addView(verifyViewCard, verifyCardLp);

        EditText verifyEdit = new EditText(getContext());
        verifyEdit.setId(FunResUtil.generateViewId());
        verifyEdit.setBackground(null);
        verifyEdit.setSingleLine(true);
        verifyEdit.setMaxLines(1);
        verifyEdit.setPadding(funSizeAdapter.realSize(20), 0, funSizeAdapter.realSize(20), 0);
        verifyEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(30));
        verifyEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        verifyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        // Caps the code at six characters, the same length afterTextChanged checks to change the
        // button's text colour.
        verifyEdit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(6)});
        verifyEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        verifyEdit.setTextColor(Color.parseColor("#FF001111"));
        verifyEdit.setHintTextColor(Color.parseColor("#FF999999"));
        // Fixed width leaves room on the right of the card for the divider and the send-code link.
        RelativeLayout.LayoutParams verifyEditLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(330), RelativeLayout.LayoutParams.MATCH_PARENT);
        verifyViewCard.addView(verifyEdit, verifyEditLp);

        View line = new View(getContext());
        line.setId(FunResUtil.generateViewId());
        line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        // One-unit-wide divider placed after the code field; the send link is placed after the
        // divider.
        RelativeLayout.LayoutParams lineLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1), RelativeLayout.LayoutParams.MATCH_PARENT);
        lineLp.addRule(RelativeLayout.END_OF, verifyEdit.getId());
        lineLp.setMargins(funSizeAdapter.realSize(20), funSizeAdapter.realSize(25), funSizeAdapter.realSize(20), funSizeAdapter.realSize(25));
        verifyViewCard.addView(line, lineLp);

        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6917"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(30));
        sendCodeTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams boldLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(160), funSizeAdapter.realSize(80));
        boldLp.addRule(RelativeLayout.END_OF, line.getId());
        boldLp.addRule(RelativeLayout.CENTER_VERTICAL);
        verifyViewCard.addView(sendCodeTxt, boldLp);
        // Fits the label into the layout-param box (160 by 80 before scaling), since the view has
        // not been measured yet during construction.
        FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), boldLp.width, boldLp.height);

        nextBtn = new ButtonView(getContext(), FunResUtil.getString("fp_account_ui__confirm_bind"), funSizeAdapter);
        nextBtn.setId(FunResUtil.generateViewId());
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(32));
        // Starts in the muted tone; afterTextChanged switches it to white once six digits are
        // present.
        nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextBtnLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        nextBtnLp.addRule(RelativeLayout.BELOW, verifyViewCard.getId());
        nextBtnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nextBtnLp.setMarginStart(funSizeAdapter.realSize(40));
        nextBtnLp.setMarginEnd(funSizeAdapter.realSize(40));
        nextBtnLp.topMargin = funSizeAdapter.realSize(40);
        center.addView(nextBtn, nextBtnLp);

        // For a change-bind the field shows the already-bound address greyed out and disabled, so
        // the user only requests and enters a code for it.
        if (mPageType == TYPE_BIND_ACTION) {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        } else if (mPageType == TYPE_CHANGE_BIND_ACTION) {
            emailEdit.setText(bindInfo.displayName);
            emailEdit.setTextColor(Color.parseColor("#FF999999"));
            emailEdit.setEnabled(false);
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        } else {
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }

        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a colour cue: typing the sixth digit turns the text white, deleting one
                // turns it back; the button stays clickable at any length.
                nextBtn.setTextColor(Color.parseColor(s.length() == 6 ? "#FFFFFFFF" : "#FFFFAD80"));
            }
        });

        // Passes the raw email and code text without checking them here; the listener receives
        // whatever was typed.
        nextBtn.setOnButtonClickListener(view -> {
            if (mOnBindEmailListener != null) {
                mOnBindEmailListener.onNext(mPageType, emailEdit.getText().toString(), verifyEdit.getText().toString());
            }
        });

        sendCodeTxt.setOnClickListener(view -> {
            // A rapid repeat tap stops the confirm button's animation and sends no request.
            if (FPClickUtils.isFastClick()) {
                nextBtn.stop();
                return;
            }

            // The format check is skipped for a change-bind because the field holds the prefilled
            // bound address and cannot be edited.
            if (mPageType != TYPE_CHANGE_BIND_ACTION) {
                if (!emailValid(emailEdit)) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error_toast"), false);
                    return;
                }
            }
            if (mOnBindEmailListener != null) {
                mOnBindEmailListener.onGetCode(mPageType, emailEdit.getText().toString());
            }
        });
    }

    /**
     * Sizes the text to the link's layout-param width and height, the same box used when the label
     * was first set.
     */
    public void refreshCountDownText(String text) {
        if (sendCodeTxt != null) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, text, sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
        }
    }

    /**
     * Resets the label and installs a click handler that validates the email (except for a
     * change-bind) and asks the listener for a code.
     */
    public void stopCountDown() {
        if (sendCodeTxt != null) {
            FunTvUtil.autoFitMoreLine(sendCodeTxt, FunResUtil.getString("fp_account_ui__get_code"), sendCodeTxt.getLayoutParams().width, sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(view -> {
                if (mPageType != TYPE_CHANGE_BIND_ACTION) {
                    if (!emailValid(emailEdit)) {
                        FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error_toast"), false);
                        return;
                    }
                }
                if (mOnBindEmailListener != null) {
                    mOnBindEmailListener.onGetCode(mPageType, emailEdit.getText().toString());
                }
            });
        }
    }

    public void stopButtonAnimation() {
        if (nextBtn != null) {
            nextBtn.stop();
        }
    }


    /**
     * Removing the click handler makes taps on the link do nothing while the countdown runs.
     */
    public void startCountDown() {

        if (sendCodeTxt != null) {
            sendCodeTxt.setOnClickListener(null);
        }
    }

    public void startCountDownTimer() {
        // Sixty seconds in total with a tick each second; the timer updates the link text and does
        // not itself send anything.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59,400 ms left shows 59 followed by the
                // seconds unit string.
                long showTime = millisUntilFinished / 1000;
                if (sendCodeTxt != null) {
                    refreshCountDownText(showTime + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            // stopCountDown runs first and writes the get-code label; the following refresh then
            // replaces it with the send label, so this order decides which text stays.
            public void onFinish() {
                countDownTimer.cancel();
                stopCountDown();
                refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
            }
        }.start();

        // Called after the timer starts, so the link has no click handler from the first tick
        // until onFinish restores one.
        startCountDown();
    }

    private boolean emailValid(EditText editText) {
        return !editText.getText().toString().isEmpty() && editText.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /**
     * Stores the single listener; a later call replaces it, and passing null makes every tap a
     * no-op.
     */
    public void setBindEmailView(OnBindEmailListener onBindEmailListener) {
        mOnBindEmailListener = onBindEmailListener;
    }
}
