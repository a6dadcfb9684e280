/*
 * Gives every grid cell a uniform gap. The first row gets top spacing, every cell gets bottom and
 * right spacing, and only the first column adds left spacing, so neighbouring cells share a single
 * gap.
 */
package com.chinamobile.cmccwifi.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格布局（GridLayoutMannager）视图，间距设置
 *
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration{
    private int spacing;
    private int spanCount;

    public GridItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //第一行的时候，设置顶部间距
        if(parent.getChildAdapterPosition(view) < spanCount){
            outRect.top = spacing;
        }
        //每个item右下间距都设置一样
        outRect.bottom = spacing;
        outRect.right = spacing;
        //当列下标为0 的时候 设置左间距
        if(parent.getChildAdapterPosition(view) % spanCount == 0){
            outRect.left = spacing;
        }else{
            outRect.left = 0;
        }
    }
}
