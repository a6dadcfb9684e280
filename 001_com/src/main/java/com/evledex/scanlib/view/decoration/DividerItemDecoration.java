package com.evledex.scanlib.view.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given colour and height below the rows of a vertical list; below the last
 * row only when drawLast is set.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final boolean drawLast;

    public DividerItemDecoration(int color, int height, boolean drawLast) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The line is at least 1 px high.
        this.height = Math.max(height, 1);
        this.drawLast = drawLast;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        // Views without an adapter position, such as those being removed, get no line.
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        // The count includes any header and footer, so "last" is the last adapter item.
        return position != RecyclerView.NO_POSITION && (drawLast || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The offset reserves space below the row, so the line drawn in onDraw does not cover the
        // next row.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width inside its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            // getBottom ignores translation, so during item animations the line stays at the
            // layout position.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
