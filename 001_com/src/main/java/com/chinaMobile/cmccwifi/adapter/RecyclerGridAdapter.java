/*
 * Binds NativeDataBeanItem entries into recycler cells that hold one title and one icon, loaded
 * with Glide. displayType picks which fields of an item are shown. setData replaces the list and
 * the type together and redraws everything. Click and long-click events reach OnItemClickListener
 * only for holders bound after it is set.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.NativeDataBeanItem;
import com.chinamobile.cmccwifi.utils.LogUtil2;

import java.util.List;

public class RecyclerGridAdapter extends RecyclerView.Adapter {


    private Context context;
    private LayoutInflater inflater;
    private List<NativeDataBeanItem> items;
    private int displayType;

    private boolean selectable = false;

    /**
     * Handlers are attached in onBindViewHolder, so rows already on screen get them only when next
     * rebound.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    private OnItemClickListener itemListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }


    public RecyclerGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * A null list is accepted and makes getItemCount return 0. The type applies to every item.
     */
    public void setData(List<NativeDataBeanItem> items, int displayType) {
        if (items != null) {
            LogUtil2.logInfo("RecyclerGridView", "data:" + items.size() + "   type：    " + displayType);
        }

        this.items = items;
        this.displayType = displayType;
        notifyDataSetChanged();
    }


    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LogUtil2.logInfo("RecyclerGridView", "onCreateViewHolder");
        View view = inflater.inflate(R.layout.recycler_item, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LogUtil2.logInfo("RecyclerGridView", "onBindViewHolder");

        // This cast assumes the icon in recycler_item sits inside a LinearLayout, and it runs
        // before the null check below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridViewHolder) holder).icon.getLayoutParams();
        if (holder == null) {
            return;
        }
        // A reused holder gets fresh handlers on every bind. With no listener set, it keeps
        // whatever handlers it had before.
        if (itemListener != null) {
            bindItemClickListener(holder);
            setItemLongClickListener(holder);
        }
        // Type 2 shows the resource title and image with a default placeholder, and type 3 shows
        // the app name and icon. Any other type leaves the cell's previous contents untouched.
        if (displayType == 2) {

            LogUtil2.logInfo("RecyclerGridView", items.get(position).getResourceImgUrl());
            ((GridViewHolder) holder).title.setText(items.get(position).getResourceTitle());
            Glide.with(context).load(items.get(position).getResourceImgUrl()).placeholder(R.drawable.icon_default_jingpin).into(((GridViewHolder) holder).icon);
        } else if (displayType == 3) {
            ((GridViewHolder) holder).title.setText(items.get(position).getAppName());
            Glide.with(context).load(items.get(position).getAppIcon()).into(((GridViewHolder) holder).icon);
        }
    }

    @Override
    public int getItemCount() {
        LogUtil2.logInfo("RecyclerGridView", "getItemCount:" + (items == null ? 0 : items.size()));
        return items == null ? 0 : items.size();
    }

    /**
     * Holds the title and icon views of one recycler_item cell.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;

        public GridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.fragment__internetlog_recycler_item_textview);
            icon = (ImageView) itemView.findViewById(R.id.fragment__internetlog_recycler_item_iamgeview);

        }
    }


    private void bindItemClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition is read at tap time, so it reflects moves since the row was
                // bound.
                int pos = holder.getLayoutPosition();

                itemListener.onItemClick(holder.itemView, pos);
            }
        });
    }

    private void setItemLongClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getLayoutPosition();

                // Returning true consumes the long press, so no click follows it.
                itemListener.onItemLongClick(holder.itemView, pos);
                return true;
            }
        });
    }
}
