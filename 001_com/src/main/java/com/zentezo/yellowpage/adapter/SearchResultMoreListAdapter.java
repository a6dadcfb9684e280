/*
 * Lists extra search results as rows showing a name and a phone number, each with a dial button
 * that calls that number through ApplicationUtils.placeCall. The constructor reads the stored
 * width once, and getView uses it to choose how far names are truncated. Rows are recycled through
 * a ViewHolder kept in each view's tag.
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
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SearchResultMoreListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NumberEntity> searchResultMoreList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private String content;
    private YellowPageSharePreferences yPageSharePreferences;
    private int width;


    public SearchResultMoreListAdapter(Context context, ArrayList<NumberEntity> list) {
        this.mContext = context;
        this.searchResultMoreList = list;

        yPageSharePreferences = YellowPageSharePreferences.getInstance(mContext);
        // The width is read only once, so a later change to the stored value is not seen by this
        // adapter.
        width = yPageSharePreferences.widthGetFromSPs();


        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageForEmptyUri(R.drawable.asp_yp_detail_svc_icon);
        builder.showImageOnLoading(R.drawable.asp_yp_detail_svc_icon);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        // Image options are cached in memory only, with no disk copy.
        builder.cacheInMemory(true).cacheOnDisc(false);

        options = builder.build();
    }

    /**
     * Delegates first, so the width and image options are set before content is stored.
     */
    public SearchResultMoreListAdapter(Context context, ArrayList<NumberEntity> list, String content) {
        this(context, list);
        this.content = content;

    }

    @Override
    public int getCount() {
        return searchResultMoreList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResultMoreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views so a recycled row rebinds without repeated findViewById
     * lookups.
     */
    class ViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView dialView;
        RelativeLayout contentLayout;
        View lineView;
        View verticallineView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means nothing can be recycled, so a row is inflated and its holder is
        // stored as the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_search_result_more_list_item, null);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_svc_content);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.dialView = (ImageView) convertView.findViewById(R.id.iv_dial);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tv_number);
            viewHolder.lineView = convertView.findViewById(R.id.v_line);
            viewHolder.lineView = convertView.findViewById(R.id.v_vertical_line);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        String sName = searchResultMoreList.get(position).getName();
        // Only the first phone is shown, so each entry must have at least one phone or this line
        // throws.
        final String iNumber = searchResultMoreList.get(position).getPhones().get(0).getPhone();
        // Wider screens keep 12 characters and others keep 10. For example, a 14-character name at
        // width 480 becomes its first 10 characters plus "...".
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
        viewHolder.numberView.setText(iNumber);
        // The listener is set again on every bind, so a recycled row dials the number of the entry
        // it now shows.
        viewHolder.dialView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The number is captured when the row is bound, so the call uses the number shown
                // on screen at that time.
                ApplicationUtils.placeCall(mContext, iNumber);
            }
        });

        return convertView;
    }

}
