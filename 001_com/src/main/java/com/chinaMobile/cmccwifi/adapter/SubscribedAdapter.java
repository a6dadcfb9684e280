/*
 * Shows the nested column list of a SubscribedBean as rows with a logo, a name, a description and
 * a subscription icon. Subscription state lives only in choices, keyed by adapter position.
 * setSubscribedBean clears that state, so every row starts as "A" on its first bind. A tap flips
 * the row between "A" and "D" and hands the new value to OnSubscribeListener. The row's icon is
 * not redrawn until that row is bound again.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.SubscribedBean;

import java.util.HashMap;

public class SubscribedAdapter extends RecyclerView.Adapter {

    private Context context;
    private SubscribedBean subscribedBean;
    private String tag;

    // 每个位置的订阅状态："A" 已订阅，"D" 未订阅
    private HashMap<Integer, String> choices = new HashMap<Integer, String>();

    public SubscribedAdapter(Context context) {
        this.context = context;
    }

    private OnSubscribeListener listener;

    /**
     * Without a listener, taps do nothing at all, including toggling choices.
     */
    public void setListener(OnSubscribeListener listener) {
        this.listener = listener;
    }

    @Override
    public SubscribedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SubscribedViewHolder subscribeHolder = (SubscribedViewHolder) holder;
        bindHolder(subscribeHolder, position);
    }

    /**
     * Clearing choices resets every row to "A" on its next bind, and notifyDataSetChanged forces
     * that bind for all rows.
     */
    public void setSubscribedBean(SubscribedBean subscribedBean) {
        this.tag = tag;
        this.subscribedBean = subscribedBean;
        choices.clear();
        notifyDataSetChanged();
        Log.e("SubscribedActivity", subscribedBean + "subscribedBean");
    }

    @Override
    public int getItemCount() {

        // A null bean gives 0 rows. A bean whose resource or either column list is null throws
        // here.
        return subscribedBean == null ? 0 : subscribedBean.getResource().getColumnList().getColumnList().size();
    }

    public static class SubscribedViewHolder extends RecyclerView.ViewHolder {
        ImageView logo;
        TextView title;
        TextView description;
        ImageView statusIcon;

        public SubscribedViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.iv_item_icon);
            title = (TextView) itemView.findViewById(R.id.tv_item_bigtitle);
            description = (TextView) itemView.findViewById(R.id.tv_item_smalltitle);
            statusIcon = (ImageView) itemView.findViewById(R.id.btn_subscribed);
        }
    }

    public SubscribedViewHolder createHolder(ViewGroup viewPager, int position) {
        // Inflating against the parent without attaching it gives correct layout params, and
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewPager.getContext()).inflate(R.layout.item_subscribed, viewPager, false);
        SubscribedViewHolder holder = new SubscribedViewHolder(view);

        return holder;


    }


    public void bindHolder(final SubscribedViewHolder holder, final int position) {

        Log.e("position", position + "");
        if (subscribedBean != null) {
            Log.e("SubscribedActivity", subscribedBean.getResource().getColumnList().getColumnList().get(position).getCategoryName());

            holder.title.setText(subscribedBean.getResource().getColumnList().getColumnList().get(position).getColumnName());
            holder.description.setText(subscribedBean.getResource().getColumnList().getColumnList().get(position).getDescription());

            Glide.with(context).load(subscribedBean.getResource().getColumnList().getColumnList().get(position).getLogoUrl())
                    .placeholder(R.drawable.icon_item_bg).into(holder.logo);

            // The first bind of a position seeds it as "A". Later binds keep whatever a tap stored
            // there.
            if (choices.get(position) == null) {
                choices.put(position, "A");
            }

            if (choices.get(position).equals("D")) {
                holder.statusIcon.setImageResource(R.drawable.icon_unsubscribed);
            }

            if (choices.get(position).equals("A")) {
                holder.statusIcon.setImageResource(R.drawable.icon_subscribed);
            }
        }
        // The handler is reinstalled on each bind and uses the row's position at tap time, so a
        // moved row toggles the entry for where it now sits.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    int pos = holder.getLayoutPosition();
                    // A position with no entry matches neither branch, and null is then passed to
                    // the listener.
                    if ("A".equals(choices.get(pos))) {
                        choices.put(pos, "D");
                    } else if ("D".equals(choices.get(pos))) {
                        choices.put(pos, "A");
                    }

                    Log.e("position", pos + "==1");
                    Log.e("position", choices.get(pos) + "==2");
                    listener.onSubscribeChanged(holder.itemView, pos, choices.get(pos));

                }
            }
        });
    }


    /**
     * Receives the row view, its position and the new state, "A" or "D", after each toggle.
     */
    public interface OnSubscribeListener {
        void onSubscribeChanged(View view, int position, String tag);
    }
}
