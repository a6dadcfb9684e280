/*
 * Builds a TableLayout of catalog entries, NumberPerLine per row. Each cell shows a logo loaded by
 * ImageLoader beside a name and a remark, and tapping a cell opens NumSvcActivity for that
 * catalog. getTableLayout starts a row every NumberPerLine items with a 1dp line between rows.
 * setItemLayout builds each cell plus a 60dp vertical line after every column except the last, and
 * invisible fillers complete the last row. Until NumbersDBManager holds at least one entry, a tap
 * only shows a toast; lines use lineColor, so setLineColor must be called before getTableLayout.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.db.NumbersDBManager;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.main.NumSvcActivity;
import com.zentezo.yellowpage.main.R;
import com.zentezo.yellowpage.usinglogs.UsingLogs;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * @Package com.zentezo.yellowpage.view
 * 
 * @ClassName: SvcTableLayout
 * 
 * @Description: 服务列表
 */
public class SvcTableLayout {
	/**
	 * Overwritten with the clicked entry's name on each click, then sent as the activity title.
	 */
	private String title = "服务";
	private int textColor = Color.rgb(0xe3, 0xe3, 0xe3);
	private int textSize = 18;
	private int lineColor = Color.parseColor("#dddddd");
	private Context mContext;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Intent intent;

	/**
	 * Initializes the shared ImageLoader with its default configuration. Logos show the catalog
	 * default icon while loading, on failure and for an empty URI, and are cached in memory and on
	 * disk.
	 */
	public SvcTableLayout(Context context) {
		this.mContext = context;

		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.showImageOnFail(R.drawable.asp_yp_catalog_default_icon);
		builder.showImageForEmptyUri(R.drawable.asp_yp_catalog_default_icon);
		builder.showImageOnLoading(R.drawable.asp_yp_catalog_default_icon);
		builder.imageScaleType(ImageScaleType.EXACTLY);
		builder.cacheInMemory(true).cacheOnDisc(true);
		options = builder.build();
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/* 获取TableLayout */
	public TableLayout getTableLayout(ArrayList<CatalogEntity> tableDatas,
			int NumberPerLine) {
		// NumberPerLine must be above zero, since it is used as a modulus. For 5 items at 2 per
		// line, rows start at n = 0, 2 and 4, and lines go before the second and third rows.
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

		// Filler cells continue the index after the last item, so they take the remaining
		// columns of the last row. Their logo is not loaded from tableDatas. For example, 5 items
		// at 2 per line give 1 filler at index 5.
		if (tableDatas.size() % NumberPerLine != 0) {
			for (int i = 0; i < NumberPerLine - tableDatas.size() % NumberPerLine; i++) {
				this.setItemLayout(tableDatas.size() + i, NumberPerLine,
						rowLayout, tableDatas, View.INVISIBLE);
			}
		}

		return tableLayout;
	}

	private void setHorizontalSplit(LinearLayout tableLayout) {
		ImageView lineView = new ImageView(mContext);
		ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ApplicationUtils.dip2px(mContext, 1));
		lineView.setBackgroundColor(lineColor);
		tableLayout.addView(lineView, lineParams);
	}

	private LinearLayout getRowLayout(TableLayout tableLayout) {
		LinearLayout rowLayout = new LinearLayout(this.mContext);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		ViewGroup.LayoutParams tableParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		tableLayout.addView(rowLayout, tableParams);

		return rowLayout;
	}

	/**
	 * Each cell holds the logo followed by the name over the remark. Only visible cells (visable
	 * == View.VISIBLE) get their text, while hidden fillers keep an empty layout.
	 */
	private void setItemLayout(final int Number, int NumberPerLine,
			LinearLayout rowLayout,
			final ArrayList<CatalogEntity> tableDatas, int visable) {
		final LinearLayout itemLayout = new LinearLayout(this.mContext);
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 100.0f);
		itemLayout.setOrientation(LinearLayout.HORIZONTAL);
		itemLayout.setGravity(Gravity.CENTER_VERTICAL);
		itemLayout.setId(Number);
		itemLayout.setBackgroundResource(R.xml.asp_yp_iab_more_click_selector);
		// The database size is checked at click time, not when the cell is built, so the same cell
		// starts opening NumSvcActivity once data has loaded. The list index is read back from the
		// view id set above.
		itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NumbersDBManager.getInstance(mContext).getNumbersListSize() < 1) {
					CenterToast.getInstance(mContext).showSystemToast(
							"数据加载中...");
				} else {
					CatalogEntity entity = tableDatas.get(itemLayout.getId());
					title = entity.getName();
					String catalog = entity.getCatalogId();
					UsingLogs.clickCommonEvent("firstpage",
							"catalog", catalog);
					Bundle bundle = new Bundle();
					bundle.putString("title", title);
					bundle.putString("lastPage", "firstpage");
					bundle.putString("catalogId", catalog);
					intent = new Intent(mContext, NumSvcActivity.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}

			}
		});
		ImageView logo = new ImageView(mContext);
		int ivWidth = ApplicationUtils.dip2px(mContext, 50);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ivWidth,
				ivWidth);
		logo.setLayoutParams(imageParams);
		// The guard matters for fillers: their index is at or past the end of the list, so
		// get(Number) would throw, as for filler index 5 with 5 items.
		if (visable == View.VISIBLE) {
			imageLoader.displayImage(tableDatas.get(Number).getLogo(), logo,
					options);
		}
		// Within the 50dp square, the 10dp left and 7dp right padding narrow the area the logo is
		// drawn in.
		logo.setPadding(ApplicationUtils.dip2px(mContext, 10), 0,
				ApplicationUtils.dip2px(mContext, 7), 0);
		int divPadding = ApplicationUtils.dip2px(mContext, 3);
		itemLayout.addView(logo);

		LinearLayout linearLayout = new LinearLayout(mContext);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView nameTv = new TextView(mContext);
		nameTv.setPadding(0, ApplicationUtils.dip2px(mContext, 13),
				0, divPadding);

		// textColor and textSize are reassigned for every cell. The name uses #222222 at 17sp and
		// the remark #939393 at 12sp, and the fields keep the remark values afterward, replacing
		// any values given to the setters.
		textColor = Color.parseColor("#222222");
		nameTv.setTextColor(textColor);
		textSize = 17;
		nameTv.setTextSize(textSize);
		TextView remarkTv = new TextView(mContext);
		// The remark's right padding is twice divPadding, which is 6dp.
		remarkTv.setPadding(0, divPadding, divPadding + divPadding,
				ApplicationUtils.dip2px(mContext, 13));
		textColor = Color.parseColor("#939393");
		remarkTv.setTextColor(textColor);
		textSize = 12;
		remarkTv.setTextSize(textSize);

		if (visable == View.VISIBLE) {
			nameTv.setText(tableDatas.get(Number).getName());
			remarkTv.setText(tableDatas.get(Number).getRemark());
		}
		linearLayout.addView(nameTv);
		linearLayout.addView(remarkTv);
		itemLayout.addView(linearLayout);
		rowLayout.addView(itemLayout, itemParams);

		// For 5 items at 2 per line, item 4 gets a visible line after it. Filler index 5 gives 5 %
		// 2 = 1, so it counts as the last column and gets no line.
		if (Number % NumberPerLine != NumberPerLine - 1) {
			ImageView verticalLineView = new ImageView(this.mContext);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					ApplicationUtils.dip2px(mContext, 1),
					ApplicationUtils.dip2px(mContext, 60));
			verticalLineView.setBackgroundColor(lineColor);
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

}
