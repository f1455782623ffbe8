/*
 * Builds the card shown when guest login fails: a title flanked by two images, a message and one
 * button. Every size goes through FunViewGroup's size adapter, measured against a 750 by 1334
 * design frame that is swapped in landscape. Layout direction follows FunLanguageUtils.isLTR, so
 * the start and end rules mirror in right-to-left languages. The only interaction is the button,
 * whose taps go to the listener stored by the overridden setOnClickListener.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.HashMap;
import java.util.Map;

public class GuestLoginErrorView extends FunViewGroup<GuestLoginErrorView> {

    private Configuration configuration;

    private View.OnClickListener listener;

    public GuestLoginErrorView(Context context) {
        super(context);
        if (configuration == null) {
            // The orientation is read from FunSdk's activity rather than this view's own context,
            // and it decides which design frame the adapter uses.
            configuration = FunSdk.getActivity().getResources().getConfiguration();
        }
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait uses 750 wide by 1334 high, and landscape swaps the two so the design frame
            // matches the screen's orientation.
            super.setAxureSize(750, 1334);
        } else {
            super.setAxureSize(1334, 750);
        }
        setGroupAndViewId("platform", "PlatformActivationView");
        // The direction chosen here decides how the START_OF and END_OF rules on the title images
        // resolve, keeping each image beside the title in both directions.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        setCancelable(false);
        initView();
    }


    private void initView() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        LinearLayout contentContainer = new LinearLayout(getContext());
        // The card is 600 design units wide with wrapped height, centered inside this full-screen
        // transparent group.
        RelativeLayout.LayoutParams contentContainerLayoutParams
                = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(600)
                , -2);
        contentContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentContainer.setLayoutParams(contentContainerLayoutParams);
        contentContainer.setOrientation(LinearLayout.VERTICAL);


        contentContainer.setPadding(
                getSizeAdapter().realSize(30),
                getSizeAdapter().realSize(30),
                getSizeAdapter().realSize(30),
                getSizeAdapter().realSize(30));
        contentContainer.setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable contentContainerDrawable = new GradientDrawable();
        contentContainerDrawable.setShape(GradientDrawable.RECTANGLE);
        contentContainerDrawable.setCornerRadius(getSizeAdapter().realSize(30));
        contentContainerDrawable.setColor(Color.parseColor("#FFFFFF"));
        contentContainerDrawable.setStroke(getSizeAdapter().realSize(2), Color.BLACK);
        contentContainer.setBackground(contentContainerDrawable);

        addView(contentContainer);

        RelativeLayout titleContainer = new RelativeLayout(getContext());
        // The title container fills the card width, so the centered title and its side images end
        // up centered within the card.
        titleContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        contentContainer.addView(titleContainer);

        TextView title = new TextView(getContext());
        title.setId(FunResUtil.generateViewId());
        title.setText(FunResUtil.getString("fpx_guest_login_fail_title"));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FF303030"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTypeface(Typeface.DEFAULT_BOLD);

        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        titleLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleContainer.addView(title, titleLayoutParams);

        ImageView titleLeftLine = new ImageView(getContext());
        RelativeLayout.LayoutParams titleLeftLineLayoutParams = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(70),
                getSizeAdapter().realSize(12));
        // Both images are placed relative to the title's id, which is why the title needs the
        // generated id set above.
        titleLeftLineLayoutParams.addRule(RelativeLayout.START_OF, title.getId());
        titleLeftLineLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLeftLineLayoutParams.setMarginEnd(getSizeAdapter().realSize(12));
        titleContainer.addView(titleLeftLine, titleLeftLineLayoutParams);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_left.png")
                .into(titleLeftLine);

        ImageView titleRightLine = new ImageView(getContext());
        RelativeLayout.LayoutParams titleRightLineLayoutParams = new RelativeLayout.LayoutParams(
                getSizeAdapter().realSize(70),
                getSizeAdapter().realSize(12));
        titleRightLineLayoutParams.addRule(RelativeLayout.END_OF, title.getId());
        titleRightLineLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleRightLineLayoutParams.setMarginStart(getSizeAdapter().realSize(12));
        titleContainer.addView(titleRightLine, titleRightLineLayoutParams);
        ImgLoader.load("android_asset://fp_platform/fp__dialog_title_right.png")
                .into(titleRightLine);

        TextView content = new TextView(getContext());
        content.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        content.setPadding(
                getSizeAdapter().realSize(10),
                getSizeAdapter().realSize(30),
                getSizeAdapter().realSize(10),
                getSizeAdapter().realSize(30)
        );
        content.setGravity(Gravity.CENTER);
        // TextUtils.isEmpty treats null and empty alike. The connection message is shown when its
        // key resolves to text; otherwise the guest login failure text is used.
        if (TextUtils.isEmpty(FunResUtil.getString("fp_account_ui__internet_is_conn"))) {
            content.setText(FunResUtil.getString("fpx_guest_login_fail_content"));
        } else {
            content.setText(FunResUtil.getString("fp_account_ui__internet_is_conn"));
        }
        content.setTextColor(Color.parseColor("#FF333333"));
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        contentContainer.addView(content);

        TextView button = new TextView(getContext());
        // The button fills the card width, is 81 units tall and sits 30 units below the message.
        LinearLayout.LayoutParams buttonLayoutParams =
                new LinearLayout.LayoutParams(
                        -1, getSizeAdapter().realSize(81));
        buttonLayoutParams.topMargin = getSizeAdapter().realSize(30);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        button.setText(FunResUtil.getString("fpx_guest_login_fail_button"));
        button.setTextColor(Color.parseColor("#FFFFFFFF"));
        // Passing true selects the first of refreshButtonDrawable's two fill colors.
        refreshButtonDrawable(button, true);
        contentContainer.addView(button, buttonLayoutParams);

        button.setOnClickListener(v -> {
            Map<String, String> info = new HashMap<>();
            info.put("type", "guest");
            // The tap is forwarded with the button, not this group, as the view argument. Nothing
            // happens if no listener was set.
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }


    /**
     * Overridden to store the listener instead of passing it to the superclass, so it is invoked
     * only from the button's click handler.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * isFocusable chooses between the two fill colors. Each call builds a new drawable with a
     * corner radius of 15 scaled units.
     */
    private void refreshButtonDrawable(View button, boolean isFocusable) {
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setShape(GradientDrawable.RECTANGLE);
        buttonDrawable.setCornerRadius(getSizeAdapter().realSize(15));
        buttonDrawable.setColor(Color.parseColor(isFocusable ? "#FE6917" : "#FFC3A2"));
        button.setBackground(buttonDrawable);
    }
}
