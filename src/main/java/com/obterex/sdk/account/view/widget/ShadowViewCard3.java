/*
 * Draws a thin grey rounded border over its children, inset by one pixel, using shadowRadius as
 * the corner radius.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

public class ShadowViewCard3 extends RelativeLayout {

    private final float shadowRadius;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final int shadowColor;
    private final int padding;


    public ShadowViewCard3(Context context) {
        // The defaults are a corner radius of 20, offsets of 1, a light grey color and 1 pixel of
        // padding on every side, which keeps children inside the border line.
        this(context, 20f, 1, 1, Color.parseColor("#FFE7E7E7"), 1);
    }


    public ShadowViewCard3(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor, int padding) {
        super(context);
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        this.padding = padding;
        initView();
    }

    private void initView() {
        // 设置 padding 防止阴影裁剪
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super is drawn first, so the border lands on top of the children and is not hidden by
        // them.
        super.dispatchDraw(canvas);
        // 绘制边框
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#FFE7E7E7"));
        paint.setStyle(Paint.Style.STROKE);
        float width = getWidth() - 1;
        float height = getHeight() - 1;

        // For a 300 by 200 view the stroke follows RectF(1, 1, 299, 199).
        canvas.drawRoundRect(new RectF(1, 1, width, height), shadowRadius, shadowRadius, paint);
    }


}
