/*
 * Shows regions as expandable groups and their hotspots as child rows in a two-level list. Each
 * `HotspotTreeNode` pairs a region string with a list of hotspot info objects, and the node list
 * given to `setHotspotNodes` is read directly by every count, getter and view method. That list
 * must be set before the list view first asks for counts. Group ids are group positions and child
 * ids are child positions. Group rows show the region name and an up or down arrow; child rows
 * show an SSID and a rate formatted into colored HTML.
 */
package com.chinamobile.cmccwifi;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtetor.wifi.roaming.IxtetorHotspotInfo;
import com.chinamobile.cmccwifi.utils.RoamingTools;

import java.util.List;

public class ExpandableHotspotListAdapter implements ExpandableListAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied; `getGroupCount` calls `size()` on it, so it must be non-null
	 * once the adapter is attached.
	 */
	private List<HotspotTreeNode> mHotspotNodes;

	public ExpandableHotspotListAdapter(Context context) {
		this.mContext = context;
	}

	public void setHotspotNodes(List<HotspotTreeNode> hotspotNodes) {
		this.mHotspotNodes = hotspotNodes;
	}

	public List<HotspotTreeNode> getHotspotNodes() {
		return mHotspotNodes;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public int getGroupCount() {
		return mHotspotNodes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each node's hotspot list must be non-null here, because the list view asks for child
		// counts before it asks for child views.
		return mHotspotNodes.get(groupPosition).getHotspotList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// The group object is the region string itself, not the node.
		return mHotspotNodes.get(groupPosition).getRegion();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mHotspotNodes.get(groupPosition).getHotspotList()
				.get(childPosition);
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v;
		// A recycled row is reused as-is; a new row is inflated with no parent, so the root's
		// layout params are not applied.
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.region_group,
					null);
		} else {
			v = convertView;
		}
		TextView regionText = (TextView) v.findViewById(R.id.region_name);
		String name = mHotspotNodes.get(groupPosition).getRegion();
		// A null region is shown as the literal text "null".
		regionText.setText(name == null ? "null" : name);
		ImageView image = (ImageView) v.findViewById(R.id.group_icon);
		// Both branches set the icon, because a recycled row keeps whatever arrow it showed
		// before.
		if (isExpanded) {
			image.setImageResource(R.drawable.ico_up);
		} else {
			image.setImageResource(R.drawable.ico_down);
		}
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.hotspot_info,
					null);
		} else {
			v = convertView;
		}
		TextView ssid = (TextView) v.findViewById(R.id.hotspot_name);
		TextView rate = (TextView) v.findViewById(R.id.hotspot_rate);
		List<IxtetorHotspotInfo> childList = mHotspotNodes.get(groupPosition)
				.getHotspotList();
		// These placeholders remain when the group's list is null or empty, or when the entry at
		// this position is null.
		String hname = "null";
		String hrate = "unknown";
		if (childList != null && childList.size() > 0) {
			IxtetorHotspotInfo hot = childList.get(childPosition);
			if (hot != null) {
				hname = hot.getSSID();
				hrate = RoamingTools.formatRate(mContext,
						hot.getRate(), false);
			}
		}
		ssid.setText(hname);
		// The localized label and the rate are joined into one HTML string, so only the rate is
		// wrapped in the font color.
		rate.setText(Html.fromHtml(mContext.getString(R.string.roam_expenses)
				+ "<font color=\"#e8762f\">" + hrate + "</font>"));
		// Vertical padding is set on every bind, so it holds for recycled rows too.
		v.setPadding(0, 10, 0, 10);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}

	/**
	 * The no-argument constructor leaves both the region and the list null, and the adapter needs
	 * the list set before use.
	 */
	static class HotspotTreeNode {
		private String region;
		private List<IxtetorHotspotInfo> hotspotList;

		public HotspotTreeNode() {
		};

		public HotspotTreeNode(String region) {
			this.region = region;
		}

		public String getRegion() {
			return region;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public List<IxtetorHotspotInfo> getHotspotList() {
			return hotspotList;
		}

		public void setHotspotList(List<IxtetorHotspotInfo> hotspotList) {
			this.hotspotList = hotspotList;
		}
	}
}
