/*
 * Draws an ImageView clipped to a rounded rectangle the size of the view, with a corner radius
 * given by setRadius that starts at zero and so leaves square corners.
 */
package com.e510.libutils.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView
{
    private float radius;
    public void setRadius(float radius)
    {
        // No invalidate here, so a changed radius shows only at the next redraw.
        this.radius = radius;
    }

    public RoundedImageView(Context context)
    {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        Path path = new Path();
        RectF rect = new RectF(0, 0, this.getWidth(), this.getHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
