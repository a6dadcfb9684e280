package com.chinamobile.cmccwifi.newui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * 热点列表在重新扫描期间用的空适配器：没有任何分组，扫描结果到来后换回 WLANListAdapter。
 */
public class WLANEmptyAdapter extends BaseExpandableListAdapter {

	private final Activity mActivity;
	private final CMCCManager mManager;

	public WLANEmptyAdapter(Activity activity, CMCCManager manager) {
		this.mActivity = activity;
		this.mManager = manager;
	}

	@Override
	public int getGroupCount() {
		// With no groups the list draws no rows and asks for no group or child views.
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Not reached with zero groups; a blank view is returned instead of null to keep the
		// adapter contract.
		return convertView != null ? convertView : new View(mActivity);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return convertView != null ? convertView : new View(mActivity);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Nothing can be selected while the list is empty.
		return false;
	}
}
