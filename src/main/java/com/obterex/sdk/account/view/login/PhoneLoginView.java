/*
 * Builds and drives a phone-number sign-in screen: a country-code picker, a phone field, a
 * verification-code field with a send button, an enter button, other sign-in icons and an
 * agreement area. The constructor stores its inputs and then calls init, which lays out every
 * widget and wires the listeners. sendCode and login read the fields and pass the country code
 * (without "+") and the entered text to an OnPhoneLoginListener, which the host must set
 * beforehand. Both paths check shared state: isChecked (agreement accepted) gates login and most
 * icons, and isCountDownFinish, updated through startCountDownTimer, gates repeat code requests.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.FPLoadingView;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机号验证码登录界面
 */
public class PhoneLoginView extends FPLoginBaseView<PhoneLoginView> {

    /**
     * Country calling code without a leading "+". createCountryCode shows it in cscText as "+" +
     * defaultCsc, so it must be set before init runs.
     */
    private final String defaultCsc;
    /**
     * Page kind from the caller. It is read only when the build comes from FPXSDK, where 6 keeps
     * the tip line and swaps its text, and any other value hides it.
     */
    private final int pageType;
    /**
     * Receives send-code, login and toolbar-close events. A null listener makes sendCode and login
     * return without side effects once their checks pass.
     */
    OnPhoneLoginListener onPhoneLoginListener;
    /**
     * Guest-login icon, set only when that icon is added in init. A non-null value triggers the
     * delayed guest popup.
     */
    View guestView = null;
    /**
     * Displays the selected country code with a "+" prefix. sendCode and login strip every "+"
     * from its text before calling the listener.
     */
    TextView cscText;
    ButtonView nextView;
    /**
     * Current account's fpUid as text, sent with the code-request analytics event. It stays "0"
     * when AccountManager has no user.
     */
    private String fpUid = "0";
    /**
     * Combined agreement state. Outside Korea it mirrors the single checkbox and starts from the
     * build's isDefaultPrivacyAgree. In Korea it is true only while all three Kr flags are true.
     */
    private boolean isChecked = false;
    /**
     * False while a code countdown reports it is still running, which makes sendCode return early.
     * It starts true so the first request is allowed.
     */
    private boolean isCountDownFinish = true;

    EditText etPhone;
    private EditText etVerifyCode;
    private TextView tvVerifyCode;

    /**
     * Countries for the code popup. A tapped row's position indexes into this same list to read
     * the new code.
     */
    private final List<FPConfig.CscCountry> cscCountries;
    /**
     * Built lazily on first use by showCscPop, then reused, so its size is fixed from the first
     * call.
     */
    PopupWindow popupWindow;

    /**
     * The three Korean consent boxes, each toggled by its own icon. isChecked becomes their AND
     * after every toggle.
     */
    public boolean isKrCheckedPrivacy = false;
    public boolean isKrCheckedUser = false;
    public boolean isKrCheckedAge = false;

    /**
     * Callbacks from this view. The toolbar close event comes from the inherited
     * OnToolbarListener.
     */
    public interface OnPhoneLoginListener extends OnToolbarListener {
        // 获取验证码
        void onSendCode(String csc, String phone);

        /**
         * Called with the code without "+", the raw phone text and the typed verification code,
         * only after login's checks pass.
         */
        void onLogin(String csc, String phone, String code);
    }

    @Override
    public void initView(Context context) {

    }

    /**
     * Order matters: group and view ids are set first, and the three fields are assigned before
     * init, because init reads defaultCsc, cscCountries and pageType while building.
     */
    public PhoneLoginView(Context context,
                          String defaultCsc,
                          List<FPConfig.CscCountry> cscCountries,
                          List<ConstantInternal.LoginType> bindSupportTypeList, int pageType, String PAGE_ID) {
        super(context);
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        this.defaultCsc = defaultCsc;
        this.cscCountries = cscCountries;
        this.pageType = pageType;
        init(context, bindSupportTypeList);
    }

