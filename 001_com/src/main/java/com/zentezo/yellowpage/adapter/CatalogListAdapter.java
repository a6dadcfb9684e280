/*
 * Binds a list of CatalogEntity objects to rows, one row per entry, showing each entry's logo,
 * name and remark. The constructor prepares the shared image loader and a single set of display
 * options. getView reuses those options for every row and recycles row views through a ViewHolder
 * kept in each view's tag.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CatalogListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CatalogEntity> catalogList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CatalogListAdapter(Context context, ArrayList<CatalogEntity> list) {
        this.mContext = context;
        this.catalogList = list;

        // The loader is a process-wide singleton, and the other adapters in this package
        // initialise it too.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // One default icon covers the failed, empty-URI and loading cases, so the logo slot always
        // shows an image.
        builder.showImageOnFail(R.drawable.asp_yp_catalog_default_icon);
        builder.showImageForEmptyUri(R.drawable.asp_yp_catalog_default_icon);
        builder.showImageOnLoading(R.drawable.asp_yp_catalog_default_icon);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // Logos are kept in memory only, so once the memory cache drops them they are fetched
        // again.
        builder.cacheInMemory(true).cacheOnDisc(false);
        options = builder.build();
    }


    @Override
    public int getCount() {
        return catalogList.size();
    }

    @Override
    public Object getItem(int position) {
        return catalogList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    /**
     * Caches the child views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        ImageView logoView;
        TextView nameView;
        TextView remarkView;
        RelativeLayout contentLayout;
        View verticallineView;
        View lineView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means nothing can be recycled, so a new row is inflated and its
        // holder is stored as the tag for later reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout_ attributes on the item layout's root element are not
            // applied against the parent.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_catalog_gridview_list_item, null);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_catalog_content);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_catalog_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_catalog_name);
            viewHolder.remarkView = (TextView) convertView.findViewById(R.id.tv_catalog_remark);
            viewHolder.verticallineView = convertView.findViewById(R.id.v_vertical_line);
            viewHolder.lineView = convertView.findViewById(R.id.v_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String cName = catalogList.get(position).getName();
        String cRemark = catalogList.get(position).getRemark();

        // Loading is asynchronous: the icon set for loading is shown until the logo arrives.
        imageLoader.displayImage(catalogList.get(position).getLogo(), viewHolder.logoView, options);
        viewHolder.nameView.setText(cName);
        viewHolder.remarkView.setText(cRemark);

        return convertView;
    }

}
