/*
 * Binds a BusinessBean's params list into RecyclerView cells that each show a name and an icon
 * loaded by Glide from the entry's picture link. setBusinessBean swaps in the whole bean and
 * redraws. getItemCount reports zero while the bean or its list is null, so no binding happens
 * before data arrives. A click hands the bound ParamsListBean to the OnBusinessClickListener, and
 * only when that listener was set before the cell was bound.
 */
package com.chinamobile.cmccwifi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.BusinessBean;

public class BusinessAdapter extends RecyclerView.Adapter {

    private BusinessBean businessBean;

    private OnBusinessClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createBusinessViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((BusinessViewHolder) holder, position);
    }

    public void setOnBusinessClickListener(OnBusinessClickListener listener) {
        this.listener = listener;
    }

    public BusinessViewHolder createBusinessViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_business, parent, false);
        return new BusinessViewHolder(view);
    }

    public void bindViewHolder(BusinessViewHolder holder, int position) {
        // Null entries are skipped, so a recycled cell keeps whatever name and icon it showed
        // before.
        if (businessBean.getParamsList().get(position) != null) {
            final BusinessBean.ParamsListBean bean = businessBean.getParamsList().get(position);
            if (listener != null) {
                bindClickListener(holder, bean);
            }
            holder.nameView.setText(bean.getName());
            Glide.with(holder.iconView.getContext()).load(bean.getPicLink()).into(holder.iconView);
        }
    }

    @Override
    public int getItemCount() {
        // Guards both the bean and its list so an empty or not-yet-loaded bean shows zero cells.
        if (businessBean == null || businessBean.getParamsList() == null) return 0;
        return businessBean.getParamsList().size();
    }

    public void setBusinessBean(BusinessBean businessBean) {
        this.businessBean = businessBean;
        notifyDataSetChanged();
    }

    /**
     * The handler captures the entry itself, so a click reports the item bound to this cell rather
     * than looking it up by position.
     */
    private void bindClickListener(RecyclerView.ViewHolder holder, final BusinessBean.ParamsListBean bean) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.itemView, bean);
            }
        });
    }

    class BusinessViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;

        private final TextView nameView;

        BusinessViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            iconView = view.findViewById(R.id.img_icon);
        }
    }

    /**
     * Receives the tapped cell's view together with its entry, so the receiver needs no access to
     * this adapter's data.
     */
    public interface OnBusinessClickListener {

        void onItemClick(View view, BusinessBean.ParamsListBean bean);

    }

}
