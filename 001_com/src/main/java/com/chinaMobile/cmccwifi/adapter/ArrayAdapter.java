/*
 * Shows a RecyclerView list of title and icon pairs held in two parallel arrays set through
 * setData, with each row inflated from recycler_item. The framework callbacks forward to typed
 * helpers that cast the holder to ArrayViewHolder. Click and long-click handlers are attached at
 * bind time only if a listener was set before binding. They report the holder's layout position
 * when the event fires, not the position it was bound at.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;

public class ArrayAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Parallel to icons, and getItemCount counts only titles. icons must be at least as long:
     * three titles with two icons would index past icons when binding position 2. setData must run
     * before the RecyclerView asks for a count, since titles starts null.
     */
    private String[] titles;

    private int[] icons;

    private RecyclerGridAdapter.OnItemClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createArrayViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ArrayViewHolder) holder, position);
    }

    public void setListener(RecyclerGridAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    public ArrayAdapter(Context context) {
        this.context = context;
    }

    public ArrayViewHolder createArrayViewHolder(ViewGroup parent, int viewType) {
        View recyclerView = LayoutInflater.from(context).inflate(R.layout.recycler_item, parent, false);
        return new ArrayViewHolder(recyclerView);
    }

    /**
     * Handlers are attached again on each bind, replacing any set when this recycled holder was
     * bound earlier.
     */
    public void bindViewHolder(ArrayViewHolder holder, int position) {
        if (listener != null) {
            setClickListener(holder);
            setLongClickListener(holder);
        }
        holder.titleView.setText(titles[position]);
        holder.iconView.setImageResource(icons[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    public void setData(String[] titles, int[] icons) {
        this.titles = titles;
        this.icons = icons;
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

    class ArrayViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconView;

        private final TextView titleView;

        public ArrayViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.fragment__internetlog_recycler_item_textview);
            iconView = view.findViewById(R.id.fragment__internetlog_recycler_item_iamgeview);
        }
    }
}
