/*
 * Lists activities grouped under province headers, built on the EmptyAwareAdapter hooks.
 * setActivitiesBean flattens the beans into one list that mixes String headers with ParamsListBean
 * items. getDataItemViewType picks the view type from each element's class, and the bind methods
 * fill the matching holder. Item clicks go to the listener registered through setOnRetryListener.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.bean.ActivitiesBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * @ClassName: DiscoveryActivitiesAdapter
 * @Description: 发现活动界面
 */
public class DiscoveryActivitiesAdapter extends EmptyAwareAdapter {
    private Context context;
    /**
     * View type ids: 0 for header rows, 1 for activity rows, returned by getDataItemViewType and
     * checked in createDataViewHolder.
     */
    private final int viewTypeTab = 0;
    private final int viewTypeItem = 1;
    private ActivityClickListener itemClickListener;
    /**
     * A String is a province header; a ParamsListBean is an activity listed under the closest
     * header before it.
     */
    private List<Object> items;
    private ActivitiesBean activitiesBean;

    public DiscoveryActivitiesAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }


    /**
     * Stores the item click listener; bindItemHolder attaches it to rows only when it is set.
     */
    public void setOnRetryListener(ActivityClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // 伪造省份分组title
        if (viewType == viewTypeTab) {
            // Any view type other than the header id gets an activity row.
            View tabView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_activities_tab, parent, false);
            return new TabViewHolder(tabView);
        }
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_activities, parent, false);
        return new ItemViewHolder(item);
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TabViewHolder) {
            bindTabHolder((TabViewHolder) holder, position);
        } else if (holder instanceof ItemViewHolder) {
            bindItemHolder((ItemViewHolder) holder, position);
        }
    }

    @Override
    public int getDataItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getDataItemViewType(int position) {
        if (items.get(position) instanceof String) {
            return viewTypeTab;
        } else {
            return viewTypeItem;

        }
    }

    private void bindTabHolder(TabViewHolder holder, int position) {
        if (items.get(position) instanceof String) {
            holder.name.setText((String) items.get(position));
        }
    }

    private void bindItemHolder(final ItemViewHolder holder, int position) {
        if (items.get(position) instanceof ActivitiesBean.ParamsListBean) {
            final ActivitiesBean.ParamsListBean bean = (ActivitiesBean.ParamsListBean) items.get(position);
            if (itemClickListener != null) {
                bindItemClick(holder, bean);
            }
            holder.title.setText(bean.getName());
            // The description is read as text, a dash and a code. "S-000" shows the country-wide
            // string and "S-031" shows the province string filled with "S". "S-" splits into one
            // part, because String.split drops trailing empty strings, so the raw text is shown.
            if (!TextUtils.isEmpty(bean.getDescription()) && bean.getDescription().contains("-")) {
                String[] strings = bean.getDescription().split("-");
                if (strings.length >= 2) {
                    String s = strings[0];
                    if ("000".equals(strings[1])) {
                        holder.content.setText(context.getString(R.string.discovery_activities_country_desc));
                    } else {
                        holder.content.setText(context.getString(R.string.discovery_activities_province_desc, s));
                    }
                } else {
                    holder.content.setText(bean.getDescription());
                }
            } else {
                holder.content.setText(bean.getDescription());
            }
            Glide.with(holder.background.getContext()).load(bean.getPicLink())
                    .into(holder.background);

        }
    }


    public void setActivitiesBean(ActivitiesBean activities) {
        this.activitiesBean = activities;
        // A null bean is stored but leaves the current rows in place. Otherwise the rows are
        // rebuilt from getParamsList, which must not be null because groupByProvince copies it.
        if (activitiesBean != null) {
            items.clear();
            items.addAll(groupByProvince(activitiesBean.getParamsList()));
            notifyDataSetChanged();
        }
    }

    /**
     * 省份按照数组顺序分组
     */
    private List<Object> groupByProvince(List<ActivitiesBean.ParamsListBean> beans) {
        // Works on a copy, so removing matched beans leaves the caller's list intact.
        List<ActivitiesBean.ParamsListBean> original = new ArrayList<>(beans);
        List<Object> lists = new ArrayList<>();
        // Keeps each non-empty province name once, in order of first appearance.
        LinkedHashSet<String> set = new LinkedHashSet<>();
        for (ActivitiesBean.ParamsListBean bean : original) {
            if (!TextUtils.isEmpty(bean.getProvinceName())) {
                set.add(bean.getProvinceName());
            }
        }
        // Example: beans A(P1), B(no province), C(P2), D(P1) give P1, A, D, P2, C, then the
        // unknown header and B.
        for (String provinceName : set) {
            lists.add(provinceName);
            Iterator<ActivitiesBean.ParamsListBean> it = original.iterator();
            while (it.hasNext()) {
                ActivitiesBean.ParamsListBean bean = it.next();
                if (provinceName.equals(bean.getProvinceName())) {
                    lists.add(bean);
                    // Removing matched beans means only beans with no province remain in original
                    // after the loop.
                    it.remove();
                }
            }
        }

        if (!original.isEmpty()) {
            lists.add(context.getString(R.string.unknown));
            lists.addAll(original);
        }
        return lists;
    }

    private void bindItemClick(final RecyclerView.ViewHolder holder, final ActivitiesBean.ParamsListBean bean) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the row view and the bean captured at bind time.
                itemClickListener.onItemClick(holder.itemView, bean);
            }
        });
    }

    public interface ActivityClickListener {
        void onItemClick(View view, ActivitiesBean.ParamsListBean item);
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        TabViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;
        ImageView background;

        ItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_item_title);
            content = (TextView) itemView.findViewById(R.id.tv_item_content);
            background = (ImageView) itemView.findViewById(R.id.iv_item_bg);
        }
    }

}
