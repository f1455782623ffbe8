/*
 * Builds an email-and-verification-code login panel in code and routes user actions to listeners.
 * The panel holds a toolbar, a tip with a clickable account link, the email field with a validity
 * icon, the code field with a send label, an enter button, an "OR" divider, third-party login
 * icons and the agreement checkboxes. The isChecked flag is shared state: build config seeds it,
 * the checkboxes toggle it, and it gates login(), the guest and default third-party icons, and the
 * enter button's active style. The isCountDownFinish flag blocks repeat sends while a countdown
 * runs. Email-related events go to OnEmailLoginListener, and third-party taps go to
 * mThirdBarLoginListener.
 */
package com.obterex.sdk.account.view.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.bi.BIUtils;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal.LoginType;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.base.FPLoginBaseView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarViewNew;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱登录界面
 */
@SuppressLint("ViewConstructor")
public class EmailLoginView extends FPLoginBaseView<EmailLoginView> {

    private EditText etEmail;
    private EditText etVerifyCode;
    private TextView tvVerifyCode;
    /**
     * Shown only while emailValid() holds. The text watcher on etEmail toggles it after every
     * edit.
     */
    private ImageView ivValid;

    private ButtonView nextView;
    /**
     * Stays null unless the guest icon is actually added in init. When it is set, init schedules
     * showGuestPop on it.
     */
    View guestView = null;

    /**
     * The agreement state. Outside Korea it starts from build info. In Korea it becomes true only
     * when all three Korea checkboxes are ticked. login(), the guest icon, the default third-party
     * icons and refreshNextOnClick all read it.
     */
    private boolean isChecked = false;

    private OnEmailLoginListener onEmailLoginListener;

