/*
 * Shrinks a TextView's text size until the given text fits a box, then sets the text. Each method
 * first subtracts the view's padding from the box. The single-line methods shrink for width with
 * measureText and then for glyph height with getTextBounds. The multi-line methods build a
 * StaticLayout at the inner width, shrink until its height fits and return its line count.
 * Shrinking changes the view's own paint, so the smaller size persists.
 */
package com.milavia.sdk.base.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

public class FunTvUtil {

    public static void autoFitText(TextView tv, String text, float maxWidth, float maxHeight) {
        float width = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float height = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (width > 0 && height > 0 && !TextUtils.isEmpty(text)) {
            TextPaint tp = tv.getPaint();

            float tPaintSize = tv.getTextSize();
            // The step is the scaled density capped at 1.5, so each pass shrinks by 1.5px at
            // density 3 and by 1px at density 1.
            float delta = Math.min(tv.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // Shrinks the paint in place, so the TextView keeps the reduced size after the call.
            // The size stays above zero; a width that no positive size reaches leaves the text at
            // the smallest step.
            while (tp.measureText(text) > width && tPaintSize - delta > 0) {
                tPaintSize -= delta;
                tp.setTextSize(tPaintSize);
            }

            // The height pass continues from the width-fitted size and measures the glyphs' ink
            // bounds, not the full line height.
            Rect bounds = new Rect();
            tp.getTextBounds(text, 0, text.length(), bounds);
            while (bounds.height() > height && tPaintSize - delta > 0) {
                tPaintSize -= delta;
                tp.setTextSize(tPaintSize);
                tp.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        // Set even when fitting is skipped for empty text or no room inside the padding.
        tv.setText(text);
    }

    public static void autoFitHtml(TextView tv, Spanned spanned, float maxWidth, float maxHeight) {
        float width = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float height = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        if (width > 0 && height > 0 && !TextUtils.isEmpty(spanned)) {
            // Measurement uses only the plain characters, so spans that change size or style are
            // not taken into account.
            String text = spanned.toString();
            TextPaint tp = tv.getPaint();

            float tPaintSize = tv.getTextSize();
            float delta = Math.min(tv.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            while (tp.measureText(text) > width && tPaintSize - delta > 0) {
                tPaintSize -= delta;
                tp.setTextSize(tPaintSize);
            }

            Rect bounds = new Rect();
            tp.getTextBounds(text, 0, text.length(), bounds);
            while (bounds.height() > height && tPaintSize - delta > 0) {
                tPaintSize -= delta;
                tp.setTextSize(tPaintSize);
                tp.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        tv.setText(spanned);
    }

    public static int autoFitMoreLineHtml(TextView tv, Spannable text, float maxWidth, float maxHeight) {
        String str = text.toString();
        float viewWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float viewHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        // Stays 1 when no layout is built, for empty text or no room inside the padding.
        int lineCount = 1;
        StaticLayout layout;
        if (viewWidth > 0 && viewHeight > 0 && !TextUtils.isEmpty(str)) {
            TextPaint textPaint = tv.getPaint();
            float originTextSize = tv.getTextSize();
            float delta = Math.min(tv.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // 使用StaticLayout测量文本高度
            layout =
                new StaticLayout(str, textPaint, (int) viewWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv
                    .getLineSpacingExtra(), tv.getIncludeFontPadding());

            // StaticLayout wraps at the fixed inner width, so only height is compared. Each step
            // rebuilds the layout with the smaller paint and the view's own line spacing and font
            // padding settings.
            while (layout.getHeight() > viewHeight && originTextSize - delta > 0) {
                originTextSize -= delta;
                textPaint.setTextSize(originTextSize);
                layout =
                    new StaticLayout(str, textPaint, (int) viewWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(),
                        tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            }
            // Taken from the last layout, which can still be taller than the box when the size
            // cannot drop by another step.
            lineCount = layout.getLineCount();
        }
        tv.setText(text);

        return lineCount;
    }

    
    /**
     * Plain-String counterpart of autoFitMoreLineHtml, with the same shrinking loop and line
     * count.
     */
    public static int autoFitMoreLine(TextView tv, String str, float maxWidth, float maxHeight) {
        float viewWidth = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        float viewHeight = maxHeight - tv.getPaddingTop() - tv.getPaddingBottom();
        int lineCount = 1;
        StaticLayout layout;
        if (viewWidth > 0 && viewHeight > 0 && !TextUtils.isEmpty(str)) {
            TextPaint textPaint = tv.getPaint();
            float originTextSize = tv.getTextSize();
            float delta = Math.min(tv.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // 使用StaticLayout测量文本高度
            layout =
                new StaticLayout(str, textPaint, (int) viewWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(), tv
                    .getLineSpacingExtra(), tv.getIncludeFontPadding());

            while (layout.getHeight() > viewHeight && originTextSize - delta > 0) {
                originTextSize -= delta;
                textPaint.setTextSize(originTextSize);
                layout =
                    new StaticLayout(str, textPaint, (int) viewWidth, Layout.Alignment.ALIGN_NORMAL, tv.getLineSpacingMultiplier(),
                        tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
            }
            lineCount = layout.getLineCount();
        }
        tv.setText(str);

        return lineCount;
    }
}
