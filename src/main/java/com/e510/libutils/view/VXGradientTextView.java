/*
 * Paints a text view's glyphs with a linear gradient running from the view's top-left to its
 * bottom-right corner, using start and end colors read from XML, or flat dark gray when disabled.
 * An optional right-hand compound drawable is shown untinted while disabled and tinted with the
 * same two colors while enabled. Attributes are read once in init. The shader and drawable are
 * rebuilt after a layout that changes the bounds and on each enable or disable call, because the
 * gradient is sized to the current width and height.
 */
package com.e510.libutils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.e510.libutils.R;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.Utils;

public class VXGradientTextView extends AppCompatTextView {
    private int startColor;
    private int endColor;
    private boolean isDisabled;

    private Drawable drawableRight;
    private int drawablePadding;

    public VXGradientTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public VXGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public VXGradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }
    public void setDrawablePadding(int drawablePadding) {
        this.drawablePadding = drawablePadding;
    }

    /**
     * Only stored; the shown drawable changes at the next enable, disable or bounds-changing
     * layout.
     */
    public void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
    }
    private void init(Context context, AttributeSet attrs, int defStyle) {

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VXGradientTextView, defStyle, 0);

        try {
            // A missing attribute gives 0, fully transparent, so with neither color set the text
            // draws invisibly.
            startColor = typedArray.getInt(R.styleable.VXGradientTextView_gradientStart, 0);
            endColor = typedArray.getInt(R.styleable.VXGradientTextView_gradientEnd, 0);

            isDisabled = typedArray.getBoolean(R.styleable.VXGradientTextView_disabled, false);

            drawableRight = typedArray.getDrawable(R.styleable.VXGradientTextView_drawableRight);
            drawablePadding = typedArray.getDimensionPixelSize(R.styleable.VXGradientTextView_drawablePadding, 0);

            // Set here with its own colors; the gradient tint is applied only once updateDrawables
            // runs after the first layout.
            if(drawableRight != null)
            {
                setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                setCompoundDrawablePadding(drawablePadding);
            }
        }
        finally
        {
            typedArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The shader is rebuilt only when bounds change. Widening from 100 to 200 px, for example,
        // spreads the gradient over 200 px instead of 100.
        if (changed) {
            changeColor();
            updateDrawables();
        }
    }

    private void changeColor()
    {
        if(isDisabled)
        {
            // Both ends use the same color, so the gradient becomes a flat gray.
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(), Utils.getColor(getContext(), android.R.color.darker_gray), Utils.getColor(getContext(), android.R.color.darker_gray), Shader.TileMode.CLAMP));
        }
        else {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.CLAMP));
        }
        invalidate();
    }

    public void disable()
    {
        isDisabled = true;

        changeColor();
        updateDrawables();
    }

    public void enable()
    {
        isDisabled = false;

        changeColor();
        updateDrawables();
    }

    private void updateDrawables()
    {
        if(drawableRight != null)
        {
            if((isDisabled))
            {
                setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRight, null);
                setCompoundDrawablePadding(drawablePadding);
            }
            else
            {
                // drawableRight is drawn into a bitmap if it is not a BitmapDrawable. A new tinted
                // bitmap is made on each call, while the stored drawable stays untinted.
                Bitmap icon2 = ImageUtils.addGradient(toBitmap(drawableRight), startColor, endColor);
                setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(getResources(), icon2), null);
                setCompoundDrawablePadding(drawablePadding);
            }
        }
    }

    private static Bitmap toBitmap(Drawable drawable)
    {
        // The drawable's own bitmap is returned as is; no copy is made here.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1, and the max with 1 keeps createBitmap from
        // getting a zero or negative size, giving a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are saved and restored so drawing into the bitmap does not move the drawable
        // wherever else it is drawn.
        Rect oldBounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }
}
