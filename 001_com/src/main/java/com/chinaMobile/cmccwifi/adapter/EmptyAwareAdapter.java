/*
 * Base RecyclerView adapter that swaps in a single placeholder row whenever its data is empty.
 * Subclasses supply data rows through four abstract hooks, and the final overrides route between
 * those hooks and the placeholder. An observer registered on the adapter itself recomputes the
 * empty flag on every full change, insert and remove. Empty state therefore appears only after the
 * subclass fires such a notification. The placeholder shows an optional message and, when a retry
 * listener is set, calls it on tap.
 */
package com.chinamobile.cmccwifi.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

public abstract class EmptyAwareAdapter extends RecyclerView.Adapter
{
    /**
     * This view type is reserved for the placeholder, so getDataItemViewType must never return
     * -1001.
     */
    private final int emptyViewType;
    private OnRetryListener retryListener;
    private String emptyText;
    private boolean isEmpty;
    
    EmptyAwareAdapter() {
        this.emptyViewType = -1001;
        this.emptyText = "";
        this.isEmpty = false;
        // The adapter observes itself, so a subclass only has to fire the usual notify calls for
        // isEmpty to follow its data.
        this.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                EmptyAwareAdapter.this.updateEmptyState();
            }
            
            @Override
            public void onItemRangeInserted(final int positionStart, final int itemCount) {
                EmptyAwareAdapter.this.updateEmptyState();
            }
            
            @Override
            public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                EmptyAwareAdapter.this.updateEmptyState();
            }
        });
    }
    
    public void setOnRetryListener(final OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }
    
    public void setEmptyText(final String emptyText) {
        this.emptyText = emptyText;
    }
    
    public boolean isEmpty() {
        return this.isEmpty;
    }
    
    public void setEmpty(final boolean isEmpty) {
        this.isEmpty = isEmpty;
    }
    
    private void updateEmptyState() {
        // Recomputes the flag from the subclass count alone. A call to setEmpty stays in effect
        // only until the next notification.
        if (this.getDataItemCount() == 0) {
            this.setEmpty(true);
        }
        else {
            this.setEmpty(false);
        }
    }
    
    @Override
    public final int getItemCount() {
        final int dataItemCount = this.getDataItemCount();
        // Zero data items with isEmpty set gives 1 placeholder row. Zero data items before any
        // notification gives 0 rows, because isEmpty starts false. Five data items give 5 rows.
        return (dataItemCount == 0 && this.isEmpty()) ? 1 : dataItemCount;
    }
    
    @Override
    public final int getItemViewType(final int position) {
        // While empty, every position reports the placeholder type.
        if (this.isEmpty) {
            return this.emptyViewType;
        }
        return this.getDataItemViewType(position);
    }
    
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        if (viewType == this.emptyViewType) {
            final View emptyView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_empty, viewGroup, false);
            final DisplayMetrics displayMetrics = viewGroup.getContext().getResources().getDisplayMetrics();
            final ViewGroup.LayoutParams layoutParams = emptyView.getLayoutParams();
            // The placeholder row is stretched to the full display width, whatever width the
            // parent offers.
            layoutParams.width = displayMetrics.widthPixels;
            emptyView.setLayoutParams(layoutParams);
            return new EmptyViewHolder(emptyView);
        }
        return this.createDataViewHolder(viewGroup, viewType);
    }
    
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The holder's class decides which bind path runs, matching the type chosen in
        // onCreateViewHolder.
        if (holder instanceof EmptyViewHolder) {
            this.bindEmptyViewHolder((EmptyViewHolder)holder);
        }
        else {
            this.bindDataViewHolder(holder, position);
        }
    }
    
    private void bindEmptyViewHolder(final EmptyViewHolder emptyViewHolder) {
        // A blank message keeps whatever text the placeholder layout already has.
        if (!TextUtils.isEmpty(this.emptyText)) {
            emptyViewHolder.messageText.setText(this.emptyText);
        }
        // The retry handler is attached only if a listener was set before this bind.
        if (this.retryListener != null) {
            emptyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    EmptyAwareAdapter.this.retryListener.onRetry();
                }
            });
        }
    }
    
    /**
     * These hooks are package-private, so subclasses must live in this package.
     */
    abstract int getDataItemCount();
    
    abstract int getDataItemViewType(final int position);
    
    abstract RecyclerView.ViewHolder createDataViewHolder(final ViewGroup parent, final int viewType);
    
    abstract void bindDataViewHolder(final RecyclerView.ViewHolder holder, final int position);
    
    public interface OnRetryListener
    {
        void onRetry();
    }
    
    static class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView messageText;
        
        EmptyViewHolder(final View view) {
            super(view);
            this.messageText = (TextView)view.findViewById(R.id.tv_msg);
        }
    }
}
