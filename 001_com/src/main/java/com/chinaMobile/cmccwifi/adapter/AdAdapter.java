/*
 * Supplies list rows for BizInfoModule ad entries and picks each row's view from the entry's ad
 * type string. "3" builds a MarketAdView, "2" yields an empty plain View, and any other value
 * builds a TextAdView. Callers replace the whole data set through setItems, which then triggers a
 * redraw.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chinamobile.cmccwifi.datamodule.BizInfoModule;
import com.chinamobile.cmccwifi.view.MarketAdView;
import com.chinamobile.cmccwifi.view.TextAdView;

import java.util.ArrayList;
import java.util.List;

public class AdAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: setItems clears it and copies the caller's entries in, so later
	 * changes to the caller's list do not show here.
	 */
	private List<BizInfoModule> items = new ArrayList<BizInfoModule>();
	private Context context;

	public AdAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<BizInfoModule> items) {
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < items.size()) {
			return this.items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BizInfoModule module = (BizInfoModule) this.getItem(position);
		if ("3".equals(module
				.getAdType())) {
			return new MarketAdView(context).createView(module);
		} else if ("2".equals(module
				.getAdType())) {
			return new View(context);
		} else {
			return new TextAdView(context).createView(module);
		}

	}

}
