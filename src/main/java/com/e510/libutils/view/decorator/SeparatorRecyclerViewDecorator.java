/*
 * Item decoration that reserves heightPx of space below each row except the last adapter item and
 * paints a filled rectangle of the paint's colour into that space, spanning the list's width
 * inside its padding. getItemOffsets and onDraw use the same position test, so a line is drawn
 * only where space was reserved.
 */
package com.e510.libutils.view.decorator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given colour (a colour value) and height (in dp) below every row but the last.
 */
public class SeparatorRecyclerViewDecorator extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int heightPx;

    public SeparatorRecyclerViewDecorator(Context context, int color, float height) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The dp height is converted to pixels and rounded, never below 1 px: 0.3 dp at density 1
        // rounds to 0 and becomes 1, while 1 dp at density 3 becomes 3.
        heightPx = Math.max(1, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height,
                context.getResources().getDisplayMetrics())));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION covers views whose adapter position is unknown; the last item, itemCount −
        // 1, gets no gap, so with 5 items rows 0 to 3 each get one.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, heightPx);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // The line starts under the child plus its bottom margin, where the reserved gap
            // begins.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            canvas.drawRect(left, top, right, top + heightPx, paint);
        }
    }
}
