package com.evledex.scanlib.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter of a list with an optional header view and footer view around its content rows.
 * Positions given to the content methods are content positions (the header not counted).
 */
public abstract class BaseSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Content view types must not use these two values.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private View headerView;
    private View footerView;

    public abstract int getContentItemCount();

    public abstract int getContentItemViewType(int position);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindContentViewHolder(VH holder, int position);

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The whole list is refreshed because every content position shifts.
        notifyDataSetChanged();
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        // There is at most one header and one footer.
        return headerView == null ? 0 : 1;
    }

    public int getFooterCount() {
        return footerView == null ? 0 : 1;
    }

    /**
     * The content position of an adapter position.
     */
    public int getItem(int position) {
        // E.g. with a header, adapter position 3 is content position 2.
        return position - getHeaderCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getContentItemCount() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        if (position >= getHeaderCount() + getContentItemCount()) {
            return TYPE_FOOTER;
        }
        return getContentItemViewType(getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view goes to every holder of this type, and a view can have only one
            // parent.
            return new FixedViewHolder(headerView);
        }
        if (viewType == TYPE_FOOTER) {
            return new FixedViewHolder(footerView);
        }
        return onCreateContentViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer are not bound; their content is set by whoever supplies the views.
        if (holder instanceof FixedViewHolder) {
            return;
        }
        // Unchecked: onCreateContentViewHolder must return holders of type VH.
        onBindContentViewHolder((VH) holder, getItem(position));
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
