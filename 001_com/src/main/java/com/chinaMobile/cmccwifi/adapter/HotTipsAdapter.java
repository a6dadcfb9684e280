/*
 * Shows a single row that renders an HTML string as styled text, padded from the top by an amount
 * derived from the screen height. The constructor seeds the item list with one placeholder
 * element, so getCount is one.
 */
package com.chinamobile.cmccwifi.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.chinamobile.cmccwifi.R;
import com.chinamobile.cmccwifi.utils.CmccWifiUtils;

import java.util.ArrayList;
import java.util.List;

public class HotTipsAdapter extends BaseAdapter {
	private Context context = null;

	private List items = new ArrayList();
	private String html;

	public HotTipsAdapter(Context context, String html) {
		this.context = context;
		this.html = html;
		List items = new ArrayList();
		items.add(1);
		this.items = items;
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(this.context).inflate(R.layout.hot_tips,
					null);
		}
		TextView text_tips = (TextView) view.findViewById(R.id.text_tips);
		// The HTML is parsed again on every bind.
		text_tips.setText(Html.fromHtml(html));

		// Top padding is half of the screen height minus 260 px, less 150 dp. A 1920 px screen
		// where 150 dp is 450 px gives (1920 - 260) / 2 - 450 = 380 px.
		view.setPadding(0, (context.getResources().getDisplayMetrics().heightPixels - 50 - 50 - 70 - 90) / 2
				- CmccWifiUtils.dpToPx(context, 150f), 0, 0);

		return view;
	}

}
