/*
 * Builds a TableLayout of province names, NumberPerLine per row, and reports a tapped province
 * through the ICityName callback set with setGetCityName. getTableLayout starts a row LinearLayout
 * every NumberPerLine items and puts a divider image between rows. setItemLayout adds each cell,
 * plus a vertical divider after every cell except the last column. Invisible filler cells pad the
 * final row so its cells keep the same width. textColor and textSize are read when cells are
 * built, so their setters must be called before getTableLayout.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.ProvinceEntity;
import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

/**
 * @Description: 省份列表
 */
public class ProvinceTableLayout {
	private int textColor = Color.rgb(0xe3, 0xe3, 0xe3);
	private int textSize = 18;
	private int lineColor = Color.rgb(0xe3, 0xe3, 0xe3);
	private Context mContext;
	/**
	 * Must be set before any cell is clicked, because the click handler calls it directly.
	 */
	private CityTableLayout.ICityName getCityName;
	public ProvinceTableLayout(Context context) {
		this.mContext = context;
	}
	
	public void setGetCityName(CityTableLayout.ICityName getCityName) {
		this.getCityName = getCityName;
	}

	/* 获取TableLayout */
	public TableLayout getTableLayout(ArrayList<ProvinceEntity> tableDatas,
			int NumberPerLine) {
		// NumberPerLine must be above zero, since it is used as a modulus, and an empty list
		// yields an empty TableLayout. For 7 items at 3 per line, rows start at n = 0, 3 and 6,
		// with dividers added before the second and third rows.
		TableLayout tableLayout = new TableLayout(this.mContext);
		int n = 0;
		LinearLayout rowLayout = null;
		for (n = 0; n < tableDatas.size(); n++) {
			if (n % NumberPerLine == 0) {
				if (n != 0)
					this.setHorizontalSplit(tableLayout);
				rowLayout = this.getRowLayout(tableLayout);
			}
			this.setItemLayout(n, NumberPerLine, rowLayout, tableDatas, View.VISIBLE);
		}

		// Filler cells use View.INVISIBLE, so they keep their width. For example, 7
		// items at 3 per line give 2 fillers. Their index is NumberPerLine - 1 + i, and
		// setItemLayout sets a name only for an index within tableDatas.
		if (tableDatas.size() % NumberPerLine != 0) {
			for (int i = 0; i < NumberPerLine - tableDatas.size() % NumberPerLine; i++) {
				this.setItemLayout((NumberPerLine - 1) + i, NumberPerLine,
						rowLayout, tableDatas, View.INVISIBLE);
			}
		}

		return tableLayout;
	}

	private void setHorizontalSplit(LinearLayout tableLayout) {
		ImageView lineView = new ImageView(this.mContext);
		// The divider is full width (match parent) and 2px high.
		ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 2);

		lineView.setBackgroundDrawable(this.mContext.getResources()
				.getDrawable(R.drawable.asp_yp_divider_line));
		tableLayout.addView(lineView, lineParams);
	}

	private LinearLayout getRowLayout(TableLayout tableLayout) {
		LinearLayout rowLayout = new LinearLayout(this.mContext);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);

		ViewGroup.LayoutParams tableParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		tableLayout.addView(rowLayout, tableParams);

		return rowLayout;
	}

	/**
	 * The cell's view id holds its list index, which the click handler reads back to pick the
	 * entity. Every cell, fillers included, gets the same weight of 100, so the cells share the
	 * row's width.
	 */
	private void setItemLayout(final int Number, int NumberPerLine,
			LinearLayout rowLayout, final ArrayList<ProvinceEntity> tableDatas, int visable) {
		final LinearLayout itemLayout = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 100.0f);
		itemLayout.setOrientation(LinearLayout.VERTICAL);
		itemLayout.setId(Number);
		itemLayout.setBackgroundResource(R.xml.asp_yp_iab_more_click_selector);
		itemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
											
					// Both the name and the provinceId come from the entry at the cell's stored
					// index.
					getCityName.setCityName(tableDatas.get(itemLayout.getId()).getName(),tableDatas.get(itemLayout.getId()).getProvinceId());
			}
		});
		// TextView的属性设置
		TextView textView = new TextView(this.mContext);
		// The padding is 40 pixels above and below; setTextSize takes its value in scaled pixels.
		textView.setPadding(0, 40, 0, 40);
		textView.setTextColor(this.textColor);
		textView.setTextSize(this.textSize);
		textView.setGravity(Gravity.CENTER);
		if (Number < tableDatas.size())
		textView.setText(tableDatas.get(Number).getName());				
												
		// 加字添加到TextView中，再添加到RowLayout中
		itemLayout.addView(textView);
		rowLayout.addView(itemLayout, itemParams);

		// A divider follows every column but the last: at 3 per line, indices 0 and 1 get one and
		// index 2 does not. A filler's divider takes the filler's visibility.
		if (Number % NumberPerLine != NumberPerLine - 1) {
			ImageView verticalLineView = new ImageView(this.mContext);
			ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);

			verticalLineView.setBackgroundDrawable(this.mContext
					.getResources().getDrawable(R.drawable.asp_yp_divider_vertical_line));
			rowLayout.addView(verticalLineView, lineParams);
			verticalLineView.setVisibility(visable);
		}

		itemLayout.setVisibility(visable);
	}



	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

}
