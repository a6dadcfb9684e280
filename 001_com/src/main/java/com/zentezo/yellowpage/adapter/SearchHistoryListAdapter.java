/*
 * Lists search history strings plus a final row that clears the history. Taps do no work here.
 * Instead they post Messages to the Handler passed in: the clear row sends
 * SEARCH_HISTORY_DELETE_VIEW_REFRESH, and each history row's add control sends
 * SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH with the entry text under the "content" key. The
 * caller's handler decides what each message does.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.utils.CommonConstants;

public class SearchHistoryListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Used as given, so an empty array yields a count of 1, showing only the clear row.
     */
    private String[] historyData;
    private Handler handler;

    public SearchHistoryListAdapter(Context context, String[] data, Handler handler) {
        this.mContext = context;
        this.historyData = data;
        this.handler = handler;
    }

    // One extra row at the end for the "delete history" item
    public int getCount() {
        return historyData.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // The extra final position has no text behind it, so it maps to null.
        if (position == historyData.length) {
            return null;
        } else {
            return historyData[position];
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        ImageView logoView;
        TextView historyView;
        LinearLayout addContentLayout;
        ImageView addContentView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // The clear row is always freshly inflated and has no tag.
        if (position == historyData.length) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_search_history_delete_item, null);
            RelativeLayout deleteLayout = (RelativeLayout) convertView.findViewById(R.id.rl_search_hitory_delete);
            deleteLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The message is delivered on the thread the handler belongs to, so the
                    // handler's owner applies the change.
                    Message msg = new Message();
                    msg.what = CommonConstants.SEARCH_HISTORY_DELETE_VIEW_REFRESH;
                    handler.sendMessage(msg);
                }
            });
        } else {

            // This adapter declares no view types, so ListView may pass back the untagged clear
            // row as convertView for a history row. The tag check makes that case inflate a new
            // history row instead of casting null.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.asp_yp_search_history_list_item, null);
                viewHolder.logoView = (ImageView) convertView.findViewById(R.id.iv_search_history_logo);
                viewHolder.historyView = (TextView) convertView.findViewById(R.id.tv_search_history_content);
                viewHolder.addContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_search_history_add_content);
                viewHolder.addContentView = (ImageView) convertView.findViewById(R.id.iv_search_history_add_content);
                convertView.setTag(viewHolder);
            }
            // The listener is set again on every bind so that it captures the current position.
            // Without this, a recycled row would post the text of the row it was first built for.
            viewHolder.addContentLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The array is read at click time, so the text sent is whatever the array
                    // holds at that position when tapped.
                    String searchContent = historyData[position];
                    Message msg = new Message();
                    msg.what = CommonConstants.SEARCH_HISTORY_CONTENT_ADD_VIEW_REFRESH;
                    Bundle bundle = new Bundle();
                    bundle.putString("content", searchContent);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            });
            String str = historyData[position];
            viewHolder.historyView.setText(str);
        }

        return convertView;
    }

}
