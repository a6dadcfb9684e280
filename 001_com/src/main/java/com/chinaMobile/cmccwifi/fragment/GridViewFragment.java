package com.chinamobile.cmccwifi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.adapter.AppGridAdapter;
import com.chinamobile.cmccwifi.datamodule.InstallPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of installed apps in AllAppActivity's pager; a tap starts the app.
 */
public class GridViewFragment extends Fragment {

	private List<InstallPackageInfo> appList = new ArrayList<InstallPackageInfo>();

	/**
	 * A null list becomes empty, so the adapter and the click lookup never see null. The caller's
	 * list is held, not copied. A re-created fragment starts with an empty grid.
	 */
	public void setAppList(List<InstallPackageInfo> appList) {
		this.appList = appList != null ? appList : new ArrayList<InstallPackageInfo>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GridView gridView = (GridView) inflater.inflate(R.layout.fragment_app_grid, container, false);
		gridView.setAdapter(new AppGridAdapter(getActivity(), appList));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InstallPackageInfo app = appList.get(position);
				// Entries without a package name are ignored.
				if (app == null || app.getPackageName() == null) {
					return;
				}
				Intent launch = getActivity().getPackageManager()
						.getLaunchIntentForPackage(app.getPackageName());
				// Packages with no launchable activity give no intent, and the tap then does
				// nothing.
				if (launch != null) {
					startActivity(launch);
				}
			}
		});
		return gridView;
	}
}
