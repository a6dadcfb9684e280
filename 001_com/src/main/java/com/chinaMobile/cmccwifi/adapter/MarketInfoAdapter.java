/*
 * Builds list rows from business info entries by picking a view class from each entry's ad type
 * string: "3" uses MarketAdView, "2" gets a blank View, and any other type uses TextAdView.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.view.BaseAdView;
import com.chinamobile.cmccwifi.view.MarketAdView;
import com.chinamobile.cmccwifi.view.TextAdView;

import java.util.ArrayList;
import java.util.List;

public class MarketInfoAdapter extends BaseAdapter {
	private List<BizInfoModule> dataSrc = new ArrayList<BizInfoModule>();
	private Context mContext;

	public MarketInfoAdapter(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Copies the entries into the adapter's own list, so later changes to newData don't alter the
	 * rows.
	 */
	public void setDataSource(List<BizInfoModule> newData) {
		dataSrc.clear();
		dataSrc.addAll(newData);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataSrc.size();
	}

	@Override
	public Object getItem(int position) {
		// An index past the end yields null instead of throwing.
		return position < dataSrc.size() ? dataSrc.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BizInfoModule info = (BizInfoModule) getItem(position);

		View mView = null;

		if ("3".equals(info.getAdType())) {
			BaseAdView adV = new MarketAdView(mContext);
			mView = adV.getView(info);
		} else {
			if (!"2".equals(info.getAdType())) {
				BaseAdView adV = new TextAdView(mContext);
				mView = adV.getView(info);
			}
		}

		// Type "2", or a view builder that returns null, falls back to a blank View.
		return mView != null ? mView : new View(mContext);
	}

}
