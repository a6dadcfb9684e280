/*
 * Shows promotional activity entries from an ActivitiesBean as RecyclerView cards, each with a
 * title, a region description and a background image loaded through Glide. setActivities replaces
 * the bean and refreshes the list. getItemCount caps the rows at one, so only the first entry of
 * the params list is ever bound. Row clicks go to an OnActivityClickListener together with the
 * entry the row was bound to, but only when that listener was set before the row was bound.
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

public class ActivitiesAdapter extends RecyclerView.Adapter
{
    private ActivitiesBean activities;
    private OnActivityClickListener clickListener;
    private Context context;
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createActivityViewHolder is the only place rows are created.
        this.bindActivityViewHolder((ActivityViewHolder)holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return this.createActivityViewHolder(viewGroup, viewType);
    }
    
    public ActivitiesAdapter(final Context context) {
        this.context = context;
    }
    
    public void setOnActivityClickListener(final OnActivityClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public ActivityViewHolder createActivityViewHolder(final ViewGroup viewGroup, final int viewType) {
        // attachToRoot is false so the parent's layout params apply while RecyclerView attaches
        // the view itself.
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_discovery_activities, viewGroup, false);
        return new ActivityViewHolder(itemView);
    }
    
    public void bindActivityViewHolder(final ActivityViewHolder activityViewHolder, final int position) {
        // getItemCount is 0 unless the bean and its params list are non-null, so both exist
        // whenever this runs. A null entry leaves a recycled row showing its previous contents.
        final ActivitiesBean.ParamsListBean paramsListBean = this.activities.getParamsList().get(position);
        if (paramsListBean != null) {
            // The listener is read at bind time, so setting it later affects only rows bound
            // afterwards.
            if (this.clickListener != null) {
                this.setItemClickListener(activityViewHolder, paramsListBean);
            }
            activityViewHolder.titleText.setText(paramsListBean.getName());
            // The description is read as "province-code". For "X-000" the country-wide text is
            // shown, and for "X-123" the province text is formatted with "X". "X-" splits to one
            // part because trailing empty strings are dropped, so it shows raw like a description
            // without a dash.
            if (!TextUtils.isEmpty(paramsListBean.getDescription()) && paramsListBean.getDescription().contains("-")) {
                final String[] split = paramsListBean.getDescription().split("-");
                if (split.length >= 2) {
                    final String provinceName = split[0];
                    if ("000".equals(split[1])) {
                        activityViewHolder.contentText.setText(this.context.getString(R.string.discovery_activities_country_desc));
                    }
                    else {
                        activityViewHolder.contentText.setText(this.context.getString(R.string.discovery_activities_province_desc, provinceName));
                    }
                }
                else {
                    activityViewHolder.contentText.setText(paramsListBean.getDescription());
                }
            }
            else {
                activityViewHolder.contentText.setText(paramsListBean.getDescription());
            }
            Glide.with(activityViewHolder.bgImage.getContext()).load(paramsListBean.getPicLink()).into(activityViewHolder.bgImage);
        }
    }
    
    @Override
    public int getItemCount() {
        // A null bean or list gives 0, a list of one gives 1, and a list of three also gives 1,
        // because any size above one is capped.
        int count = 0;
        if (this.activities != null && this.activities.getParamsList() != null) {
            final int size = this.activities.getParamsList().size();
            count = size;
            if (size > 1) {
                count = 1;
            }
        }
        return count;
    }
    
    public void setActivities(final ActivitiesBean activities) {
        this.activities = activities;
        this.notifyDataSetChanged();
    }
    
    /**
     * The entry is captured when the listener is attached, so a click reports the entry this row
     * was bound with rather than looking it up again.
     */
    private void setItemClickListener(final RecyclerView.ViewHolder holder, final ActivitiesBean.ParamsListBean paramsListBean) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ActivitiesAdapter.this.clickListener.onActivityClick(holder.itemView, paramsListBean);
            }
        });
    }
    
    class ActivityViewHolder extends RecyclerView.ViewHolder
    {
        ImageView bgImage;
        TextView contentText;
        TextView titleText;
        
        ActivityViewHolder(final View view) {
            super(view);
            this.titleText = (TextView)view.findViewById(R.id.tv_item_title);
            this.contentText = (TextView)view.findViewById(R.id.tv_item_content);
            this.bgImage = (ImageView)view.findViewById(R.id.iv_item_bg);
        }
    }
    
    public interface OnActivityClickListener
    {
        void onActivityClick(View view, ActivitiesBean.ParamsListBean activity);
    }
}
