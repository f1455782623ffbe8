/*
 * Builds a phone-binding dialog entirely in code. A centered white card holds a title toolbar, a
 * hint line, a row with the calling code and phone field, a row with a six-digit code field and a
 * get-code label, and a confirm button. The page type given to the constructor picks the title,
 * hint, button label and whether the number can be edited. Taps are not handled here but passed to
 * an OnBindPhoneViewListener as the page type, the calling code without its plus sign, the phone
 * text and the code text. After a code request the caller calls startCountDownTimer, which removes
 * the get-code tap handler and counts sixty seconds on the label before putting a handler back.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.base.FPCenterBaseView;
import com.obterex.sdk.account.view.login.CscListView;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ShadowViewCard3;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.List;

public class BindPhoneView extends FPCenterBaseView<BindPhoneView> {


    /**
     * Page types passed as pageType. In init any value other than TYPE_BIND_ACTION or
     * TYPE_CHANGE_BIND_ACTION takes the else branches, so it behaves like TYPE_NEW_BIND_ACTION.
     */
    public static final int TYPE_BIND_ACTION = 1;
    public static final int TYPE_CHANGE_BIND_ACTION = 2;
    public static final int TYPE_NEW_BIND_ACTION = 3;
    private final int mPageType;
    /**
     * Calling code without a plus sign, read from the config. The bind and new-bind types show it
     * as "+" + defaultCsc.
     */
    private String defaultCsc;
    FunSizeAdapter funSizeAdapter;
    private TextView cscText;
    private EditText phoneEdit;
    private TextView sendCodeTxt;
    private ButtonView nextBtn;
    private OnBindPhoneViewListener mOnBindPhoneViewListener;
    /**
     * Created on the first showCscPop call and reused on later calls, so the country list view is
     * built once.
     */
    PopupWindow popupWindow;

    /**
     * Assigned only in startCountDownTimer, and each call replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    /**
     * The same list is given to the popup as its data and is indexed by the clicked position, so
     * both read the same order.
     */
    private List<FPConfig.CscCountry> cscCountries;


    /**
     * When ConfigManager has no config the constructor returns before init. The card is then never
     * built and every view field stays null, so the public methods below do nothing because of
     * their null checks.
     */
    public BindPhoneView(Context context,String PAGE_ID, int pageType) {
        super(context);
        setGroupAndViewId("fp-user-center",PAGE_ID);
        funSizeAdapter = getSizeAdapter();
        mPageType = pageType;
        if(ConfigManager.getInstance().getConfig() == null){
            return;
        }
        defaultCsc = ConfigManager.getInstance().getConfig().defaultMobileCsc;
        cscCountries = ConfigManager.getInstance().getConfig().getCscList();
        init();
    }

    /**
     * Left empty. All views are built by init, which the constructor calls.
     */
    @Override
    public void initView(Context context) {

    }

    /**
     * Builds the whole card and connects every listener. It reads the view fields it assigns, so
     * it must run once, after mPageType, defaultCsc and cscCountries are set.
     */
    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view fills its parent with a translucent black backdrop, and the white card of 640
        // by 473 units is centered on it with 30-unit rounded corners.
        setBackgroundColor(Color.parseColor("#40000000"));
        RelativeLayout containerView = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(640)
                , funSizeAdapter.realSize(473));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(containerView, layoutParams);
        GradientDrawable containerGd = new GradientDrawable();
        containerGd.setShape(GradientDrawable.RECTANGLE);
        containerGd.setCornerRadius(funSizeAdapter.realSize(30));
        containerGd.setColor(Color.parseColor("#FFFFFFFF"));
        containerView.setBackground(containerGd);
        // Only the change-bind branch reads this. Its displayName fills the phone field and
        // info.name becomes the shown calling code.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser()
                .getBindInfo(ConstantInternal.LoginType.KEY_LOGIN_TYPE_PHONE);
        String title;
        if(mPageType == TYPE_BIND_ACTION){
            title = FunResUtil.getString("fp_account_ui__bind_phone");
        }else if(mPageType == TYPE_CHANGE_BIND_ACTION){
            title = FunResUtil.getString("fp_account_ui__switch_bind_phone");
        }else{
            title = FunResUtil.getString("fp_account_ui__switch_bind_phone_new");
        }
        ToolbarView toolbarView = new ToolbarView(getContext(), title, funSizeAdapter,false);
        toolbarView.setId(FunResUtil.generateViewId());
        // Closing is only reported through onToolbarClosed, and this view does nothing else on
        // close.
        toolbarView.setOnClosedListener(v -> {
            if(mOnBindPhoneViewListener != null){
                mOnBindPhoneViewListener.onToolbarClosed();
            }
        });
        containerView.addView(toolbarView);
        // 文本提示
        TextView hintTxt1 = new TextView(getContext());
        hintTxt1.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW,toolbarView.getId());
        lp.setMarginStart(funSizeAdapter.realSize(40));
        // For TYPE_BIND_ACTION the hint text stays empty. The hint view is still added, because
        // the phone row is placed BELOW it.
        String hintTxt = "";
        if(mPageType == TYPE_CHANGE_BIND_ACTION){
            hintTxt = FunResUtil.getString("fp_account_ui__bind_phone_confirm");
        }else if(mPageType == TYPE_NEW_BIND_ACTION){
            hintTxt = FunResUtil.getString("fp_account_ui__bind_phone_new_confirm");
        }
        hintTxt1.setText(hintTxt);
        hintTxt1.setTextColor(Color.parseColor("#FF999999"));
        hintTxt1.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSize(24));
        containerView.addView(hintTxt1,lp);

        // Rows are chained with BELOW rules: toolbar, hint, phone row, code row, button. Each row
        // needs a generated id so the next rule can refer to it.
        ShadowViewCard3 phoneEntryContainerView = new ShadowViewCard3(getContext());
        phoneEntryContainerView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams phoneEntryLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        phoneEntryLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        phoneEntryLp.addRule(RelativeLayout.BELOW,hintTxt1.getId());
        phoneEntryLp.setMarginStart(funSizeAdapter.realSize(40));
        phoneEntryLp.setMarginEnd(funSizeAdapter.realSize(40));
        phoneEntryLp.topMargin = funSizeAdapter.realSize(15);
        containerView.addView(phoneEntryContainerView,phoneEntryLp);

        // 国家区号
        cscText = new TextView(getContext());
        cscText.setId(FunResUtil.generateViewId());
        cscText.setTextColor(Color.BLACK);
        cscText.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSize(30));
        // Laid out left to right whatever the locale, so the code text and its arrow keep the same
        // order.
        cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        RelativeLayout.LayoutParams cscLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cscLp.addRule(RelativeLayout.CENTER_VERTICAL);
        cscLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cscLp.leftMargin = funSizeAdapter.realSize(18);
        phoneEntryContainerView.addView(cscText,cscLp);

        // 向下
        ImageView downImageView = new ImageView(getContext());
        downImageView.setId(FunResUtil.generateViewId());
        // The 18 by 11 arrow sits RIGHT_OF the code text. It is pushed down 14 units from the
        // text's top edge.
        RelativeLayout.LayoutParams downLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(18), funSizeAdapter.realSize(11));
        ImgLoader.load("android_asset://fp_res/fp__down.png").into(downImageView);
        downLp.leftMargin = funSizeAdapter.realSize(8);
        downLp.topMargin = funSizeAdapter.realSize(14);
        downLp.addRule(RelativeLayout.RIGHT_OF,cscText.getId());
        downLp.addRule(RelativeLayout.ALIGN_TOP,cscText.getId());
        phoneEntryContainerView.addView(downImageView,downLp);

        // 分割线
        View splitLine = new View(getContext());
        splitLine.setId(FunResUtil.generateViewId());
        splitLine.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        // One-unit divider, inset 25 units at top and bottom and 20 at each side, between the
        // arrow and the phone field.
        RelativeLayout.LayoutParams splitLineLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1),ViewGroup.LayoutParams.MATCH_PARENT);
        splitLineLp.addRule(RelativeLayout.RIGHT_OF,downImageView.getId());
        splitLineLp.setMargins(funSizeAdapter.realSize(20),funSizeAdapter.realSize(25),funSizeAdapter.realSize(20),funSizeAdapter.realSize(25));
        phoneEntryContainerView.addView(splitLine,splitLineLp);

        // 手机号输入框
        phoneEdit = new EditText(getContext());
        // The native background is removed so the shadow card is the only frame. The same is done
        // for the code field.
        phoneEdit.setBackground(null);
        phoneEdit.setSingleLine(true);
        phoneEdit.setMaxLines(1);
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSize(30));
        phoneEdit.setHint(FunResUtil.getString("fp_account_ui__please_input_phone_number"));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_FULLSCREEN);
        phoneEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        phoneEdit.setTextColor(Color.parseColor("#FF001111"));
        phoneEdit.setHintTextColor(Color.parseColor("#FF999999"));
        RelativeLayout.LayoutParams phoneEditLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(370), ViewGroup.LayoutParams.MATCH_PARENT);
        phoneEditLp.addRule(RelativeLayout.RIGHT_OF,splitLine.getId());
        phoneEntryContainerView.addView(phoneEdit,phoneEditLp);





        ShadowViewCard3 codeEntryContainerView = new ShadowViewCard3(getContext());
        codeEntryContainerView.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams codeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, funSizeAdapter.realSize(80));
        codeLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        codeLp.addRule(RelativeLayout.BELOW,phoneEntryContainerView.getId());
        codeLp.setMarginStart(funSizeAdapter.realSize(40));
        codeLp.setMarginEnd(funSizeAdapter.realSize(40));
        codeLp.topMargin = funSizeAdapter.realSize(20);
        containerView.addView(codeEntryContainerView,codeLp);





        // 验证码
        EditText codeEdit = new EditText(getContext());
        codeEdit.setId(FunResUtil.generateViewId());
        codeEdit.setBackground(null);
        codeEdit.setSingleLine(true);
        codeEdit.setMaxLines(1);
        codeEdit.setPadding(funSizeAdapter.realSize(20),0,funSizeAdapter.realSize(20),0);
        codeEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSize(30));
        codeEdit.setHint(FunResUtil.getString("fp_account_ui__input_verify_code"));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE|EditorInfo.IME_FLAG_NO_FULLSCREEN);
        codeEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // Caps the code at six characters. This matches afterTextChanged, which lights the button
        // only at exactly six.
        codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeEdit.setTextColor(Color.parseColor("#FF001111"));
        codeEdit.setHintTextColor(Color.parseColor("#FF999999"));
        RelativeLayout.LayoutParams codeEditLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(330), ViewGroup.LayoutParams.MATCH_PARENT);
        codeEntryContainerView.addView(codeEdit,codeEditLp);



        // 分割线
        View splitLine1 = new View(getContext());
        splitLine1.setId(FunResUtil.generateViewId());
        splitLine1.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
        RelativeLayout.LayoutParams splitLine1Lp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(1),ViewGroup.LayoutParams.MATCH_PARENT);
        // Code row order from the start edge: code field (330 units), divider, then the 160 by 80
        // get-code label.
        splitLine1Lp.addRule(RelativeLayout.END_OF,codeEdit.getId());
        splitLine1Lp.setMargins(funSizeAdapter.realSize(20),funSizeAdapter.realSize(25),funSizeAdapter.realSize(20),funSizeAdapter.realSize(25));
        codeEntryContainerView.addView(splitLine1,splitLine1Lp);


        // 获取验证码
        sendCodeTxt = new TextView(getContext());
        sendCodeTxt.setId(FunResUtil.generateViewId());
        sendCodeTxt.setTextColor(Color.parseColor("#FFFE6917"));
        sendCodeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSizeF(30));
        sendCodeTxt.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams sendCodeLp = new RelativeLayout.LayoutParams(funSizeAdapter.realSize(160),funSizeAdapter.realSize(80));
        sendCodeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        sendCodeLp.addRule(RelativeLayout.END_OF,splitLine1.getId());
        codeEntryContainerView.addView(sendCodeTxt,sendCodeLp);
        // The label text is fitted into the 160 by 80 box from its layout params. Later text
        // changes read the same width and height back through getLayoutParams.
        FunTvUtil.autoFitMoreLine(sendCodeTxt,FunResUtil.getString("fp_account_ui__get_code")
                ,sendCodeLp.width,sendCodeLp.height);



        // 下一步Button
        nextBtn = new ButtonView(getContext(),"",funSizeAdapter);
        nextBtn.setId(FunResUtil.generateViewId());
        nextBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,funSizeAdapter.realSizeF(32));
        // Starts in a pale text color. afterTextChanged switches it to white once the code has six
        // characters. Only the color changes, and a tap still reaches onNext whatever the code
        // length.
        nextBtn.setTextColor(Color.parseColor("#FFFFAD80"));
        RelativeLayout.LayoutParams nextBtnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , funSizeAdapter.realSize(80));
        nextBtnLp.addRule(RelativeLayout.BELOW,codeEntryContainerView.getId());
        nextBtnLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nextBtnLp.topMargin = funSizeAdapter.realSize(40);
        nextBtnLp.setMarginStart(funSizeAdapter.realSize(40));
        nextBtnLp.setMarginEnd(funSizeAdapter.realSize(40));
        containerView.addView(nextBtn,nextBtnLp);


        // Bind and new-bind differ only in the button label. Both let the user open the country
        // list from the code text or the arrow.
        if(mPageType == TYPE_BIND_ACTION){
            String csc = "+" + defaultCsc;
            cscText.setText(csc);
            cscText.setOnClickListener(v -> {
                // The keyboard hide request is made first, and the popup is posted 100 ms later on
                // phoneEdit's message queue rather than shown in the same tap.
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> {
                    // The popup is 548 units wide and is anchored under the whole phone row, not
                    // under the tapped code text.
                    showCscPop(phoneEntryContainerView,funSizeAdapter.realSize(548));
                },100);
            });
            downImageView.setOnClickListener(v -> {
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> {
                    showCscPop(phoneEntryContainerView,funSizeAdapter.realSize(548));
                },100);
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm_bind"));
        }else if(mPageType == TYPE_CHANGE_BIND_ACTION){
            // bindInfo
            phoneEdit.setText(bindInfo.displayName);
            phoneEdit.setTextColor(Color.parseColor("#FF999999"));
            phoneEdit.setEnabled(false);
            String csc = "+" + bindInfo.info.name;
            cscText.setText(csc);
            cscText.setTextColor(Color.parseColor("#FF999999"));
            nextBtn.setText(FunResUtil.getString("fp_account_ui__next_step"));
        }else{
            String csc = "+" + defaultCsc;
            cscText.setText(csc);
            cscText.setOnClickListener(v -> {
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> {
                    showCscPop(phoneEntryContainerView,funSizeAdapter.realSize(548));
                },100);
            });
            downImageView.setOnClickListener(v -> {
                hideKeyBoard(phoneEdit);
                phoneEdit.postDelayed(() -> {
                    showCscPop(phoneEntryContainerView,funSizeAdapter.realSize(548));
                },100);
            });
            nextBtn.setText(FunResUtil.getString("fp_account_ui__confirm"));
        }

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Compares only the length. For example "12345" keeps #FFFFAD80 and "123456" turns
                // #FFFFFFFF, and deleting back to five turns it pale again.
                nextBtn.setTextColor(Color.parseColor(s.length()==6?"#FFFFFFFF":"#FFFFAD80"));
            }
        });

        nextBtn.setOnButtonClickListener(v -> {
            if(mOnBindPhoneViewListener != null){
                // Every plus sign is removed, so a shown "+86" is sent as "86". The phone and code
                // are sent as typed, including when empty.
                String csc = cscText.getText().toString().replace("+","");
                mOnBindPhoneViewListener.onNext(mPageType,csc,phoneEdit.getText().toString(),codeEdit.getText().toString());
            }
        });

        sendCodeTxt.setOnClickListener(v -> {
            // A tap that FPClickUtils reports as too fast is dropped, and stopButtonAnimation is
            // called on the confirm button instead.
            if(FPClickUtils.isFastClick()){
                stopButtonAnimation();
                return;
            }
            if(mOnBindPhoneViewListener != null){
                String csc = cscText.getText().toString().replace("+","");
                mOnBindPhoneViewListener.onGetCode(mPageType,csc,phoneEdit.getText().toString());
            }
        });

    }

    /**
     * Uses the given view's window token. HIDE_NOT_ALWAYS leaves a keyboard that the user opened
     * explicitly open.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(keyboard != null){
            keyboard.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Shows the country list under realAsDropList. The list, its size and its click handler are
     * fixed on the first call, so a w passed later is ignored.
     */
    private void showCscPop(View realAsDropList,int w) {
        if(popupWindow == null){
            CscListView cscListView = new CscListView(getContext());
            cscListView.setData(cscCountries);
            popupWindow = new PopupWindow(cscListView,w,funSizeAdapter.realSize(300));
            // Focusable, so the popup takes key input while it is shown.
            popupWindow.setFocusable(true);
            cscListView.setOnItemClickListener((parent, view, position, id) -> {
                if(cscText != null){
                    // The clicked position indexes cscCountries directly. For example position 2
                    // shows "+" plus the third entry's csc.
                    String csc = "+" + cscCountries.get(position).csc;
                    cscText.setText(csc);
                }
                popupWindow.dismiss();
            });
        }

        // Offset 5 units below the anchor, with no horizontal shift.
        popupWindow.showAsDropDown(realAsDropList,0,funSizeAdapter.realSize(5));
    }


    /**
     * Only removes the get-code tap handler. The label text is changed by refreshCountDownText.
     */
    public void startCountDown(){
        if(sendCodeTxt != null){
            sendCodeTxt.setOnClickListener(null);
        }
    }

    /**
     * Puts the get-code label back and attaches a tap listener that calls onGetCode with the
     * current code and phone text.
     */
    public void stopCountDown(){
        if(sendCodeTxt != null){
            FunTvUtil.autoFitMoreLine(sendCodeTxt,FunResUtil.getString("fp_account_ui__get_code")
                    ,sendCodeTxt.getLayoutParams().width,sendCodeTxt.getLayoutParams().height);
            sendCodeTxt.setOnClickListener(view -> {
                if(mOnBindPhoneViewListener != null){
                    String csc = cscText.getText().toString().replace("+","");
                    mOnBindPhoneViewListener.onGetCode(mPageType,csc,phoneEdit.getText().toString());
                }
            });
        }
    }


    /**
     * Sets the text and fits it again into the label's own layout width and height, so longer
     * strings shrink to fit.
     */
    public void refreshCountDownText(String text){
        if(sendCodeTxt != null){
            sendCodeTxt.setText(text);
            FunTvUtil.autoFitMoreLine(sendCodeTxt,text
                    ,sendCodeTxt.getLayoutParams().width,sendCodeTxt.getLayoutParams().height);
        }
    }


    /**
     * Asks ButtonView to stop on the confirm button. Does nothing if init never ran.
     */
    public void stopButtonAnimation() {
        if(nextBtn != null){
            nextBtn.stop();
        }
    }



    /**
     * Sixty-second timer ticking every second, started before startCountDown removes the tap
     * handler. Each call builds a new timer.
     */
    public void startCountDownTimer(){
        countDownTimer = new CountDownTimer(60 * 1000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Whole seconds by integer division. For example 59870 ms gives 59, so the
                        // label reads "59" followed by the seconds unit string.
                        long leaveStep = millisUntilFinished/1000;
                        refreshCountDownText(leaveStep+FunResUtil.getString("fp_account_ui__unit_second"));
                    }
                    @Override
                    public void onFinish() {
                        countDownTimer.cancel();
                        // stopCountDown puts back the get-code text, and the next line then
                        // overwrites it with the send string, so the label ends on "send".
                        stopCountDown();
                        refreshCountDownText(FunResUtil.getString("fp_account_ui__send"));
                    }
                };
        countDownTimer.start();
        startCountDown();
    }

    /**
     * onNext and onGetCode carry the page type, the calling code without its plus sign and the raw
     * phone text. Only onNext also carries the code text. Closing arrives through onToolbarClosed
     * from OnToolbarListener.
     */
    public interface OnBindPhoneViewListener extends OnToolbarListener{
        void onNext(int type,String csc, String phoneNum,String code);
        void onGetCode(int type,String csc, String phoneNum);

    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null makes every tap
     * do nothing.
     */
    public void setOnBindPhoneViewListener(OnBindPhoneViewListener onBindPhoneViewListener) {
        mOnBindPhoneViewListener = onBindPhoneViewListener;
    }
}
