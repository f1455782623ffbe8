/*
 * Draws a shadow behind its children: in dispatchDraw it paints a rectangle with a shadow layer
 * before the children are drawn. The offsets set both the shadow's shift and the rectangle's
 * insets. The five-argument constructor passes a padding of 0.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RelativeLayout;

public class ShadowViewCard extends RelativeLayout {

    private final float shadowRadius;
    private final float shadowOffsetX;
    private final float shadowOffsetY;
    private final int shadowColor;
    private final float padding;


    public ShadowViewCard(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor) {
        this(context, shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor, 0);
    }

    public ShadowViewCard(Context context, float shadowRadius, float shadowOffsetX, float shadowOffsetY, int shadowColor, int padding) {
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
     * int. Top and bottom padding stay 0.
     */
    private void initView() {
        // 设置 padding 防止阴影裁剪
        setPadding((int) shadowOffsetX, 0, (int) shadowOffsetY, 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // 绘制阴影
        Paint paint = new Paint();
        // Alpha 00 keeps the rectangle's own fill invisible.
        paint.setColor(Color.parseColor("#00FFFFFF"));  // 调整透明度
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        float width = getWidth();
        float height = getHeight();


        paint.setShadowLayer(shadowRadius, shadowOffsetX, shadowOffsetY, shadowColor);
        // For example, a 300 by 200 card with offsets 4 and 6 draws RectF(4, 0, 300, 194) with
        // square corners.
        canvas.drawRoundRect(new RectF(shadowOffsetX, 0, width, height - shadowOffsetY), 0, 0, paint);

        canvas.save();


        // The children are drawn after the shadow, so they sit over it.
        super.dispatchDraw(canvas);
    }


}
