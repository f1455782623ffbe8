/*
 * Paints a blurred outer glow around a rectangle under its children. The paint uses shadowColor,
 * and shadowRadius is the blur radius.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

public class ShadowViewCard2 extends RelativeLayout {

    private final float shadowRadius;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final int shadowColor;
    private final float padding;

    public ShadowViewCard2(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor, int padding) {
        super(context);
        this.shadowRadius = shadowRadius;
        this.shadowOffsetX = shadowOffsetX;
        this.shadowOffsetY = shadowOffsetY;
        this.shadowColor = shadowColor;
        this.padding = padding;
        initView();
    }

    /**
     * The left padding takes the X offset and the right padding the Y offset, both truncated to
     * int.
     */
    private void initView() {
        // 设置 padding 防止阴影裁剪
        setPadding((int) shadowOffsetX, 0, (int) shadowOffsetY, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 绘制阴影
        Paint paint = new Paint();
        paint.setColor(shadowColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float left = padding;
        float top = padding;
        float right = getWidth() - padding;
        float bottom = getHeight() - padding;

        // An OUTER blur draws only the halo outside the shape and leaves the inside unpainted, so
        // the children show through.
        paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
        // The two offsets act as the corner radii here. A 300 by 200 view with padding 10 draws
        // RectF(10, 10, 290, 190).
        canvas.drawRoundRect(new RectF(left, top, right, bottom), shadowOffsetX, shadowOffsetY, paint);
        canvas.save();


        super.dispatchDraw(canvas);
    }


}