    /**
     * pageType is assigned before init because init reads it to choose the tip text. Field
     * initializers such as fpUid = "0" and the false Korea flags have already run at this point,
     * after super returns.
     */
    public EmailLoginView(Context context, List<LoginType> bindSupportTypeList, int pageType, String PAGE_ID) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        this.pageType = pageType;
        init(context, bindSupportTypeList);
        FunLog.e("EmailLoginView +++++++++++");
    }

    /**
     * Stays "0" when AccountManager has no user. It is passed to the verification-code click event
     * in sendCode.
     */
    private String fpUid = "0";
    private final int pageType;

    /**
     * Adds every child to the RelativeLayout returned by createView. Most children are anchored
     * BELOW the previous view's id, so each id must be generated before a later view's params
     * reference it. The statements run top to bottom in screen order.
     */
    public void init(Context context, List<LoginType> bindSupportTypeList) {
        RelativeLayout content = createView(640, 649);
        // The user id is captured once at build time. A later login does not update fpUid for this
        // view.
        if (AccountManager.getInstance().getFpUser() != null) {
            fpUid = String.valueOf(AccountManager.getInstance().getFpUser().fpUid); //obterex id
        }
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 非韩国地区，按配置决定是否默认勾选隐私政策
        if (!ConfigManager.getInstance().isKorea()) {
            // In the Korea region this branch is skipped and isChecked stays false until the three
            // checkboxes in drawKoreaPrivacy are all ticked.
            isChecked = ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree;
        }

        ToolbarViewNew toolbarView = new ToolbarViewNew(context, funSizeAdapter, false);
        toolbarView.setId(FunResUtil.generateViewId());
        // The guest popup is dismissed before the close is forwarded, so it is not left on screen
        // after the panel goes away. A null listener only skips the forward.
        toolbarView.setOnClosedListener(view -> {
            dismissGuestPop();
            if (onEmailLoginListener != null) {
                onEmailLoginListener.onToolbarClosed();
            }
        });
        content.addView(toolbarView);

        RelativeLayout.LayoutParams tipsContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        tipsContainerParams.addRule(RelativeLayout.BELOW, toolbarView.getId());
        tipsContainerParams.setMargins(funSizeAdapter.realSize(60f), 0, funSizeAdapter.realSize(60f), 0);

        TextView tvTips = new TextView(getContext());
        tvTips.setId(FunResUtil.generateViewId());
        tvTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
        tvTips.setTextColor(Color.parseColor("#FF999999"));

        content.addView(tvTips, tipsContainerParams);

        String accountStr;
        // A CN game area uses a different account-name string. That string becomes the clickable
        // prefix of the tip.
        if (ConfigManager.getInstance().getBuildInfo().gameArea == FPAccountAreaEnum.CN) {
            accountStr = FunResUtil.getString("fp_account_ui__obterex_account_cn");
        } else {
            accountStr = FunResUtil.getString("fp_account_ui__obterex_account");
        }
        // The message is the account name followed by the tip text, so the link text is always the
        // leading part.
        String message = accountStr + FunResUtil.getString("fp_account_ui__login_kg_tips");
        SpannableString spannableString = new SpannableString(message);

        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (onEmailLoginListener != null) {
                    onEmailLoginListener.onClickTips();
                } else {
                    FunLog.w("onEmailLoginListener is null");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // 显示下划线
                ds.setUnderlineText(true);
            }
        };
        try {
            // Because message starts with accountStr, index is 0 here. For a 7-character name the
            // span covers [0, 7). SPAN_EXCLUSIVE_INCLUSIVE lets text inserted at the span's end
            // join the link. The try block catches any Throwable from setSpan and prints it, and
            // the tip is then shown without a link.
            int index = message.indexOf(accountStr);
            if (index >= 0) {
                spannableString.setSpan(myClickableSpan, index, index + accountStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Without LinkMovementMethod the TextView does not dispatch taps to the ClickableSpan, so
        // onClickTips would never fire.
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());

        tvTips.setText(spannableString);

        //游客提示修改
        if (ConfigManager.getInstance().getBuildInfo().isFromFPXSDK) {
            if (pageType == 6) {
                tvTips.setText(FunResUtil.getString("fp_account_ui__login_guest_tips"));
            } else {
                tvTips.setVisibility(View.GONE);
            }
        }
        ShadowViewCard3 emailContainer = new ShadowViewCard3(context);
        emailContainer.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams emailContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80f));
        emailContainerParams.addRule(RelativeLayout.BELOW, tvTips.getId());
        emailContainerParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(20f), funSizeAdapter.realSize(60f), 0);

        // IME_ACTION_SEND pairs with the editor listener at the end of init, so the keyboard's
        // send key calls sendCode.
        etEmail = createInput(context, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, FunResUtil.getString("fp_account_ui__hint_login_email"));
        etEmail.setId(FunResUtil.generateViewId());
        etEmail.setSingleLine(true);
        etEmail.setImeOptions(EditorInfo.IME_ACTION_SEND);
        RelativeLayout.LayoutParams etPrefsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80f));

        content.addView(emailContainer, emailContainerParams);
        emailContainer.addView(etEmail, etPrefsParams);

        ivValid = new ImageView(context);
        RelativeLayout.LayoutParams ivValidParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(44f), funSizeAdapter.realSize(44f));
        ivValidParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        ivValidParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ivValidParams.setMarginEnd(funSizeAdapter.realSize(funSizeAdapter.realSize(28f)));
        emailContainer.addView(ivValid, ivValidParams);
        // The icon is loaded once and hidden until the text watcher finds a valid address.
        ImgLoader.load("android_asset://fp_res/fp__valid.png").into(ivValid);
        ivValid.setVisibility(View.GONE);

        ShadowViewCard3 codeContainer = new ShadowViewCard3(context);
        codeContainer.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams emailVerifyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80f));
        emailVerifyParams.addRule(RelativeLayout.BELOW, emailContainer.getId());
        emailVerifyParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(20f), funSizeAdapter.realSize(60f), 0);

        // A horizontal row holding a fixed 320-unit code input, a 1-unit-wide divider, and the
        // send label, which fills the remaining width.
        LinearLayout flEmailCode = new LinearLayout(context);
        flEmailCode.setOrientation(LinearLayout.HORIZONTAL);
        flEmailCode.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        flEmailCode.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams flEmailCodeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        codeContainer.addView(flEmailCode, flEmailCodeParams);

        // Numeric input only. login() also requires exactly 6 characters before forwarding the
        // code.
        etVerifyCode = createInput(context, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__input_verify_code"));
        etVerifyCode.setId(FunResUtil.generateViewId());
        etVerifyCode.setSingleLine(true);
        etVerifyCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        RelativeLayout.LayoutParams etVerifyCodeParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(320f), funSizeAdapter.realSize(80f));

        View view = new View(context);
        view.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1f), funSizeAdapter.realSize(50f));

        tvVerifyCode = new TextView(context);
        RelativeLayout.LayoutParams tvVerifyCodeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tvVerifyCode.setId(FunResUtil.generateViewId());
        tvVerifyCode.setText(FunResUtil.getString("fp_account_ui__send"));
        tvVerifyCode.setTextColor(Color.parseColor("#FFFE6917"));
        tvVerifyCode.setGravity(Gravity.CENTER);
        tvVerifyCode.setLeft(funSizeAdapter.realSize(20f));
        // Tapping the label goes through the same sendCode gate as the keyboard send key. A tap
        // during a countdown is ignored.
        tvVerifyCode.setOnClickListener(v -> sendCode());

        content.addView(codeContainer, emailVerifyParams);
        flEmailCode.addView(etVerifyCode, etVerifyCodeParams);
        flEmailCode.addView(view, viewParams);
        flEmailCode.addView(tvVerifyCode, tvVerifyCodeParams);

        // The button starts in the dimmed text color. refreshNextOnClick switches it to white only
        // when isChecked is true and the email is valid.
        nextView = new ButtonView(context, FunResUtil.getString("fp_account_ui__enter_game"), funSizeAdapter);
        nextView.setId(FunResUtil.generateViewId());
        nextView.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80f));
        nextContainerParams.addRule(RelativeLayout.BELOW, codeContainer.getId());
        nextContainerParams.setMargins(funSizeAdapter.realSize(60f), funSizeAdapter.realSize(40f), funSizeAdapter.realSize(60f), 0);

        content.addView(nextView, nextContainerParams);
        // The button always calls login(), even when it looks inactive. login() then shows the
        // reason for refusing through a toast.
        nextView.setOnButtonClickListener(v -> login());

        // 监听用户输入邮箱
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                ivValid.setVisibility(emailValid() ? View.VISIBLE : View.GONE);
                refreshNextOnClick();
            }
        });
        //监听 email触屏操作
        etEmail.setOnTouchListener((view1, motionEvent) -> {
            dismissGuestPop();
            return false;
        });

        // This is the divider row: two lines with equal weight flank the "OR" label, and the row
        // sits directly below the enter button.
        LinearLayout flNext = new LinearLayout(context);
        flNext.setId(FunResUtil.generateViewId());
        flNext.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams thirdTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        thirdTitleParams.addRule(RelativeLayout.BELOW, nextView.getId());
        thirdTitleParams.setMargins(funSizeAdapter.realSize(40f), funSizeAdapter.realSize(15f), funSizeAdapter.realSize(40f), 0);

        content.addView(flNext, thirdTitleParams);

        View lineLeft = new View(context);
        lineLeft.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lineLeftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1f));
        // The width is MATCH_PARENT but weight 1 on both lines, so the lines split the space left
        // after the label and margins equally.
        lineLeftParams.weight = 1;
        lineLeftParams.setMarginEnd(funSizeAdapter.realSize(34f));
        flNext.addView(lineLeft, lineLeftParams);

        TextView centerTitle = new TextView(context);
        centerTitle.setText("OR");
        centerTitle.setTextColor(Color.parseColor("#FFC3C3C5"));
        centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(15f));
        flNext.addView(centerTitle);

        View lineRight = new View(context);
        lineRight.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        LinearLayout.LayoutParams lineRightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(1f));
        lineRightParams.weight = 1;
        flNext.addView(lineRight, lineRightParams);

        ThirdView thirdView = new ThirdView();
        thirdView.createView(context, content, flNext.getId());
        // Any tap reported by ThirdView through this listener dismisses the guest popup.
        thirdView.setOnThirdViewListener(this::dismissGuestPop);

        // A null list is treated as empty. The copy means removing EMAIL below never changes the
        // caller's list.
        List<LoginType> supportTypeList = bindSupportTypeList == null ? new ArrayList<>() : bindSupportTypeList;
        List<LoginType> realBindSupportTypeList = new ArrayList<>(supportTypeList);
        // Email is removed because this page is already the email method. Only the other methods
        // become third-party icons.
        realBindSupportTypeList.remove(LoginType.KEY_LOGIN_TYPE_EMAIL);

        // Example: [EMAIL, PHONE] becomes [PHONE], size 1 and not guest, so the else branch shows
        // the divider. Empty input sends true to thirdView and hides the divider. For [GUEST] with
        // the "isShowGuest" preference false, the same happens only when showDeviceLogin is off;
        // otherwise this block changes neither view.
        if (realBindSupportTypeList.size() < 1) {
            thirdView.setVisibility(true);
            flNext.setVisibility(View.GONE);
        } else if (realBindSupportTypeList.size() == 1 && realBindSupportTypeList.get(0) == LoginType.KEY_LOGIN_TYPE_GUEST && !FunSPref.getBool(context, "isShowGuest", true)) {
            if (!ConfigManager.getInstance().getConfig().showDeviceLogin) {
                thirdView.setVisibility(true);
                flNext.setVisibility(View.GONE);
            }
        } else {
            thirdView.setVisibility(false);
            flNext.setVisibility(View.VISIBLE);
        }

        // The phone icon skips the agreement check and dismisses the guest popup first. Guest and
        // all other types require isChecked and otherwise show the non-agreement toast.
        for (final LoginType type : realBindSupportTypeList) {
            switch (type) {
                case KEY_LOGIN_TYPE_PHONE:
                    thirdView.addThird(type.icon, Gravity.CENTER, view12 -> {
                        dismissGuestPop();
                        if (mThirdBarLoginListener != null) {
                            mThirdBarLoginListener.onLogin(type);
                        }
                    });
                    break;
                case KEY_LOGIN_TYPE_GUEST:// 游客登陆要进行是否隐藏游客模式的逻辑判断，先隐藏游客
                    // The guest icon is added only when both the stored "isShowGuest" preference
                    // (default true) and the server config allow it. Only this path sets
                    // guestView.
                    if (FunSPref.getBool(context, "isShowGuest", true) && ConfigManager.getInstance().getConfig().showDeviceLogin) {
                        guestView = thirdView.addThird("android_asset://fp_res/fp__login_type_guest.png",
                                Gravity.CENTER, v -> {
                                    if (isChecked) {
                                        if (mThirdBarLoginListener != null) {
                                            mThirdBarLoginListener.onLogin(LoginType.KEY_LOGIN_TYPE_GUEST);
                                        }
                                    } else {
                                        FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"));
                                    }
                                });
                    }
                    break;
                default:
                    thirdView.addThird(type.icon, Gravity.CENTER, view13 -> {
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

        // Korea builds get three separate agreement checkboxes, and every other build gets one
        // checkbox plus text. In both cases the block is placed below thirdView.
        if (ConfigManager.getInstance().isKorea()) {
            LinearLayout koreaPrivacy = drawKoreaPrivacy();

            RelativeLayout.LayoutParams privacyContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            privacyContainerParams.addRule(RelativeLayout.BELOW, thirdView.getId());
            privacyContainerParams.topMargin = funSizeAdapter.realSize(28f);
            privacyContainerParams.setMarginStart(funSizeAdapter.realSize(60f));

            content.addView(koreaPrivacy, privacyContainerParams);

        } else {
            RelativeLayout privacyContainer = new RelativeLayout(context);

            RelativeLayout.LayoutParams privacyContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            privacyContainerParams.addRule(RelativeLayout.BELOW, thirdView.getId());
            privacyContainerParams.topMargin = funSizeAdapter.realSize(28f);
            privacyContainerParams.setMarginStart(funSizeAdapter.realSize(60f));

            content.addView(privacyContainer, privacyContainerParams);

            ImageView ivChecked = new ImageView(context);
            ivChecked.setId(FunResUtil.generateViewId());
            ivChecked.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams ivCheckedParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(34f), funSizeAdapter.realSize(34f));

            privacyContainer.addView(ivChecked, ivCheckedParams);

            // The first image reflects isChecked as seeded from build info. refreshCheckedView
            // then keeps the image and the flag in step.
            if (isChecked) {
                ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(ivChecked);
            } else {
                ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(ivChecked);
            }
            ivChecked.setOnClickListener(v -> refreshCheckedView(ivChecked));

            TextView tvPrivacy = new TextView(context);
            tvPrivacy.setTextColor(Color.parseColor("#FF999999"));
            // The single-argument setPrivacyText from the base view fills the agreement text. The
            // Korea rows use the three-argument form instead.
            setPrivacyText(tvPrivacy);

            tvPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
            tvPrivacy.setIncludeFontPadding(false);//去除上下padding
            tvPrivacy.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams tvPrivacyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tvPrivacyParams.setMarginStart(funSizeAdapter.realSize(18f));
            tvPrivacyParams.topMargin = funSizeAdapter.realSize(2f);
            // This bottom margin gives the privacy row the space under it at the foot of the
            // panel.
            tvPrivacyParams.bottomMargin = funSizeAdapter.realSize(40f);
            tvPrivacyParams.addRule(RelativeLayout.END_OF, ivChecked.getId());

            privacyContainer.addView(tvPrivacy, tvPrivacyParams);
        }

        if (guestView != null) {
            // The popup is posted with a 500 ms delay instead of being shown during init. It is
            // anchored to the guest icon.
            postDelayed(() -> showGuestPop(guestView), 500);
        }

        // Only IME_ACTION_SEND, which etEmail requests, triggers sendCode. Other actions return
        // false so default handling continues.
        etEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendCode();
                return true;
            }
            return false;
        });

        // The keyboard's done key on the code field runs the same gated login() as the button.
        etVerifyCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                login();
                return true;
            }
            return false;
        });

    }


    /**
     * The three Korea agreement flags. Each of the three Korea toggles sets isChecked to the AND
     * of all three, so unticking any one revokes agreement.
     */
    public boolean isKrCheckedPrivacy = false;
    public boolean isKrCheckedUser = false;
    public boolean isKrCheckedAge = false;

    /**
     * 韩服隐私协议相关View
     *
     * @return VIEW
     */
    private LinearLayout drawKoreaPrivacy() {
        // Builds a vertical container of two rows. The first row holds the age checkbox and text,
        // then the privacy checkbox and text. The second row holds the user checkbox and text.
        // Each checkbox toggles its own flag through a refresh method.
        LinearLayout koreaPrivacy = new LinearLayout(getContext());
        koreaPrivacy.setOrientation(LinearLayout.VERTICAL);

        LinearLayout oneLayout = new LinearLayout(getContext());
        oneLayout.setOrientation(LinearLayout.HORIZONTAL);

        oneLayout.setPadding(0, funSizeAdapter.realSize(10f), 0, 0);
        oneLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        koreaPrivacy.addView(oneLayout);

        ImageView ivAgeChecked = new ImageView(getContext());
        ivAgeChecked.setId(FunResUtil.generateViewId());
        ivAgeChecked.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams ivCheckedParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(24f), funSizeAdapter.realSize(24f));

        oneLayout.addView(ivAgeChecked, ivCheckedParams);

        // The flags are still false when init runs, because field initializers precede the
        // constructor body. All three boxes therefore start unticked.
        if (isKrCheckedAge) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(ivAgeChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(ivAgeChecked);
        }
        ivAgeChecked.setOnClickListener(v -> refreshAgeCheckedView(ivAgeChecked));

        TextView tvAgePrivacy = new TextView(getContext());
        tvAgePrivacy.setTextColor(Color.parseColor("#FF999999"));
        // Each Korea row uses the three-argument setPrivacyText, passing its own agreement string
        // and true.
        setPrivacyText(tvAgePrivacy, FunResUtil.getString("fp_account_ui__user_agreement_all"), true);

        tvAgePrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
        tvAgePrivacy.setIncludeFontPadding(false);//去除上下padding
        tvAgePrivacy.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams tvPrivacyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvPrivacyParams.setMarginStart(funSizeAdapter.realSize(18f));
        tvPrivacyParams.topMargin = funSizeAdapter.realSize(2f);

        oneLayout.addView(tvAgePrivacy, tvPrivacyParams);

        LinearLayout twoLayout = new LinearLayout(getContext());
        twoLayout.setOrientation(LinearLayout.HORIZONTAL);
        twoLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        koreaPrivacy.addView(twoLayout);

        ImageView twoIvPrivacyChecked = new ImageView(getContext());
        twoIvPrivacyChecked.setId(FunResUtil.generateViewId());
        twoIvPrivacyChecked.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams twoCheckedParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(24f), funSizeAdapter.realSize(24f));
        twoCheckedParams.setMarginStart(funSizeAdapter.realSize(18f));

        oneLayout.addView(twoIvPrivacyChecked, twoCheckedParams);

        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(twoIvPrivacyChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(twoIvPrivacyChecked);
        }
        twoIvPrivacyChecked.setOnClickListener(v -> refreshPrivacyCheckedView(twoIvPrivacyChecked));

        TextView tvTwoPrivacy = new TextView(getContext());
        tvTwoPrivacy.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvTwoPrivacy, FunResUtil.getString("fp_account_ui__user_agreement_privacy"), true);

        tvTwoPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
        tvTwoPrivacy.setIncludeFontPadding(false);//去除上下padding
        tvTwoPrivacy.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams tvPrivacyTwoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvPrivacyTwoParams.setMarginStart(funSizeAdapter.realSize(18f));
        tvPrivacyTwoParams.topMargin = funSizeAdapter.realSize(2f);

        oneLayout.addView(tvTwoPrivacy, tvPrivacyTwoParams);

        ImageView ivUserChecked = new ImageView(getContext());
        ivUserChecked.setId(FunResUtil.generateViewId());
        ivUserChecked.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams userCheckedParams = new LinearLayout.LayoutParams(funSizeAdapter.realSize(24f), funSizeAdapter.realSize(24f));
        userCheckedParams.topMargin = funSizeAdapter.realSize(10f);

        twoLayout.addView(ivUserChecked, userCheckedParams);

        if (isKrCheckedUser) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(ivUserChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(ivUserChecked);
        }
        ivUserChecked.setOnClickListener(v -> refreshUserCheckedView(ivUserChecked));

        TextView tvUserPrivacy = new TextView(getContext());
        tvUserPrivacy.setTextColor(Color.parseColor("#FF999999"));
        setPrivacyText(tvUserPrivacy, FunResUtil.getString("fp_account_ui__user_agreement_user"), true);

        tvUserPrivacy.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(24f));
        tvUserPrivacy.setIncludeFontPadding(false);//去除上下padding
        tvUserPrivacy.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams userPrivacyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        userPrivacyParams.setMarginStart(funSizeAdapter.realSize(18f));
        userPrivacyParams.topMargin = funSizeAdapter.realSize(10f);

        twoLayout.addView(tvUserPrivacy, userPrivacyParams);
        return koreaPrivacy;
    }

    /**
     * 登录
     */
    private void login() {
        // The keyboard is hidden first so the toasts below are not covered. The checks then run in
        // order: agreement, fast click, email format, code length. Example: valid email with code
        // "12345" reaches the last toast. The same email with "123456" calls onLogin.
        hideKeyBoard(etVerifyCode);
        if (!isChecked) {
            FPToast.show(FunResUtil.getString("fp_account_ui__non_agreement_toast"), false);
            return;
        }
        // The fast-click guard runs after the agreement check, so the non-agreement toast appears
        // even on rapid taps.
        if (FPClickUtils.isFastClick()) {
            FunLog.e("[EmailLoginView|getCode] fast click");
            return;
        }
        if (!emailValid()) {
            FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
            return;
        }

        // length() counts characters in the field, so only exactly six characters pass. A missing
        // listener makes a valid login do nothing.
        if (etVerifyCode != null && etVerifyCode.length() == 6) {
            if (onEmailLoginListener != null) {
                onEmailLoginListener.onLogin(etEmail.getText().toString(), etVerifyCode.getText().toString());
            }
        } else {
            FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
        }
    }

    /**
     * False while a countdown is running, which blocks sendCode. The countdown callback sets it
     * back to true when the countdown finishes.
     */
    private boolean isCountDownFinish = true;

    /**
     * 发送验证码
     */
    private void sendCode() {
        // A tap or send key during the countdown only logs and returns, so no second code request
        // is made.
        if (!isCountDownFinish) {
            FunLog.d("tvVerifyCode is false");
            return;
        }
        if (etEmail != null && emailValid()) {
            // The click event is recorded before the listener is called, so it is logged even when
            // no listener is set.
            BIUtils.getVerificationCodeClick(fpUid, "login");
            if (onEmailLoginListener != null) {
                onEmailLoginListener.onSendCode(etEmail.getText().toString());
            }

            // The base startCountDownTimer drives tvVerifyCode and reports progress to this
            // callback. When isFinish is true the timer is cancelled and sending is unblocked.
            startCountDownTimer((isFinish, countDownTimer) -> {
                if (isFinish && countDownTimer != null) {
                    countDownTimer.cancel();
                }
                isCountDownFinish = isFinish;
            }, tvVerifyCode);
            // Focus moves to the code field so the user can type the code at once.
            etVerifyCode.requestFocus();
        } else {
            FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
        }
    }

    /**
     * 判断是否可以点击进入游戏
     */
    private void refreshNextOnClick() {
        // Returns early if the button has not been created yet.
        if (nextView == null) {
            return;
        }
        // The active style sets a 0.95 press scale over 150 ms. The inactive style sets scale 1.0
        // with duration 0, so pressing shows no shrink. Each call replaces the button's touch
        // listener instead of adding another one.
        if (isChecked && emailValid()) {
            nextView.setTextColor(Color.parseColor("#FFFFFFFF"));
            addClickScale(nextView, 0.95f, 150);
        } else {
            nextView.setTextColor(Color.parseColor("#FFFFAD80"));
            addClickScale(nextView, 1.0f, 0);
        }
    }

    /**
     * 设置checkBox勾选状态
     */
    private void refreshCheckedView(ImageView imgChecked) {
        // Toggles the agreement flag and its image, then restyles the enter button.
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        refreshNextOnClick();
        // The choice is written back to the shared build info. A later EmailLoginView outside
        // Korea starts from it when init reads isDefaultPrivacyAgree.
        ConfigManager.getInstance().getBuildInfo().isDefaultPrivacyAgree = isChecked;
    }

    /**
     * 韩服协议相关勾选项
     *
     * @param imgChecked
     */
    private void refreshPrivacyCheckedView(ImageView imgChecked) {
        isKrCheckedPrivacy = !isKrCheckedPrivacy;
        if (isKrCheckedPrivacy) {
            ImgLoader.load("android_asset://fp_res/fp__checked_true.png").into(imgChecked);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__checked_false.png").into(imgChecked);
        }
        // Example: with age and user ticked, ticking privacy makes isChecked true. Unticking any
        // one box makes it false again. The Korea toggles do not write back to build info.
        if (isKrCheckedAge && isKrCheckedUser && isKrCheckedPrivacy) {
            isChecked = true;
        } else {
            isChecked = false;
        }
        refreshNextOnClick();
    }

    /**
     * Toggles the user-agreement flag and its image. Like the other Korea toggles, it recomputes
     * isChecked from all three flags and restyles the enter button.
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
     * Toggles the age flag and its image, then recomputes isChecked from all three Korea flags.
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

    private void addClickScale(View view, float scale, long duration) {
        if (view == null) {
            return;
        }
        // setOnTouchListener replaces any earlier listener, so only the latest scale and duration
        // apply.
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // 按钮按下时缩放
                    view.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // 按钮松开或取消时还原
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(duration).start();
                    break;
                default:
                    break;
            }
            // Because the event is not consumed, the button's own click handling, which calls
            // login(), still runs.
            return false;  // 不消费事件
        });
    }

    private boolean emailValid() {
        return !etEmail.getText().toString().isEmpty() && etEmail.getText().toString().matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    }

    /**
     * Left empty; all building happens in init, which the constructor calls.
     */
    @Override
    public void initView(Context context) {

    }

    /**
     * Forwards to nextView.stop(). Nothing happens when the button does not exist.
     */
    public void stopButtonAnimation() {
        if (nextView != null) {
            nextView.stop();
        }
    }

    public void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly forced it open.
            imm.hideSoftInputFromWindow(v.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Until a listener is set, onLogin, onSendCode and toolbar close are skipped silently, and a
     * tip-link tap only logs a warning.
     */
    public void setOnEmailLoginListener(OnEmailLoginListener onEmailLoginListener) {
        this.onEmailLoginListener = onEmailLoginListener;
    }

    /**
     * Receives the entered email and code from login(), the email from sendCode(), tip-link taps,
     * and toolbar close through the inherited onToolbarClosed.
     */
    public interface OnEmailLoginListener extends OnToolbarListener {

        void onLogin(String email, String code);

        void onSendCode(String email);

        //提示文字中账号链接的点击事件
        void onClickTips();
    }

    public interface OnSmCaptchaListener {
        void SmCaptcha();
    }

    /**
     * 展示滑块验证界面
     *
     * @param smCaptchaListener
     */
    public void showSmCaptchaView(OnSmCaptchaListener smCaptchaListener) {
        // The method reference is evaluated immediately, so a null smCaptchaListener throws
        // NullPointerException here rather than when the captcha finishes.
        SMCaptchaManager.getInstance()
                .showSmCaptcha(getContext(), this, getSizeAdapter(), smCaptchaListener::SmCaptcha);
    }

    /**
     * Lets outside code start the same countdown that sendCode uses, with the same callback.
     * Sending stays blocked until the countdown finishes.
     */
    public void startCountDownTimer() {
        startCountDownTimer((isFinish, countDownTimer) -> {
            if (isFinish && countDownTimer != null) {
                countDownTimer.cancel();
            }
            isCountDownFinish = isFinish;
        }, tvVerifyCode);
    }

    @Override
    public void closeCurrentView() {
        // The base close runs first, then the guest popup is dismissed so it does not stay on
        // screen after the view closes.
        super.closeCurrentView();
        dismissGuestPop();
    }
}
