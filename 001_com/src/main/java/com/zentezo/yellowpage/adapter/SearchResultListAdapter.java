/*
 * Shows search results as NumberEntity rows plus "more" marker rows. An entry whose getDataFrom()
 * equals "more" becomes a MORE_ITEM row with a fixed layout and nothing bound to it. All other
 * entries show a rounded logo and a name truncated by the stored width. The width is read once in
 * the constructor and drives both the corner rounding and the truncation length.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class SearchResultListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NumberEntity> searchResultList;
    /**
     * These values double as ListView view types and must stay within 0 to getViewTypeCount() - 1.
     */
    public static final int RESULT_ITEM = 0;
    public static final int MORE_ITEM = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String content;
    private YellowPageSharePreferences yPageSharePreferences;
    private int width;

    public SearchResultListAdapter(Context context, ArrayList<NumberEntity> list) {
        this.mContext = context;
        this.searchResultList = list;
        yPageSharePreferences = YellowPageSharePreferences.getInstance(mContext);
        width = yPageSharePreferences.widthGetFromSPs();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // For example, width 720 gives a corner radius of 32 and a margin of 6, while width 480
        // gives 22 and 4.
        if (width > 500) {
            builder.displayer(new RoundedBitmapDisplayer(32, 6));
        } else {
            builder.displayer(new RoundedBitmapDisplayer(22, 4));
        }
        // Logos are cached in memory only, which is the reverse of NumberSvcAdapter's disk-only
        // setting.
        builder.cacheInMemory(true).cacheOnDisc(false);

        options = builder.build();
    }

    /**
     * Delegates first, so all image setup is complete before content is stored.
     */
    public SearchResultListAdapter(Context context, ArrayList<NumberEntity> list, String content) {
        this(context, list);
        this.content = content;
    }

    @Override
    public int getItemViewType(int position) {
        // Comparing from the literal side means a null data source counts as a normal result row
        // instead of throwing.
        if ("more".equals(searchResultList.get(position).getDataFrom())) {
            return MORE_ITEM;
        } else {
            return RESULT_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return searchResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        ImageView logoView;
        TextView nameView;
        RelativeLayout contentLayout;
        ImageView intoArrowView;
        View lineView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // ListView passes convertView only from rows of the same type, so a recycled view here
        // always carries a ViewHolder tag.
        if (getItemViewType(position) == RESULT_ITEM) {
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_numsvc_list_nearby_item, null);
                viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_svc_content);
                viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_svc_item_logo);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.intoArrowView = (ImageView) convertView.findViewById(R.id.iv_into_arrow);
                viewHolder.lineView = convertView.findViewById(R.id.v_line);
                convertView.setTag(viewHolder);

            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            String sName = searchResultList.get(position).getName();
            // For example, at width 480 a 12-character name becomes its first 10 characters plus
            // "...", and at width 720 it stays whole.
            if (width > 500) {
                if (sName.length() > 12) {
                    sName = sName.substring(0, 12) + "...";
                }
            } else {
                if (sName.length() > 10) {
                    sName = sName.substring(0, 10) + "...";
                }
            }

            imageLoader.displayImage(searchResultList.get(position).getLogo(), viewHolder.logoView, options);
            viewHolder.nameView.setText(sName);
        } else {
            // The more row is inflated anew on every call, and any convertView is ignored.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_numsvc_list_more_item, null);
        }

        return convertView;
    }

}
