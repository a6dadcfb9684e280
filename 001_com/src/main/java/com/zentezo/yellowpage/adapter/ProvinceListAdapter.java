package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ProvinceEntity;

import java.util.ArrayList;

/**
 * 省份列表：每行显示一个省名。列表对象由调用方持有，刷新后调用 notifyDataSetChanged。
 */
public class ProvinceListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ProvinceEntity> provinceList;

	public ProvinceListAdapter(Context context, ArrayList<ProvinceEntity> list) {
		this.mContext = context;
		// The caller's list is kept, not copied, so its edits show after notifyDataSetChanged.
		this.provinceList = list;
	}

	@Override
	public int getCount() {
		return provinceList == null ? 0 : provinceList.size();
	}

	@Override
	public Object getItem(int position) {
		return provinceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only new rows are inflated, and recycled ones are refilled. attachToRoot is false
			// because the list view adds the row itself.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView nameView = (TextView) convertView.findViewById(android.R.id.text1);
		nameView.setText(provinceList.get(position).getName());
		return convertView;
	}
}
