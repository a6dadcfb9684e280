/*
 * Grid adapter that shows installed packages as icon and label cells from a list of
 * InstallPackageInfo. getView reuses a recycled view when it is given one, sets the icon at a
 * square size computed once from the activity, and falls back to a placeholder image when an entry
 * has no icon. The label is the app name, or the package name when the app name is null.
 */
package com.chinamobile.cmccwifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;
import com.chinamobile.cmccwifi.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstalledAppAdapter extends BaseAdapter {

	private List<InstallPackageInfo> mList;

	private int iconSize;

	/**
	 * Maps each position to the ImageView last bound to it; because views are recycled, one
	 * ImageView can appear under several positions.
	 */
	private Map<Integer, ImageView> imageList;

	private Context mContext;
	private LayoutInflater mInflater;

	public InstalledAppAdapter(Context context, List<InstallPackageInfo> list) {
		mList = list;
		mContext = context;
		imageList = new HashMap<Integer, ImageView>();
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires the context to be an Activity; any other Context type throws
		// ClassCastException here.
		iconSize = Utils.computeIconSize((Activity) context);
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so callers must notify the view
	 * themselves.
	 */
	public void setItems(List<InstallPackageInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (null == convertView) {
			view = mInflater.inflate(R.layout.app_gridview_item, null);
		} else {
			view = convertView;
		}
		TextView text = (TextView) view.findViewById(R.id.app_name);
		ImageView image = (ImageView) view.findViewById(R.id.app_icon);
		imageList.put(position, image);

		InstallPackageInfo uan = (InstallPackageInfo) getItem(position);
		Drawable top = uan.getIcon();
		if (null != top) {
			LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(iconSize, iconSize);
			image.setLayoutParams(layout);
			image.setImageDrawable(top);
		} else {
			// A recycled view keeps any layout params set for an earlier icon; only the image is
			// replaced here.
			image.setImageResource(R.drawable.empty);
		}

		String name = uan.getPackageName();
		if (null != uan.getAppName()) {
			name = uan.getAppName();
		}

		// resolve the color resource to an actual color value
		text.setTextColor(mContext.getResources().getColor(R.color.black));
		text.setText(name);
		return view;
	}

}
