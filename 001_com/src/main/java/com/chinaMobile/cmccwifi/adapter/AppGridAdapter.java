/*
 * Fills a grid with installed-app cells, each showing an InstallPackageInfo's icon and name, and
 * uses the list passed to the constructor as is. The constructor resolves the inflater and a
 * square icon size in pixels once. getView reuses convertView when one is given. It applies that
 * size only when the app supplies a drawable, and otherwise shows a placeholder resource.
 */
package com.chinamobile.cmccwifi.adapter;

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
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppGridAdapter extends BaseAdapter {
	private List<InstallPackageInfo> apps;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds the ImageView last bound to each position; rebinding a position overwrites its entry.
	 */
	private Map<Integer, ImageView> iconViews;
	private int iconSize;

	public AppGridAdapter(Context context, List<InstallPackageInfo> apps) {
		this.apps = apps;
		this.context = context;
		iconViews = new HashMap<Integer, ImageView>();
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast means the context passed in must be an Activity for the icon size lookup.
		iconSize = CmccWifiUtils.getIconSizePx((Activity) context);
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 
		// Reuses the recycled cell when the grid offers one, so its child views are looked up
		// again below rather than cached.
		View view = convertView ;
		ImageView iconView ;
		if (view == null) {
			   view = inflater.inflate(R.layout.app_gridview_item, null);
		}
		TextView nameView = (TextView) view.findViewById(R.id.app_name);
		iconView = (ImageView) view.findViewById(R.id.app_icon);
		iconViews.put(position, iconView);
		InstallPackageInfo app = (InstallPackageInfo) this.getItem(position);
 		Drawable drawable = app.getIcon();
		if (drawable != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					iconSize, iconSize);
			iconView.setLayoutParams(params);
			iconView.setImageDrawable(drawable);
     	} else {
     		     iconView.setImageResource(R.drawable.empty);
		}
		// Falls back to the package name when the app has no label.
		String name = app.getAppName() != null ? app.getAppName() : app
				.getPackageName();
		nameView.setTextColor(context.getResources().getColor(R.color.black));
		nameView.setText(name);
		return view;
	}

}