    public void init(Context context, List<ConstantInternal.LoginType> bindSupportTypeList) {
        // The root comes from the base class at a 640 by 649 design size. Every later realSize
        // call scales design units through funSizeAdapter.
        RelativeLayout rootView = createView(640, 649);
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid);
        }
        // -2 and -1 are WRAP_CONTENT width and MATCH_PARENT height.
        setLayoutParams(new ViewGroup.LayoutParams(-2, -1));
        // Korea skips the build default, so isChecked stays false until all three Korean boxes are
        // ticked.
        if (!ConfigManager.getInstance().isKorea()) {
            isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;
        }

        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing also dismisses the guest popup first, so it does not outlive the screen.
        toolbarView.setOnClosedListener(v -> {
            dismissGuestPop();
            if (null != onPhoneLoginListener) {
                onPhoneLoginListener.onToolbarClosed();
            }
        });
        rootView.addView(toolbarView);

        RelativeLayout.LayoutParams tipsViewParams = new RelativeLayout.LayoutParams(-2, -2);
        tipsViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipsViewParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        tipsViewParams.setMargins(funSizeAdapter.realSize(60), 0, funSizeAdapter.realSize(60), 0);
        TextView textView = new TextView(getContext());
        textView.setId(FunResUtil.generateViewId());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        textView.setTextColor(Color.parseColor("#FF999999"));
        rootView.addView(textView, tipsViewParams);
        String accountText;
        // CN
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            accountText = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            accountText = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // The tip text is the account name followed by the tips string. The account name is
        // therefore its first characters, and only that part gets the link span.
        String buttonText = accountText + FunResUtil.getString("fp_account_ui__login_kg_tips");

        SpannableString spanableInfo = new SpannableString(buttonText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                FPHelper.openBrowser(getContext(), ConfigManager.getInstance().getConfig().tipsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        };

        // Because buttonText starts with accountText, accountStart is 0. For an account text of 8
        // characters the clickable, underlined span covers indices 0 to 8. The try block keeps a
        // failed setSpan from breaking the layout; the text is then shown without a link.
        try {
            int accountStart = buttonText.indexOf(accountText);
            if (accountStart >= 0) {
                spanableInfo.setSpan(clickableSpan, accountStart, accountStart + accountText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. Without it, the tips
        // URL would never open.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanableInfo);

        // FPXSDK builds replace the linked text. pageType 6 shows the plain guest tip, and any
        // other pageType hides the line entirely.
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (pageType == 6) {
                textView.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        LinearLayout inputPhone = new LinearLayout(context);
        RelativeLayout.LayoutParams inputPhoneParams = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80));
        inputPhoneParams.setMarginStart(funSizeAdapter.realSize(60));
        inputPhoneParams.setMarginEnd(funSizeAdapter.realSize(60));
        inputPhoneParams.topMargin = funSizeAdapter.realSize(20);
        inputPhoneParams.addRule(RelativeLayout.BELOW, textView.getId());
        inputPhone.setId(FunResUtil.generateViewId());
        rootView.addView(inputPhone, inputPhoneParams);

        ShadowViewCard3 cscShawdowView = new ShadowViewCard3(context);
        cscShawdowView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cscShadowParams = new RelativeLayout.LayoutParams(-2, funSizeAdapter.realSize(80));
        cscShadowParams.setMarginEnd(funSizeAdapter.realSize(10));
        inputPhone.addView(cscShawdowView, cscShadowParams);

        LinearLayout cscView = new LinearLayout(context);
        cscView.setId(FunResUtil.generateViewId());
        cscView.setOrientation(LinearLayout.HORIZONTAL);
        cscView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(-2, funSizeAdapter.realSize(80));
        cscShawdowView.addView(cscView, centerParams);

        // The code selector is 120 by 100 design units inside an 80-high card. The phone field
        // card takes the rest of the row.
        View countryCodeView = createCountryCode(context);
        LinearLayout.LayoutParams countryParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(120), funSizeAdapter.realSize(100));
        cscView.addView(countryCodeView, countryParams);

        ShadowViewCard3 phoneShadowView = new ShadowViewCard3(context);
        phoneShadowView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams phoneShadowViewParams = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80));
        phoneShadowViewParams.setMarginStart(0);
        inputPhone.addView(phoneShadowView, phoneShadowViewParams);

        // createPhone sets IME_ACTION_DONE; this later setImeOptions replaces it with SEND, so the
        // keyboard action on the phone field reaches sendCode through the editor listener below.
        etPhone = createPhone(context);
        etPhone.setId(FunResUtil.generateViewId());
        etPhone.setSingleLine(true);
        etPhone.setImeOptions(EditorInfo.IME_ACTION_SEND);
        RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80));
        phoneShadowView.addView(etPhone, editParams);

        // The keyboard is hidden first and the popup opens 100 ms later. Its width spans the
        // selector, the phone card and 20 scaled units. Example: 120 px + 400 px + 20 px gives a
        // 540 px wide list. That width applies only on the first open, because the popup is
        // cached.
        countryCodeView.setOnClickListener(v -> {
            hideKeyBoard(etPhone);
            etPhone.postDelayed(() ->
            {
                showCscPop(countryCodeView, countryCodeView.getMeasuredWidth()
                        + phoneShadowView.getMeasuredWidth() + funSizeAdapter.realSize(20));
            }, 100);
        });

        ShadowViewCard3 cardVerify = new ShadowViewCard3(context);
        cardVerify.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams cardVerifyParams = new RelativeLayout.LayoutParams(-1, funSizeAdapter.realSize(80));
        // Rule 3 is RelativeLayout.BELOW, which places the verification card under the phone row.
        cardVerifyParams.addRule(3, inputPhone.getId());
        cardVerifyParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(20), funSizeAdapter.realSize(60), 0);

        LinearLayout layoutVerify = new LinearLayout(context);
        layoutVerify.setOrientation(LinearLayout.HORIZONTAL);
        layoutVerify.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        layoutVerify.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams layoutVerifyParams = new RelativeLayout.LayoutParams(-1, -1);
        cardVerify.addView(layoutVerify, layoutVerifyParams);

        // Numeric input 310 units wide, followed by a 1-unit divider, with the send text filling
        // the remaining width of the row.
        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER,
            FunResUtil.getString("fp_account_ui__input_verify_code"));
        etVerifyCode.setId(FunResUtil.generateViewId());
        etVerifyCode.setSingleLine(true);
        etVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        RelativeLayout.LayoutParams codeParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(310), funSizeAdapter.realSize(80));

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1), funSizeAdapter.realSize(50));

        tvVerifyCode = new TextView(context);
        RelativeLayout.LayoutParams tvVerifyCodeParams = new RelativeLayout.LayoutParams(-1, -1);
        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText(FunResUtil.getString("fp_account_ui__send"));
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(funSizeAdapter.realSize(20));
        // Tapping "send" uses the same path as the phone field's keyboard send action.
        tvVerifyCode.setOnClickListener(v -> sendCode());

        rootView.addView(cardVerify, cardVerifyParams);
        layoutVerify.addView(etVerifyCode, codeParams);
        layoutVerify.addView(view, viewParams);
        layoutVerify.addView(tvVerifyCode, tvVerifyCodeParams);


        // The pale text colour is the inactive look. It changes only when refreshNextOnClick runs
        // after a phone edit or a checkbox toggle, so the button starts pale even if the agreement
        // is pre-accepted.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        buttonParams.addRule(RelativeLayout.BELOW, cardVerify.getId());
        buttonParams.setMargins(funSizeAdapter.realSize(60), funSizeAdapter.realSize(40), funSizeAdapter.realSize(60), 0);
        rootView.addView(nextView, buttonParams);
        // The button is clickable in either look, so login repeats the agreement and empty-field
        // checks itself.
        nextView.setOnButtonClickListener(v -> {
            login();
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Every phone edit recomputes the enter button's look from isChecked and whether the
            // field is empty.
            @Override
            public void afterTextChanged(Editable editable) {
                refreshNextOnClick();
            }
        });

        // Returns false, so the touch still reaches the EditText for focus and cursor placement
        // after the guest popup is closed.
        etPhone.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissGuestPop();
                return false;
            }
        });

        // Horizontal "OR" divider: two weighted 1-unit lines share the width around the label.
        LinearLayout orView = new LinearLayout(context);
        orView.setId(FunResUtil.generateViewId());
        orView.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams orParams = new RelativeLayout.LayoutParams(-1, -2);
        orParams.addRule(RelativeLayout.BELOW, nextView.getId());
        orParams.setMargins(funSizeAdapter.realSize(40), funSizeAdapter.realSize(15), funSizeAdapter.realSize(40), 0);
        rootView.addView(orView, orParams);

        View verLineOne = new View(context);
        verLineOne.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams verticalLineParams = new LinearLayout.LayoutParams(-1, funSizeAdapter.realSize(1));
        verticalLineParams.weight = 1;
        verticalLineParams.setMarginEnd(funSizeAdapter.realSize(34));
        orView.addView(verLineOne, verticalLineParams);

        TextView tv_or = new TextView(context);
        tv_or.setText("OR");
        tv_or.setTextColor(Color.parseColor("#FFC3C3C5"));
        tv_or.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15));
        orView.addView(tv_or);

        View verLineTwo = new View(context);
        verLineTwo.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams verticalLineParams2 = new LinearLayout.LayoutParams(-1, funSizeAdapter.realSize(1));
        verticalLineParams2.weight = 1;
        verticalLineParams2.setMarginStart(funSizeAdapter.realSize(34));
        orView.addView(verLineTwo, verticalLineParams2);

        ThirdView thirdView = new ThirdView();

        thirdView.createView(context, rootView, orView.getId());
        thirdView.setOnThirdViewListener(() -> dismissGuestPop());
        // A copy of the supported types with phone removed, since this screen is the phone option.
        // A null list is treated as empty.
        List<LoginType> tmpTypeList = new ArrayList<>();
        tmpTypeList.addAll(bindSupportTypeList == null ? new ArrayList<>() : bindSupportTypeList);
        tmpTypeList.remove(LoginType.KEY_LOGIN_TYPE_PHONE);
        // With no other types, the OR divider is gone. When the only other type is guest: if the
        // isShowGuest preference is false and device login is off, the divider is also gone; if
        // the preference is false but device login is on, neither call runs and the state stays as
        // created. Every other case shows the divider.
        if (tmpTypeList.size() < 1) {
            thirdView.setVisibility(true);
            orView.setVisibility(View.GONE);
        } else if (tmpTypeList.size() == 1 && tmpTypeList.get(0) == LoginType.KEY_LOGIN_TYPE_GUEST) {
            //需要为true才能显示guest
            if (!FunSPref.getBool(context, "isShowGuest", true)) {
                if (!ConfigManager.getInstance().getConfig().showDeviceLogin) {
                    thirdView.setVisibility(true);
                    orView.setVisibility(View.GONE);
                }
            } else {
                thirdView.setVisibility(false);
                orView.setVisibility(View.VISIBLE);
            }
        } else {
            thirdView.setVisibility(false);
            orView.setVisibility(View.VISIBLE);
        }
        // Email icons call the bar listener without checking the agreement. Guest and all other
        // icons show the agreement toast instead while isChecked is false.
        for (LoginType type : tmpTypeList) {
            switch (type) {
                case KEY_LOGIN_TYPE_EMAIL: {
                    dismissGuestPop();
                    thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                        if (mThirdBarLoginListener != null) {
                            mThirdBarLoginListener.onLogin(type);
                        }
                    });
                    break;
                }
                case KEY_LOGIN_TYPE_GUEST: {
                    // The guest icon is added only when both the isShowGuest preference (default
                    // true) and the remote showDeviceLogin flag allow it. Only this branch sets
                    // guestView.
                    if (FunSPref.getBool(context, "isShowGuest", true)) {
                        if (ConfigManager.getInstance().getConfig().showDeviceLogin) {
                            guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png", Gravity.CENTER, v -> {
                                if (isChecked) {
                                    if (mThirdBarLoginListener != null) {
                                        mThirdBarLoginListener.onLogin(LoginType.KEY_LOGIN_TYPE_GUEST);
                                    }
                                } else {
                                    FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                                }
                            });
                        }
                    }
                    break;
                }
                default: {
                    thirdView.addThird(type.icon, Gravity.CENTER, v -> {
                        if (isChecked) {
                            if (mThirdBarLoginListener != null) {
                                mThirdBarLoginListener.onLogin(type);
                            }
                        } else {
                            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                        }
                    });
                    break;
                }
            }
        }

        // Korea gets the three-box consent block from drawKoreaPrivacy. Other areas get one
        // checkbox plus agreement text, placed below the icons with the same margins.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout koreaLayout = drawKoreaPrivacy();
            RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(-1, -2);
            checkParams.addRule(RelativeLayout.BELOW, thirdView.getId());
            checkParams.topMargin = funSizeAdapter.realSize(28);
            checkParams.setMarginStart(funSizeAdapter.realSize(60));
            rootView.addView(koreaLayout, checkParams);
        } else {
            RelativeLayout koreaLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(-1, -2);
            checkParams.addRule(RelativeLayout.BELOW, thirdView.getId());
            checkParams.topMargin = funSizeAdapter.realSize(28);
            checkParams.setMarginStart(funSizeAdapter.realSize(60));
            rootView.addView(koreaLayout, checkParams);

            ImageView imgChecked = new ImageView(context);
            imgChecked.setId(FunResUtil.generateViewId());
            imgChecked.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams koreaPrivacyParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34), funSizeAdapter.realSize(34));
            koreaLayout.addView(imgChecked, koreaPrivacyParams);
            // The icon reflects the starting isChecked value. Each tap flips it through
            // refreshCheckedView.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
            }
            imgChecked.setOnClickListener(v -> refreshCheckedView(imgChecked));

            TextView tv_check_privacy = new TextView(context);
            tv_check_privacy.setTextColor(Color.parseColor("#FF999999"));
            setPrivacyText(tv_check_privacy);
            tv_check_privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
            tv_check_privacy.setIncludeFontPadding(false);
            tv_check_privacy.setGravity(Gravity.CENTER_VERTICAL);
            RelativeLayout.LayoutParams tv_check_privacy_params = new RelativeLayout.LayoutParams(-2, -2);
            tv_check_privacy_params.setMarginStart(funSizeAdapter.realSize(18));
            tv_check_privacy_params.topMargin = funSizeAdapter.realSize(2);
            tv_check_privacy_params.bottomMargin = funSizeAdapter.realSize(40);
            tv_check_privacy_params.addRule(RelativeLayout.END_OF, imgChecked.getId());
            koreaLayout.addView(tv_check_privacy, tv_check_privacy_params);
        }

        // The guest hint is posted 500 ms later instead of being shown during construction, and
        // only when a guest icon was actually added.
        if (guestView != null) {
            postDelayed(() -> showGuestPop(guestView), 500);
        }

        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the send action. Any other action falls back to the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendCode();
                    return true;
                }
                return false;
            }
        });
        etVerifyCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks run in this order: agreement, a fast-click guard, a non-empty phone, then a non-empty
     * code. Each failure shows a toast or log and stops. The country code is sent without "+", so
     * "+86" becomes "86".
     */
    private void login() {
        // The keyboard is hidden first so the toast or the next screen is not covered.
        hideKeyBoard(etVerifyCode);
        // 是否勾选
        if (!isChecked) {
            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
            return;
        }
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[PhoneLoginView|getCode] fast click");
            return;
        }
        if (null == etPhone || etPhone.getText().toString().isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
            return;
        }
        if (null == etVerifyCode || etVerifyCode.getText().toString().isEmpty()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
            return;
        }
        if (null != onPhoneLoginListener && null != cscText && null != this.etPhone && null != this.etVerifyCode) {
            String csc = cscText.getText().toString().replace("+", "");
            onPhoneLoginListener.onLogin(csc, etPhone.getText().toString(), etVerifyCode.getText().toString());
        }
    }

    /**
     * Requests are refused while a countdown is running, within a 3000 ms repeat-click window, or
     * when the phone is empty. A valid request logs the BI event, shows the loading view, calls
     * onSendCode with the code stripped of "+", and moves focus to the code field.
     */
    private void sendCode() {
        if (!isCountDownFinish) {
            FunLog.d("tvVerifyCode is false");
            return;
        }
        if (FPClickUtils.isFastClick(3000)) {
            FunLog.w("tvVerifyCode fast click");
            return;
        }
        if (null == etPhone || TextUtils.isEmpty(etPhone.getText().toString())) {
            FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
            return;
        }
        BIUtils.getVerificationCodeClick(fpUid, "login");
        if (null != onPhoneLoginListener
            && null != cscText
            && null != this.etPhone
            && !TextUtils.isEmpty(etPhone.getText().toString())) {
            FPLoadingView.showView();
            String csc = cscText.getText().toString().replace("+", "");
            onPhoneLoginListener.onSendCode(csc, etPhone.getText().toString());
            etVerifyCode.requestFocus();
        }
    }

    /**
     * Builds a vertical block of two horizontal rows. The first row holds the age box with the
     * all-agreement text, then the privacy box with its text. The second row holds the
     * user-agreement box and text. Built from init during construction, all three flags still hold
     * false, so every box starts unchecked.
     */
    private LinearLayout drawKoreaPrivacy() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(0, funSizeAdapter.realSize(10), 0, 0);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        linearLayout.addView(layout);

        ImageView imgChecked = new ImageView(getContext());
        imgChecked.setId(FunResUtil.generateViewId());
        imgChecked.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams koreaPrivacyParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(24), funSizeAdapter.realSize(24));
        layout.addView(imgChecked, koreaPrivacyParams);
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        // Each Korean icon toggles only its own flag, then recomputes isChecked and the button
        // look.
        imgChecked.setOnClickListener(v -> refreshAgeCheckedView(imgChecked));

        TextView tv_check_privacy = new TextView(getContext());
        tv_check_privacy.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tv_check_privacy, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);
        tv_check_privacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tv_check_privacy.setIncludeFontPadding(false);
        tv_check_privacy.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tv_check_privacy_params = new LinearLayout.LayoutParams(-2, -2);
        tv_check_privacy_params.setMarginStart(funSizeAdapter.realSize(18));
        tv_check_privacy_params.topMargin = funSizeAdapter.realSize(2);
        layout.addView(tv_check_privacy, tv_check_privacy_params);

        LinearLayout layout2 = new LinearLayout(getContext());
        layout2.setOrientation(LinearLayout.HORIZONTAL);
        layout2.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        linearLayout.addView(layout2);
        ImageView imgChecked2 = new ImageView(getContext());
        imgChecked2.setId(FunResUtil.generateViewId());
        imgChecked2.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams koreaPrivacyParams2 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(24), funSizeAdapter.realSize(24));
        koreaPrivacyParams2.setMarginStart(funSizeAdapter.realSize(18));
        // This box and its text are added to the first row, beside the age item, with an 18-unit
        // gap.
        layout.addView(imgChecked2, koreaPrivacyParams2);
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked2);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked2);
        }
        imgChecked2.setOnClickListener(v -> refreshPrivacyCheckedView(imgChecked2));
        TextView tv_check_privacy2 = new TextView(getContext());
        tv_check_privacy2.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tv_check_privacy2, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);
        tv_check_privacy2.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tv_check_privacy2.setIncludeFontPadding(false);
        tv_check_privacy2.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tv_check_privacy_params2 = new LinearLayout.LayoutParams(-2, -2);
        tv_check_privacy_params2.setMarginStart(funSizeAdapter.realSize(18));
        tv_check_privacy_params2.topMargin = funSizeAdapter.realSize(2);
        layout.addView(tv_check_privacy2, tv_check_privacy_params2);

        ImageView imgChecked3 = new ImageView(getContext());
        imgChecked3.setId(FunResUtil.generateViewId());
        imgChecked3.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams koreaPrivacyParams3 = new LinearLayout.LayoutParams(funSizeAdapter.realSize(24), funSizeAdapter.realSize(24));
        koreaPrivacyParams3.topMargin = funSizeAdapter.realSize(10);
        layout2.addView(imgChecked3, koreaPrivacyParams3);
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked3);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked3);
        }
        imgChecked3.setOnClickListener(v -> refreshUserCheckedView(imgChecked3));
        TextView tv_check_privacy3 = new TextView(getContext());
        tv_check_privacy3.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tv_check_privacy3, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);
        tv_check_privacy3.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24));
        tv_check_privacy3.setIncludeFontPadding(false);
        tv_check_privacy3.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams tv_check_privacy_params3 = new LinearLayout.LayoutParams(-2, -2);
        tv_check_privacy_params3.setMarginStart(funSizeAdapter.realSize(18));
        tv_check_privacy_params3.topMargin = funSizeAdapter.realSize(10);
        layout2.addView(tv_check_privacy3, tv_check_privacy_params3);

        return linearLayout;

    }

    /**
     * Uses the given view's window token. HIDE_NOT_ALWAYS leaves a keyboard the user opened
     * explicitly.
     */
    public void hideKeyBoard(View v) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rounded white box holding cscText with a down arrow at its end. The arrow is aligned to the
     * text's top and pushed down 14 units.
     */
    private View createCountryCode(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        RelativeLayout rlRoot = new RelativeLayout(context);
        rlRoot.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        rlRoot.setBackground(drawable);

        cscText = new TextView(context);
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.parseColor("#FF001111"));
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cscText.setTypeface(Typeface.DEFAULT_BOLD);
        // Forced left-to-right so a "+" prefix stays before the digits in right-to-left locales.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        cscText.setText("+" + defaultCsc);
        RelativeLayout.LayoutParams cscTextParams = new RelativeLayout.LayoutParams(-2, -2);
        cscTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        cscTextParams.setMarginStart(funSizeAdapter.realSize(18));
        cscTextParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        ImageView ivDown = new ImageView(context);
        RelativeLayout.LayoutParams ivDownParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(ivDown);
        ivDownParams.setMarginStart(funSizeAdapter.realSize(14));
        ivDownParams.topMargin = funSizeAdapter.realSize(14);
        ivDownParams.addRule(RelativeLayout.END_OF, cscText.getId());
        ivDownParams.addRule(RelativeLayout.ALIGN_TOP, cscText.getId());

        rlRoot.addView(cscText, cscTextParams);
        rlRoot.addView(ivDown, ivDownParams);

        return rlRoot;
    }

    /**
     * Created on first call with the given width and 400 units of height. Later calls only show it
     * again below the anchor, offset 5 units. A tapped row writes "+" plus that country's code and
     * closes the popup.
     */
    private void showCscPop(View anchorView, int width) {
        if (popupWindow == null) {
            CscListView countryListView = new CscListView(getContext());
            countryListView.setData(cscCountries);
            popupWindow = new PopupWindow(countryListView, width, funSizeAdapter.realSize(400));

            // Focusable, so the popup receives key events while open.
            popupWindow.setFocusable(true);
            //点击Item时更新区号并关闭弹窗
            countryListView.setOnItemClickListener((adapterView, view, i, l) -> {
                if (cscText != null) {
                    cscText.setText("+" + cscCountries.get(i).csc);
                }
                popupWindow.dismiss();
            });
        }
        popupWindow.showAsDropDown(anchorView, 0, funSizeAdapter.realSize(5));
    }

    /**
     * Rounded white single-line field for phone input with a phone-number keyboard and no
     * fullscreen editor. Its DONE action is replaced by SEND in init.
     */
    private EditText createPhone(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));

        EditText editText = new EditText(context);
        editText.setId(FunResUtil.generateViewId());
        editText.setSingleLine();
        editText.setBackground(drawable);
        editText.setHintTextColor(Color.parseColor("#FF999999"));
        editText.setPadding(funSizeAdapter.realSize(30), 0, funSizeAdapter.realSize(30), 0);
        editText.setTextColor(Color.parseColor("#FF001111"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        editText.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        return editText;
    }

    /**
     * Only the look changes: white text with a 0.95 press scale when the agreement is accepted and
     * a phone is entered, otherwise pale text with no scale. The button is never disabled here.
     */
    private void refreshNextOnClick() {
        if (nextView == null) return;
        if (isChecked && !etPhone.getText().toString().isEmpty()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1.0f, 0);
        }
    }

    /**
     * Non-Korea toggle. The new value is also written to the shared build info's
     * isDefaultPrivacyAgree, so a later init of this screen starts from it.
     */
    private void refreshCheckedView(ImageView imgChecked) {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        refreshNextOnClick();
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * Privacy toggle. isChecked becomes the AND of all three flags. Example: age and user already
     * ticked, so ticking privacy makes isChecked true and unticking it makes it false again.
     */
    private void refreshPrivacyCheckedView(ImageView imgChecked) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
    }

    /**
     * User-agreement toggle, with the same three-way AND as the other Korean handlers.
     */
    private void refreshUserCheckedView(ImageView imgChecked) {
        isKrCheckedUser = !isKrCheckedUser;
        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
    }

    /**
     * Age toggle, with the same three-way AND. The button look is refreshed afterwards.
     */
    private void refreshAgeCheckedView(ImageView imgChecked) {
        isKrCheckedAge = !isKrCheckedAge;
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
    }

    /**
     * Replaces any earlier touch listener on the view, so only the most recent scale setting
     * applies. Scale 1.0 with 0 ms gives no visible press effect. Returning false lets the view's
     * own click handling still run.
     */
    private void addClickScale(View v, float scale, long time) {
        if (v == null) {
            return;
        }
        v.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.animate().scaleX(scale).scaleY(scale).setDuration(time).start(); // 按下动画：缩小
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(time).start();  // 松开动画：恢复
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Stops the enter button's own animation. It is safe before init has created the button, since
     * it checks for null.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    /**
     * Runs the base class countdown on the send text. Each tick stores whether it has finished in
     * isCountDownFinish, which blocks sendCode until true. The timer is cancelled once it
     * finishes.
     */
    public void startCountDownTimer() {
        startCountDownTimer((finished, timer) -> {
            if (finished && null != timer) {
                timer.cancel();
            }
            isCountDownFinish = finished;
        }, tvVerifyCode);
    }

    /**
     * Must be set before the user acts. Without it, sendCode and login pass their checks but call
     * nothing.
     */
    public void setOnPhoneLoginListener(OnPhoneLoginListener listener) {
        onPhoneLoginListener = listener;
    }

    /**
     * Shows the slider captcha hosted in this view, forwarding its result to the given listener's
     * SmCaptcha.
     */
    public void showSmCaptchaView(EmailLoginView.OnSmCaptchaListener listener) {
        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), PhoneLoginView.this, getSizeAdapter(), listener::SmCaptcha);
    }

    /**
     * Closing also dismisses the guest popup, after the base class closes the view.
     */
    @Override
    public void closeCurrentView() {
        super.closeCurrentView();
        dismissGuestPop();
    }
}
