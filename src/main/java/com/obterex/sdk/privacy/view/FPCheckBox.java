/*
 * Builds a row with a tappable image that switches between the unchecked and checked assets,
 * followed by a text label. The flag isChecked holds the state. setChecked changes it from
 * outside, and a tap on the image flips it, and both paths reload the matching image. Only the
 * image gets a click listener here, so taps on the label do not toggle.
 */
package com.obterex.sdk.privacy.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPCheckBox extends LinearLayout {

    /**
     * Boxed Boolean, so unboxing a null value in setChecked or refreshCheckedView throws.
     */
    private Boolean isChecked = false;

    private FunSizeAdapter funSizeAdapter;

    private ImageView mImageView;

    private TextView mTextView;

    private Context mContext;

    public FPCheckBox(Boolean isChecked,Context context,FunSizeAdapter adapter) {
        super(context);
        this.isChecked = isChecked;
        mContext = context;
        funSizeAdapter = adapter;
        // All sizes go through adapter.realSize. The row is 45 units tall, the box is 34 by 34 and
        // the label starts 10 units after it.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, adapter.realSize(45)));
        setGravity(Gravity.CENTER_VERTICAL);
        mImageView = createImageView();
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mTextView = createTextView();
        layoutParams.setMarginStart(adapter.realSize(10));
        this.addView(mImageView,new LinearLayout.LayoutParams(adapter.realSize(34), adapter.realSize(34)));
        this.addView(mTextView,layoutParams);
    }

    private TextView createTextView() {
        TextView textView = new TextView(mContext);
        return textView;
    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(mContext);
        // Every new box first shows the unchecked asset, whatever isChecked was given.
        ImgLoader.load(Constant.IMG_CHECKED_FALSE).into(imageView);
        imageView.setOnClickListener(view -> refreshCheckedView());

        return imageView;
    }

    /**
     * isChecked is assigned before the if unboxes checked, so a null argument stores null and then
     * throws.
     */
    public void setChecked(Boolean checked) {
        this.isChecked = checked;
        if (checked) {
            ImgLoader.load(Constant.IMG_CHECKED_TRUE).into(mImageView);
        }else{
            ImgLoader.load(Constant.IMG_CHECKED_FALSE).into(mImageView);
        }
    }

    /**
     * Runs only from the image's click listener. It flips the flag, then loads the image for the
     * new state; for example, false becomes true and the checked asset loads.
     */
    private void refreshCheckedView() {
        isChecked = !isChecked;
        if (isChecked) {
            ImgLoader.load(Constant.IMG_CHECKED_TRUE).into(mImageView);
        }else{
            ImgLoader.load(Constant.IMG_CHECKED_FALSE).into(mImageView);
        }
    }

    public void setText(String str) {
        mTextView.setText(str);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTextSize(int unit,float size) {
        mTextView.setTextSize(unit,size);
    }

}
