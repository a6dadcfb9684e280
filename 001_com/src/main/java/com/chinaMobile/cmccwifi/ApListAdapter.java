package com.chinamobile.cmccwifi;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.cmccwifi.datamodule.MScanResultModule;
import com.chinamobile.cmccwifi.manager.StateManager;
import com.chinamobile.cmccwifi.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the ap list: the SSID, and its signal, security and whether it is connected (and
 * logged in).
 */
public class ApListAdapter extends BaseAdapter {
	private final Context context;
	private final StateManager stateManager;
	/**
	 * Never null: setData swaps a null list for an empty one, so getCount and getItem need no
	 * check.
	 */
	private List data = new ArrayList();

	public ApListAdapter(Context context, StateManager stateManager) {
		this.context = context;
		this.stateManager = stateManager;
	}

	public void setData(List data) {
		this.data = data == null ? new ArrayList() : data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// Items must be MScanResultModule; anything else fails on this cast.
		MScanResultModule module = (MScanResultModule) data.get(position);
		TextView title = (TextView) view.findViewById(android.R.id.text1);
		TextView detail = (TextView) view.findViewById(android.R.id.text2);
		title.setText(module.SSID);
		StringBuilder sb = new StringBuilder();
		// Five levels map the RSSI to 0..4; for example -50 dBm gives 4, and -100 or less gives 0.
		sb.append(context.getString(R.string.wifi_signal)).append(WifiManager.calculateSignalLevel(module.level, 5))
				.append("  ").append(NetworkUtil.getSecurityType(module));
		// Connected rows show logged in only if the state manager reports the SSID connected, else
		// connected but not logged in.
		if (module.isConn) {
			sb.append("  ").append(stateManager.getState().getConnectionState().isConnected(module.SSID)
					? context.getString(R.string.connect_success) : context.getString(R.string.connected_notlogged));
		}
		detail.setText(sb.toString());
		return view;
	}
}
