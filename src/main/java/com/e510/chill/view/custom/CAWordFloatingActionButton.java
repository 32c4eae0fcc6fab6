package com.e510.chill.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A floating button whose art is a placeholder: it writes its content description, the word saying
 * what it does, white on a dark band across its foot, so the word shows and hides with the button.
 */
public class CAWordFloatingActionButton extends FloatingActionButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CAWordFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getContentDescription() != null) {
            String word = getContentDescription().toString();
            float bottom = getHeight() - 2 * getResources().getDisplayMetrics().density;
            float half = paint.measureText(word) / 2 + 3 * getResources().getDisplayMetrics().density;
            paint.setColor(0xFF424242);
            canvas.drawRect(getWidth() / 2f - half, bottom - paint.getTextSize() * 1.3f, getWidth() / 2f + half, bottom, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(word, getWidth() / 2f, bottom - paint.getTextSize() * 0.35f, paint);
        }
    }
}
