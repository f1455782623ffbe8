/*
 * Builds a verification-code entry screen entirely in code. It has a toolbar, a row showing where
 * the code was sent next to a timer label, and six digit boxes covered by a transparent,
 * number-only EditText. Keystrokes go into the hidden EditText. Its TextWatcher copies each
 * character into the matching box and moves the "selected" background to the first empty box. When
 * all six digits are present, it hides the keyboard and hands the code to the listener's onNext.
 * The host updates the timer label through refreshCountDownText and must call setOnViewListener,
 * since every callback is skipped while the listener is null.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.impl.ConstantInternal;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.view.widget.OnToolbarListener;
import com.obterex.sdk.account.view.widget.ToolbarView;
import com.obterex.sdk.img_loader.ImgLoader;

public class InputCodeView extends RelativeLayout {
    /**
     * Null until setOnViewListener is called; every callback checks it, so events before then are
     * dropped.
     */
    private OnViewListener listener;
    EditText etInputCode;
    FunSizeAdapter funSizeAdapter;
    TextView tvTimer;
    TextView tvTarget;
    final ConstantInternal.LoginType type;
    /**
     * Shown to the user through the "sent to" format string in tvTarget.
     */
    final String content;

    public InputCodeView(Context context, ConstantInternal.LoginType type, String content) {
        super(context);
        this.type = type;
        this.content = content;
        // Every size below goes through funSizeAdapter.realSize, so sizes are given against the
        // Constant.size dimensions.
        funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);
        // Must run after funSizeAdapter is assigned, because init reads it immediately.
        init(context);
    }

    /**
     * Adds all children. A second call would add a second full set on top of the first.
     */
    public void init(Context context) {
        setBackgroundColor(Color.parseColor("#FFF2F2F2"));
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ToolbarView toolbarView = new ToolbarView(context, FunResUtil.getString("fp_account_ui__input_verify_code"), funSizeAdapter, true);
        toolbarView.setId(FunResUtil.generateViewId());
        toolbarView.setOnBackListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        toolbarView.setOnClosedListener(v -> {
            if (listener != null) {
                listener.onToolbarClosed();
            }
        });
        addView(toolbarView);

        LinearLayout viewLin = new LinearLayout(context);
        viewLin.setId(FunResUtil.generateViewId());
        viewLin.setOrientation(LinearLayout.HORIZONTAL);
        viewLin.setGravity(Gravity.CENTER);
        // Both tvTarget and tvTimer reuse params.height, so the target text and timer label share
        // this row height.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, funSizeAdapter.realSize(40f));
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.BELOW, toolbarView.getId());
        params.topMargin = funSizeAdapter.realSize(30);
        this.addView(viewLin, params);

        tvTarget = new TextView(context);
        tvTarget.setId(FunResUtil.generateViewId());
        tvTarget.setSingleLine();
        tvTarget.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSizeF(26));
        tvTarget.setTextColor(Color.rgb(153, 153, 153));
        LinearLayout.LayoutParams textViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        viewLin.addView(tvTarget, textViewParam);

        tvTimer = new TextView(context);
        tvTimer.setIncludeFontPadding(false);
        tvTimer.setGravity(Gravity.CENTER);
        tvTimer.setSingleLine();
        tvTimer.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(24));
        tvTimer.setTextColor(Color.parseColor("#FF999999"));
        LinearLayout.LayoutParams timerViewParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        timerViewParam.setMarginStart(funSizeAdapter.realSize(20));
        viewLin.addView(tvTimer, timerViewParam);

        // A fast-click guard drops rapid repeat taps before onTimeViewClick is forwarded.
        tvTimer.setOnClickListener(v -> {
            if (FPClickUtils.isFastClick()) {
                return;
            }
            if (listener != null) {
                listener.onTimeViewClick();
            }
        });

        FrameLayout vWraper = new FrameLayout(context);
        vWraper.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        vWraper.setId(FunResUtil.generateViewId());
        LayoutParams params2 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_HORIZONTAL);
        params2.addRule(RelativeLayout.BELOW, viewLin.getId());
        params2.topMargin = funSizeAdapter.realSize(142);
        this.addView(vWraper, params2);

        // The single digit count, used for the box arrays, the EditText LengthFilter and the
        // completion check.
        int length = 6;
        TextView[] textViewArray = new TextView[length];
        View[] viewArray = new View[length];
        // The boxes are laid out side by side. Each box pairs a background view with a text view
        // drawn above it.
        for (int i = 0; i < length; i++) {
            // Each box is an itemSize square, offset by position * (itemSize + margin). For
            // example, box 2 starts at 2 * 90 + 2 * 15 = 210 design units.
            int itemSize = funSizeAdapter.realSize(90);
            int margin = funSizeAdapter.realSize(15);
            View bottomLineView = createCodeBottomLineView(context, i, itemSize, margin);
            viewArray[i] = bottomLineView;
            vWraper.addView(bottomLineView);
            // The field starts empty, so the first box starts in the selected state.
            if (i == 0) {
                bottomLineView.setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_selected"));
            } else {
                bottomLineView.setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
            }

            // Added after its background view, so the FrameLayout draws the digit on top of it.
            TextView textView = createCodeTextView(context, i, itemSize, margin);
            textViewArray[i] = textView;
            vWraper.addView(textView);
        }

        // The EditText has transparent text, no cursor and no background. Only the boxes show
        // digits, while this field receives the keyboard input.
        etInputCode = new EditText(context);
        etInputCode.setId(FunResUtil.generateViewId());
        etInputCode.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        etInputCode.setBackground(null);
        etInputCode.setCursorVisible(false);
        etInputCode.setTextColor(Color.TRANSPARENT);
        // The LengthFilter caps the text at six characters, so textLength in afterTextChanged
        // never exceeds length.
        etInputCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        etInputCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        etInputCode.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_ACTION_DONE);
        // params2.height is the WRAP_CONTENT constant, not a measured height. The ALIGN_TOP and
        // ALIGN_START rules place the field over the boxes.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params2.height);
        lp.addRule(ALIGN_TOP, vWraper.getId());
        lp.addRule(ALIGN_START, vWraper.getId());
        this.addView(etInputCode, lp);

        tvTarget.setText(FunStrUtil.format(FunResUtil.getString("fp_account_ui__verify_code_send_to"), content));

        // Runs before the TextWatcher is attached, so clearing the text here neither updates the
        // boxes nor fires onNext.
        etInputCode.setText(null);

        // Tapping the box area focuses the field and puts the caret at the end, so new digits are
        // appended.
        vWraper.setOnClickListener(v -> {
            etInputCode.requestFocus();
            Editable text = etInputCode.getText();
            Selection.setSelection(text, text.length());
        });

        etInputCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Forcing the caret to the end keeps each edit at the end of the text, matching
                // the left-to-right box order.
                Selection.setSelection(s, s.length());
                int textLength = s.length();
                // Filled boxes show their digit on the normal background, the first empty box gets
                // the selected background, and later boxes stay normal. For example, with "123",
                // boxes 0–2 show 1, 2 and 3, box 3 is selected, and boxes 4–5 are normal. With six
                // digits, no box is selected.
                for (int i = 0; i < length; i++) {
                    if (i < textLength) {
                        textViewArray[i].setText(String.valueOf(s.charAt(i)));
                        viewArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
                        Log.e("====","enable:"+textViewArray[i].isHardwareAccelerated());
                    } else {
                        textViewArray[i].setText(null);
                        if (i == textLength) {
                            viewArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_selected"));
                        } else {
                            viewArray[i].setBackgroundResource(FunResUtil.getDrawable("fp_login__code_bg_normal"));
                        }
                    }
                }

                // Fires on each change that reaches six digits. Deleting a digit and typing it
                // again calls onNext again.
                if (textLength == length) {
                    hideKeyBoard(etInputCode);
                    if (listener != null) {
                        listener.onNext(etInputCode.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * Builds an image-backed button with press scaling. Its click sends the current text to
     * onNext, even when fewer than six digits are entered.
     */
    private View createNextButton(Context context) {
        TextView button = new TextView(context);
        button.setId(FunResUtil.generateViewId());
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setTextColor(Color.WHITE);
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(button);
        button.setText(FunResUtil.getString("fp_account_ui__login"));
        addClickScale(button, 0.95f, 150);

        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onNext(etInputCode.getText().toString());
            }
        });
        return button;
    }

    /**
     * Uses the same size and offset as the matching background view from createCodeBottomLineView,
     * so the two overlap exactly.
     */
    private TextView createCodeTextView(Context context, int position, int itemSize, int margin) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, funSizeAdapter.realSize(44));
        textView.setTextColor(Color.rgb(0x11, 0x11, 0x11));
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
        params.setMarginStart(itemSize * position + margin * position);
        textView.setLayoutParams(params);
        return textView;
    }

    private View createCodeBottomLineView(Context context, int position, int itemSize, int margin) {
        View view = new View(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemSize, itemSize);
        params.setMarginStart(itemSize * position + margin * position);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Shrinks the view on ACTION_DOWN and restores it on ACTION_UP or ACTION_CANCEL. Returning
     * false leaves the event unconsumed, so the click listener still fires.
     */
    private void addClickScale(View finalView, float scale, long duration) {
        if (finalView == null) {
            return;
        }
        finalView.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finalView.animate().scaleX(1).scaleY(1).setDuration(duration).start();
                    break;
                case MotionEvent.ACTION_DOWN:
                    finalView.animate().scaleX(scale).scaleY(scale).setDuration(duration).start();
                    break;
            }
            return false;
        });
    }

    /**
     * Hides the keyboard for the window that holds the given view. Nothing happens if the
     * InputMethodManager service is unavailable.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Text equal to the "send" string is shown underlined in orange. Any other text is shown plain
     * in grey. text must be non-null, because equals is called on it.
     */
    public void refreshCountDownText(String text) {
        if (tvTimer != null) {
            if (text.equals(FunResUtil.getString("fp_account_ui__send"))) {
                tvTimer.setTextColor(Color.parseColor("#FFFE6918"));
                tvTimer.setText(Html.fromHtml("<u>" + text + "</u>"));
            } else {
                tvTimer.setText(text);
                tvTimer.setTextColor(Color.parseColor("#FF999999"));
            }
        }
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    /**
     * onNext receives the entered code, onBack comes from the toolbar back button, and
     * onTimeViewClick comes from the timer label. onToolbarClosed is inherited.
     */
    public interface OnViewListener extends OnToolbarListener {
        void onNext(String code);

        void onBack();

        void onTimeViewClick();
    }
}
