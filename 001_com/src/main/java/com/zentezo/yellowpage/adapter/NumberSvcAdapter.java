/*
 * Shows a mixed list of SvcsEntity entries as three row kinds: nearby-service rows, number rows
 * with a rounded logo, and section titles. getItemViewType maps each entry's type to one of the
 * three constants, and getView picks the layout and binding from that kind. The constructor reads
 * a stored width from shared preferences once. That width sets both the logo's corner rounding and
 * how many name characters are kept before truncation.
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
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.main.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class NumberSvcAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SvcsEntity> svcsList;
    /**
     * These values double as ListView view types, so they must stay within 0 to getViewTypeCount()
     * - 1, that is 0 to 2.
     */
    public static final int NEAR_ITEM = 0;
    public static final int NUMBER_ITEM = 1;
    public static final int DIVIDER_ITEM = 2;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private YellowPageSharePreferences yPageSharePreferences;
    private int width;

    public NumberSvcAdapter(Context context, ArrayList<SvcsEntity> list) {
        this.mContext = context;
        this.svcsList = list;

        yPageSharePreferences = YellowPageSharePreferences.getInstance(mContext);
        // The width is read only once, here, so a change stored later is not seen by this adapter
        // instance.
        width = yPageSharePreferences.widthGetFromSPs();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // For example, a stored width of 720 gives a corner radius of 32 and a margin of 6, while
        // 480 gives 22 and 4.
        if (width > 500) {
            builder.displayer(new RoundedBitmapDisplayer(32, 6));
        } else {
            builder.displayer(new RoundedBitmapDisplayer(22, 4));
        }
        // Unlike the catalog adapter, logos are cached on disk and not in memory.
        builder.cacheInMemory(false).cacheOnDisc(true);
        options = builder.build();
    }


    @Override
    public int getCount() {
        return svcsList.size();
    }

    @Override
    public Object getItem(int position) {
        return svcsList.get(position);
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
    public int getItemViewType(int position) {
        // Any type other than NEAR_ITEM or DIVIDER_ITEM is treated as a number row, so unknown
        // types fall into the number layout.
        if (svcsList.get(position).getType() == NEAR_ITEM) {
            return NEAR_ITEM;
        } else if (svcsList.get(position).getType() == DIVIDER_ITEM) {
            return DIVIDER_ITEM;
        } else {
            return NUMBER_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // Title rows always inflate a fresh view without a tag. Because they are their own view
        // type, ListView never hands one back as convertView for the other branch, so the getTag
        // cast there always finds a ViewHolder.
        if (getItemViewType(position) == DIVIDER_ITEM) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_list_title_item, null);
            TextView title = (TextView) convertView.findViewById(R.id.tv_name);
            title.setText(svcsList.get(position).getTypeName());
            // A title in the last position has no rows under it, so it is hidden.
            if (position == getCount() - 1) {
                convertView.setVisibility(View.GONE);
            }
        } else {
            // Nearby rows and number rows share one layout and holder shape, even though they are
            // different view types.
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

            if (getItemViewType(position) == NEAR_ITEM) {
                ServiceEntity simpleService = svcsList.get(position).getServiceEntity();
                String sName = simpleService.getName();
                viewHolder.nameView.setText(sName);
                // Nearby rows show only the service name, with no logo.
                viewHolder.logoView.setVisibility(View.GONE);
            } else {

                NumberEntity simpleNumber = svcsList.get(position).getNumberEntity();
                String sName = simpleNumber.getName();
                // Number rows set the logo back to visible explicitly rather than relying on the
                // inflated default.
                viewHolder.logoView.setVisibility(View.VISIBLE);

                imageLoader.displayImage(simpleNumber.getLogo(), viewHolder.logoView, options);
                // Wider screens keep more characters: at width 720 a 15-character name becomes its
                // first 12 characters plus "...", while at width 480 it keeps 10. A name exactly
                // at the limit stays whole.
                if (width > 500) {
                    if (sName.length() > 12) {
                        sName = sName.substring(0, 12) + "...";
                    }
                } else {
                    if (sName.length() > 10) {
                        sName = sName.substring(0, 10) + "...";
                    }
                }
                viewHolder.nameView.setText(sName);
            }

        }
        return convertView;
    }

}
