/*
 * Shows a centred card in which the user types an activation code and submits it. An analytics
 * event is tracked when the card opens and another when the close icon is pressed. The constructor
 * picks a portrait or landscape design size and then builds the whole tree in initView, and most
 * dimensions are given through getSizeAdapter().realSize. A TextWatcher on the input field
 * recolours the submit button according to whether any text has been entered. A tap on the button
 * either shows a toast for an empty field or hands the code to the OnSubmitListener, if one has
 * been registered.
 */
package com.obterex.sdk.account.view.other;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.DensityUtil;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.bi.FunLogAgent;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class ActivationView extends FunViewGroup<ActivationView> {
    /**
     * Holds the last code passed to the submit listener. It stays "" until a non-empty code has
     * been submitted.
     */
    private String mActivationCode = "";
    /**
     * These two close and cancel listeners are stored by their setters, but initView never calls
     * them.
     */
    private OnClickListener mOnCloseListener;
    private OnClickListener mOnCancelListener;
    private OnSubmitListener mSubmitListener;
    private Configuration configuration;

    public ActivationView(Context context,String groupId,String pageId) {
        super(context);
        if(configuration==null){
            configuration=FunSdk.getActivity().getResources().getConfiguration();
        }
        // The two design dimensions are swapped between portrait and landscape, so the first value
        // is 750 in portrait and 1334 otherwise.
        if(configuration.orientation== Configuration.ORIENTATION_PORTRAIT){
            super.setAxureSize(750, 1334);
        }else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId(groupId,pageId);
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        setCancelable(false);
        initView();
    }

    private void initView() {
        // The "open" event is sent with an empty code. Any Throwable from the tracker is printed
        // and swallowed, so a failure in tracking cannot stop the dialog from being built.
        try {
            Map<String,Object> map=new HashMap<>();
            map.put("action","open");
            map.put("code","");
            FunLogAgent.getInstance().track("activation_code_page","core",map);
        }catch (Throwable throwable){
          throwable.printStackTrace();
        }
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 中间层
        LinearLayout contentLayout = new LinearLayout(getContext());
        RelativeLayout.LayoutParams contentLayoutLp;
        // The card width is 600 in the design units of the size adapter, and its height wraps its
        // content. CENTER_IN_PARENT works here because this view acts as the RelativeLayout
        // parent.
        contentLayoutLp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(600),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentLayoutLp);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30), getSizeAdapter().realSize(30));
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setShape(GradientDrawable.RECTANGLE);
        bg.setCornerRadius(getSizeAdapter().realSize(30));
        bg.setColor(Color.parseColor("#FFFFFF"));
        bg.setStroke(getSizeAdapter().realSize(2f), Color.BLACK);
        contentLayout.setBackground(bg);
        addView(contentLayout);

        // 标题
        RelativeLayout titleLayout = new RelativeLayout(getContext());
        titleLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        contentLayout.addView(titleLayout);

        // 标题文字
        TextView titleText = new TextView(getContext());
        titleText.setId(FunResUtil.generateViewId());
        titleText.setText("输入激活码");
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextColor(Color.parseColor("#FF303030"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams titleTextLayoutLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        titleTextLayoutLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleLayout.addView(titleText, titleTextLayoutLp);

        // 标题左装饰线
        ImageView leftImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams leftImageViewLowLp = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(70),
                getSizeAdapter().realSize(12)
        );
        // START_OF and END_OF, with start and end margins, place the left and right decorations on
        // either side of the title in both LTR and RTL layouts, since the constructor sets the
        // layout direction.
        leftImageViewLowLp.addRule(RelativeLayout.START_OF, titleText.getId());
        leftImageViewLowLp.addRule(RelativeLayout.CENTER_VERTICAL);
        leftImageViewLowLp.setMarginEnd(getSizeAdapter().realSize(12));
        titleLayout.addView(leftImageView, leftImageViewLowLp);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_left.png").into(leftImageView);

        // 标题右装饰线
        ImageView rightImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams rightImageViewLowLp = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(70),
                getSizeAdapter().realSize(12)
        );
        rightImageViewLowLp.addRule(RelativeLayout.END_OF, titleText.getId());
        rightImageViewLowLp.addRule(RelativeLayout.CENTER_VERTICAL);
        rightImageViewLowLp.setMarginStart(getSizeAdapter().realSize(12));
        titleLayout.addView(rightImageView, rightImageViewLowLp);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png").into(rightImageView);

        // 关闭按钮
        ImageView closeImageView = new ImageView(getContext());
        RelativeLayout.LayoutParams closeImageViewLp = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(40),
                getSizeAdapter().realSize(40)
        );
        // Tapping the close icon only records a "close" event with an empty code, and it is
        // guarded the same way as the "open" event.
        closeImageView.setOnClickListener(l ->{
            try {
                Map<String,Object> map=new HashMap<>();
                map.put("action","close");
                map.put("code","");
                FunLogAgent.getInstance().track("activation_code_page","core",map);
            }catch (Throwable throwable){
              throwable.printStackTrace();
            }
        });
        // ALIGN_PARENT_END places the icon at the end edge of the title row, so it overlaps
        // neither the centred title nor its decorations.
        closeImageViewLp.addRule(RelativeLayout.ALIGN_PARENT_END);
        titleLayout.addView(closeImageView, closeImageViewLp);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_closed.png").into(closeImageView);

        // hint文字
        TextView hintView = new TextView(getContext());
        hintView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        hintView.setPadding(getSizeAdapter().realSize(10),getSizeAdapter().realSize(30),getSizeAdapter().realSize(10),getSizeAdapter().realSize(30));
        hintView.setGravity(Gravity.CENTER);
        hintView.setText("本游戏处于测试阶段，请输入您的激活码验证成功后再进入游戏。每个激活码仅能激活一个账号。");
        hintView.setTextColor(Color.parseColor("#FF666666"));
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        contentLayout.addView(hintView);

        // 输入框
        GradientDrawable bgEt = new GradientDrawable();
        bgEt.setShape(GradientDrawable.RECTANGLE);
        bgEt.setCornerRadius(DensityUtil.dip2px(getContext(), 2));
        bgEt.setColor(Color.parseColor("#FFFFFF"));
        bgEt.setStroke(1, Color.parseColor("#DDDDDD"));

        EditText et = new EditText(getContext());
        et.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getSizeAdapter().realSize(81)

        ));
        et.setSingleLine();
        et.setGravity(Gravity.CENTER);
        et.setBackground(bgEt);
        // The size is given in px after converting 15dp, so the input text follows screen density
        // but ignores the user's font-scale setting, unlike the sp sizes used elsewhere.
        et.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(getContext(), 15));
        et.setTextColor(Color.parseColor("#333333"));
        et.setHint("请输入激活码");
        et.setHintTextColor(Color.parseColor("#C3C3C5"));
        et.setInputType(InputType.TYPE_CLASS_TEXT);
        // IME_FLAG_NO_FULLSCREEN stops the keyboard from switching to its full-screen extract mode
        // in landscape, so the card stays visible while the user types.
        et.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        et.setPadding(DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 10), 0);
        contentLayout.addView(et);

        //下一步按钮
        TextView nextButton = new TextView(getContext());
        LinearLayout.LayoutParams nextButtonLp = new LinearLayout.LayoutParams(-1, getSizeAdapter().realSize(81));
        nextButtonLp.topMargin = getSizeAdapter().realSize(40);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nextButton.setText("激活游戏");
        nextButton.setTextColor(Color.parseColor("#FFFFFFFF"));
        // The button starts in its empty-state colour. The watcher below keeps it in step, but the
        // button remains clickable whatever its colour.
        refreshButtonDrawable(nextButton, false);
        contentLayout.addView(nextButton, nextButtonLp);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // A null Editable is treated as empty. For example, typing "a" switches to the
                // filled colour, and deleting it switches back.
                refreshButtonDrawable(nextButton, s != null && !s.toString().isEmpty());
            }
        });


        // The check is on raw length only. An empty field shows a toast and returns, while a code
        // of only spaces, such as " " with length 1, is still stored and submitted.
        nextButton.setOnClickListener(v ->{
            String activeCode = et.getText().toString();
            if(activeCode.length()<=0){
                Toast.makeText(getContext(),"请输入激活码",Toast.LENGTH_SHORT).show();
                return;
            }
            mActivationCode = activeCode;
            if(null!=mSubmitListener){
                mSubmitListener.onSubmit(mActivationCode);
            }
        });
    }


    /**
     * 刷新按钮背景图片
     *
     * @param view         按钮
     * @param isHasContent 是否可以点击
     */
    private void refreshButtonDrawable(View view, boolean isHasContent) {
        // A new drawable is built on every call, including every text change, so the button never
        // shares a background drawable with another view.
        GradientDrawable bgToolbar = new GradientDrawable();
        bgToolbar.setShape(GradientDrawable.RECTANGLE);
        bgToolbar.setCornerRadius(getSizeAdapter().realSize(15));
        // The first colour is used when the field has text and the second when it is empty.
        // Nothing else about the view's state changes here.
        bgToolbar.setColor(Color.parseColor(isHasContent ? "#FE6917" : "#FFC3A2"));
        view.setBackground(bgToolbar);
    }

    public void setOnCloseListener(OnClickListener onCloseListener) {
        this.mOnCloseListener = onCloseListener;
    }

    public void setOnCancelListener(OnClickListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.mSubmitListener = submitListener;
    }

    /**
     * The code passed here is the text of the field exactly as entered, with no trimming.
     */
    public interface OnSubmitListener {
        void onSubmit(String code);
    }
}
