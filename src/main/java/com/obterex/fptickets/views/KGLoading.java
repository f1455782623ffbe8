/*
 * Keeps one scale factor, fixed when the view is built, and turns design sizes into pixel sizes
 * with it. Subclasses supply the fallback scale through calculateScale and build their content in
 * initView; the constructor calls both.
 */
package com.obterex.fptickets.views;

import android.content.Context;
import android.widget.RelativeLayout;

public abstract class KGLoading extends RelativeLayout
        implements ICalRealScale {

    /**
     * Builds the concrete view on the activity held by FunSdk.
     */
    public static KGLoading create(float scale) {
        return new KGLoadingImpl(scale);
    }

    private float SCALE; // 缩放比例

    public KGLoading(Context context) {
        super(context);
        SCALE = calculateScale();
        initView();
    }

    public KGLoading(Context context, float scale) {
        super(context);
        // A scale of 0 selects calculateScale, so 0 can never be used as an actual factor.
        if (scale == 0) {
            SCALE = calculateScale();
        } else {
            SCALE = scale;
        }
        initView();
    }

    @Override
    public float currentScale() {
        return SCALE;
    }

    @Override
    public int realSize(float size) {
        // Truncates toward zero: with SCALE 0.7, realSize(25) is 17.5, which becomes 17.
        return (int) (SCALE * size);
    }

    @Override
    public float realSizeF(float size) {
        return (SCALE * size);
    }

    protected abstract void initView();

}
