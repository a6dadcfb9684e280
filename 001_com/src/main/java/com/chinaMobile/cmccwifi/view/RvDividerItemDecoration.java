/*
 * Draws a divider drawable taken from the theme's list-divider attribute between RecyclerView
 * items, and reserves room for it. The constructor reads the drawable once and fixes the
 * orientation. getItemOffsets then adds the divider's intrinsic size below each child (vertical)
 * or to its right (horizontal). onDraw paints the divider into that gap and follows each child's
 * current translation, so the divider moves with the item.
 */
package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * @Description: 配合RecyclerView使用, 采用android:listDivider样式作为分割线
 */
public class RvDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Single-entry attribute array, so the resolved drawable sits at index 0 of the TypedArray.
     */
    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };
    private Drawable divider;
    private int orientation;

    public RvDividerItemDecoration(Context context, int orientation) {
        // The TypedArray must be recycled after the read. Later methods use divider without a null
        // check, so the theme must supply a list divider.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    private void setOrientation(int orientation) {
        // Only LinearLayoutManager's two orientation constants are accepted and anything else
        // throws, so a constructed instance always holds one of them.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin, shifted by its rounded
            // translationY. For example, bottom 200, margin 8 and translationY 3.6 give top 212,
            // and bottom is 212 plus the drawable's height.
            final int top = child.getBottom() + params.bottomMargin +
                    Math.round(ViewCompat.getTranslationY(child));
            final int bottom = top + divider.getIntrinsicHeight();
            final int left = child.getLeft() + child.getPaddingLeft();
            final int right = child.getWidth()-left;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Horizontal dividers span the parent's content height between its paddings; this is
        // computed once because it is the same for every child.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors the vertical case on the x axis: the child's right edge plus its right
            // margin plus the rounded translationX.
            final int left = child.getRight() + params.rightMargin +
                    Math.round(ViewCompat.getTranslationX(child));
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The reserved space equals the size drawn in onDraw, so the divider exactly fills this
        // gap; every item gets it, the last one included.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
