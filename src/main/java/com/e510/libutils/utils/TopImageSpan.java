/*
 * Draws the span's drawable downward from the text's ascent line rather than upward from the
 * baseline.
 */
package com.e510.libutils.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An inline image aligned with the top of the text line.
 */
public class TopImageSpan extends ImageSpan {

    public TopImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        canvas.save();
        // y is the baseline and ascent is negative, so y + ascent moves the drawable's top up to
        // the top of the glyphs.
        canvas.translate(x, y + metrics.ascent);
        drawable.draw(canvas);
        canvas.restore();
    }
}
