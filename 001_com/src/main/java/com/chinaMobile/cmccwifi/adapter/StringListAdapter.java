/*
 * Shows a RecyclerView list of titles with icons loaded by Glide from URLs, held in two parallel
 * lists set through setData, with each row inflated from recycler_item. The framework callbacks
 * forward to typed helpers that cast the holder to StringViewHolder. Click and long-click handlers
 * are attached at bind time only if a listener was registered first. They report the holder's
 * layout position when the event fires through OnStringItemListener.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {
    Context context;

    /**
     * Parallel to urls, and getItemCount counts only titles. urls must be at least as long: three
     * titles with two URLs would index past urls when binding position 2. setData must run before
     * the RecyclerView asks for a count, since titles starts null.
     */
    private List<String> titles;

    private List<String> urls;

    private OnStringItemListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createStringViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((StringViewHolder) holder, position);
    }

    /**
     * Register before binding, since handlers are attached only when a cell is bound.
     */
    public void setClickListener(OnStringItemListener listener) {
        this.listener = listener;
    }

    public StringListAdapter(Context context) {
        this.context = context;
    }

    public StringViewHolder createStringViewHolder(ViewGroup parent, int viewType) {
        View recyclerView = LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false);
        return new StringViewHolder(recyclerView);
    }

    /**
     * Handlers are attached again on each bind, replacing any set when this recycled holder was
     * bound earlier.
     */
    public void bindViewHolder(StringViewHolder holder, int position) {
        if (listener != null) {
            setClickListener(holder);
            setLongClickListener(holder);
        }
        holder.titleView.setText(titles.get(position));
        Glide.with(context).load(urls.get(position)).into(holder.iconView);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public void setData(List<String> titles, List<String> urls) {
        this.titles = titles;
        this.urls = urls;
        notifyDataSetChanged();
    }

    private void setClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                listener.onItemClick(holder.itemView, position);
            }
        });
    }

    private void setLongClickListener(RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getLayoutPosition();
                listener.onItemLongClick(holder.itemView, position);
                // Returning true consumes the long press, so the ordinary click handler does not
                // also run for it.
                return true;
            }
        });
    }

    class StringViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;

        private final TextView titleView;

        public StringViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.fragment__internetlog_recycler_item_textview);
            iconView = view.findViewById(R.id.fragment__internetlog_recycler_item_iamgeview);
        }
    }

    /**
     * Both callbacks receive the cell's view and its layout position at the moment of the event,
     * which the receiver maps back to its own titles and URLs.
     */
    public interface OnStringItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
