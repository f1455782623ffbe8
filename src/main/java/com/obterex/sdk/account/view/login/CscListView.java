/*
 * Shows a rounded list of country calling codes, one row per FPConfig.CscCountry, with the code on
 * the start side and the name on the end side. setData wraps the given list in a new CscAdapter on
 * each call. getView builds each row in code once and keeps its text views in a ViewHolder stored
 * as the row's tag. It rebinds the text on every call, so recycled rows show the current entry.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.view.Constant;
import com.obterex.sdk.account.bean.FPConfig;

import java.util.List;

public class CscListView extends ListView {


    /**
     * Always obtained with WIDTH then HEIGHT, whatever the orientation, and shared by the list
     * background and every row.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(Constant.size.WIDTH, Constant.size.HEIGHT);

    public CscListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(20));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        setBackground(drawable);

        // A zero divider height hides the ListView's own dividers; each row draws its own bottom
        // line instead.
        setDividerHeight(0);

        setVerticalScrollBarEnabled(false);
        setFastScrollEnabled(false);
    }

    /**
     * Each call installs a fresh adapter, so new data is shown by calling this again. The list
     * must not be null, because getCount calls size on it.
     */
    public void setData(List<FPConfig.CscCountry> cscCountries) {
        CscAdapter simpleAdapter = new CscAdapter(cscCountries);
        setAdapter(simpleAdapter);
    }

    public class CscAdapter extends BaseAdapter {

        /**
         * Holds the list reference passed in; rows read from it by position on every getView call.
         */
        private final List<FPConfig.CscCountry> cscCountries;

        public CscAdapter(List<FPConfig.CscCountry> cscCountries) {
            this.cscCountries = cscCountries;
        }


        @Override
        public int getCount() {
            return cscCountries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FPConfig.CscCountry cscCountry = cscCountries.get(position);
            ViewHolder holder;
            // A null convertView means the list has no recycled row to offer, so the row and its
            // three child views are built here. Otherwise the holder is read back from the tag set
            // below.
            if (convertView == null) {
                holder = new ViewHolder();
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(
                        new ViewGroup.LayoutParams(-1, funSizeAdapter.realSize(80)));
                holder.cscText = new TextView(getContext());
                holder.nameText = new TextView(getContext());


                holder.cscText.setTextColor(Color.parseColor("#FF001111"));
                holder.cscText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.cscText.setGravity(Gravity.CENTER);
                // A left-to-right layout direction keeps the code text ordered as plus sign then
                // digits in right-to-left locales too.
                holder.cscText.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                RelativeLayout.LayoutParams cscTextLayoutParams =
                        new RelativeLayout.LayoutParams(-2, -1);
                cscTextLayoutParams.setMarginStart(funSizeAdapter.realSize(30));
                relativeLayout.addView(holder.cscText, cscTextLayoutParams);


                holder.nameText.setTextColor(Color.parseColor("#FF001111"));
                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.nameText.setGravity(Gravity.CENTER);
                RelativeLayout.LayoutParams nameLayoutParams =
                        new RelativeLayout.LayoutParams(-2, -1);
                nameLayoutParams.setMarginEnd(funSizeAdapter.realSize(30));
                // ALIGN_PARENT_END puts the name at the end edge, opposite the code at the start
                // edge, each with a 30-unit margin.
                nameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                relativeLayout.addView(holder.nameText, nameLayoutParams);


                holder.line = new View(getContext());
                // A one-pixel, full-width line pinned to the row bottom serves as the separator
                // between rows.
                RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(-1, 1);
                lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                holder.line.setBackgroundColor(Color.parseColor("#FFE1E1E1"));
                relativeLayout.addView(holder.line, lineLayoutParams);
                relativeLayout.setTag(holder);
                convertView = relativeLayout;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Text is set on both the new-row and recycled-row paths, since a recycled row still
            // shows the previous entry's values.
            holder.nameText.setText(cscCountry.name);
            // The code is prefixed with a plus sign, so a csc of 44 shows as "+44".
            holder.cscText.setText("+" + cscCountry.csc);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            TextView cscText;
            View line;
        }
    }
}
