/*
 * Binds a PrivilegeBean's params list into RecyclerView cells, each showing a name and an icon
 * fetched by Glide from the entry's picture link. setPrivilegeBean replaces the whole bean and
 * redraws. getItemCount is zero while the bean or its list is null, so binding waits for data. A
 * click passes the bound ParamsListBean to the OnPrivilegeClickListener, but only if that listener
 * was registered before the cell was bound.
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
import com.chinamobile.cmccwifi.bean.PrivilegeBean;

public class PrivilegeAdapter extends RecyclerView.Adapter {

    private PrivilegeBean privilegeBean;

    private OnPrivilegeClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createPrivilegeViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((PrivilegeViewHolder) holder, position);
    }

    /**
     * Register before data is set, since handlers are attached only when a cell is bound.
     */
    public void setOnPrivilegeClickListener(OnPrivilegeClickListener listener) {
        this.listener = listener;
    }

    public PrivilegeViewHolder createPrivilegeViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_privilege, parent, false);
        return new PrivilegeViewHolder(view);
    }

    public void bindViewHolder(PrivilegeViewHolder holder, int position) {
        // Null entries are skipped, so a recycled cell keeps the name and icon it last showed.
        if (privilegeBean.getParamsList().get(position) != null) {
            final PrivilegeBean.ParamsListBean bean = privilegeBean.getParamsList().get(position);
            if (listener != null) {
                bindClickListener(holder, bean);
            }
            holder.nameView.setText(bean.getName());
            Glide.with(holder.iconView.getContext()).load(bean.getPicLink()).into(holder.iconView);
        }
    }

    @Override
    public int getItemCount() {
        // Guards both the bean and its list so a missing or unloaded bean shows no cells.
        if (privilegeBean == null || privilegeBean.getParamsList() == null) return 0;
        return privilegeBean.getParamsList().size();
    }

    public void setPrivilegeBean(PrivilegeBean privilegeBean) {
        this.privilegeBean = privilegeBean;
        notifyDataSetChanged();
    }

    /**
     * The handler captures the entry itself, so a click reports the item bound to this cell rather
     * than looking it up by position.
     */
    private void bindClickListener(RecyclerView.ViewHolder holder, final PrivilegeBean.ParamsListBean bean) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.itemView, bean);
            }
        });
    }

    class PrivilegeViewHolder extends RecyclerView.ViewHolder {

        private final ImageView iconView;

        private final TextView nameView;

        PrivilegeViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            iconView = view.findViewById(R.id.img_icon);
        }
    }

    /**
     * Receives the tapped cell's view with its entry, so the receiver needs no access to this
     * adapter's list.
     */
    public interface OnPrivilegeClickListener {

        void onItemClick(View view, PrivilegeBean.ParamsListBean bean);

    }

}
