/*
 * Lists the categories of a CategoryBean in a RecyclerView, each row showing a name and an icon
 * loaded through Glide. setCategory swaps the bean and triggers a full rebind. A row click reports
 * the whole bean and the row's layout position to an OnCategoryClickListener, and the receiver
 * indexes into the params list itself.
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
import com.chinamobile.cmccwifi.bean.CategoryBean;

public class CategoryAdapter extends RecyclerView.Adapter
{
    private CategoryBean category;
    private OnCategoryClickListener clickListener;
    private Context context;
    
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because createCategoryViewHolder produces every row.
        this.bindCategoryViewHolder((CategoryViewHolder)holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        return this.createCategoryViewHolder(viewGroup, viewType);
    }
    
    public void setOnCategoryClickListener(final OnCategoryClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public CategoryAdapter(final Context context) {
        this.context = context;
    }
    
    public CategoryViewHolder createCategoryViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Inflates with the adapter's own context rather than the parent's. attachToRoot is false
        // so RecyclerView does the attaching.
        final View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_discovery_category, viewGroup, false);
        return new CategoryViewHolder(itemView);
    }
    
    public void bindCategoryViewHolder(final CategoryViewHolder categoryViewHolder, final int position) {
        // position must be within getParamsList, which getItemCount guarantees. A null entry leaves the
        // recycled row showing its previous contents.
        final CategoryBean.ParamsListBean paramsListBean = this.category.getParamsList().get(position);
        if (paramsListBean != null) {
            if (this.clickListener != null) {
                // Rows bound before setOnCategoryClickListener is called get no click handler
                // until they are rebound.
                this.setItemClickListener(categoryViewHolder);
            }
            categoryViewHolder.nameText.setText(paramsListBean.getName());
            // Loading into the row's image replaces whatever a previous binding of this recycled
            // row showed.
            Glide.with(this.context).load(paramsListBean.getPicLink()).into(categoryViewHolder.iconImage);
        }
    }
    
    @Override
    public int getItemCount() {
        // Stays 0 until setCategory supplies a bean with a non-null params list.
        if (this.category != null && this.category.getParamsList() != null) {
            return this.category.getParamsList().size();
        }
        return 0;
    }
    
    public void setCategory(final CategoryBean category) {
        this.category = category;
        this.notifyDataSetChanged();
    }
    
    private void setItemClickListener(final RecyclerView.ViewHolder holder) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The position is read when the click happens, not when the row was bound, so it
                // tracks the row's current layout position.
                final int layoutPosition = holder.getLayoutPosition();
                CategoryAdapter.this.clickListener.onCategoryClick(holder.itemView, CategoryAdapter.this.category, layoutPosition);
            }
        });
    }
    
    class CategoryViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView iconImage;
        private final TextView nameText;
        
        CategoryViewHolder(final View view) {
            super(view);
            this.nameText = (TextView)view.findViewById(R.id.tv_name);
            this.iconImage = (ImageView)view.findViewById(R.id.img_icon);
        }
    }
    
    public interface OnCategoryClickListener
    {
        void onCategoryClick(View view, CategoryBean category, int position);
    }
}
