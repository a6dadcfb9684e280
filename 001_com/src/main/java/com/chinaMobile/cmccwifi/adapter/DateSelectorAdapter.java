/*
 * Fills a dialog's list with month entries, each kept as a "year/month" string and shown in
 * localized year-month form. Tapping an entry dismisses the dialog and logs one usage event
 * through three reporting calls. It then opens HistoryRecordActivity with the year and month as
 * integer extras.
 */
package com.chinamobile.cmccwifi.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinaMobile.MobileAgent;
import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.activity.HistoryRecordActivity;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.util.ArrayList;
import java.util.List;

public class DateSelectorAdapter extends BaseAdapter
{
    private CMCCManager cmccManager;
    private Context context;
    private List<String> dates;
    private Dialog dialog;
    
    /**
     * dates is kept by reference, so getCount needs it non-null. The dialog may be null, and the
     * click handler checks for that.
     */
    public DateSelectorAdapter(final Context context, final List<String> dates, final CMCCManager cmccManager, final Dialog dialog) {
        this.context = null;
        this.dates = new ArrayList<String>();
        this.context = context;
        this.dates = dates;
        this.cmccManager = cmccManager;
        this.dialog = dialog;
    }
    
    @Override
    public int getCount() {
        return this.dates.size();
    }
    
    @Override
    public Object getItem(final int position) {
        return this.dates.get(position);
    }
    
    @Override
    public long getItemId(final int position) {
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup viewGroup) {
        // The split is made on each bind and captured by this row's click listener. Each entry
        // must have numeric parts before and after a slash for the later parseInt calls.
        final String[] split = this.dates.get(position).split("/");
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.date_selector_item, null);
        }
        ((TextView)convertView.findViewById(R.id.date)).setText(this.dates.get(position).replace("/", "年") + "月");
        // The padding is in pixels and is reapplied on every bind, including recycled views.
        convertView.setPadding(0, 15, 0, 15);
        convertView.setBackgroundResource(R.drawable.date_list_selector);
        // Each bind replaces the listener of a recycled view, so a click always uses this
        // position's year and month.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The dialog is dismissed only when one was given and is still showing.
                if (DateSelectorAdapter.this.dialog != null && DateSelectorAdapter.this.dialog.isShowing()) {
                    DateSelectorAdapter.this.dialog.dismiss();
                }
                DateSelectorAdapter.this.cmccManager.mobclickAgentOnEvent(DateSelectorAdapter.this.context, "queryWLANBusiness_useHistory", null);
                MobileAgent.onEvent(DateSelectorAdapter.this.context, "queryWLANBusiness_useHistory");
                CmccWifiUtils.reportEvent(DateSelectorAdapter.this.context, "queryWLANBusiness_useHistory", new String[] { "" });
                final Intent intent = new Intent(DateSelectorAdapter.this.context, HistoryRecordActivity.class);
                intent.putExtra("year", Integer.parseInt(split[0]));
                intent.putExtra("month", Integer.parseInt(split[1]));
                // CLEAR_TOP with SINGLE_TOP reuses an existing HistoryRecordActivity, which
                // receives the new year and month.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                DateSelectorAdapter.this.context.startActivity(intent);
            }
        });
        return convertView;
    }
}
