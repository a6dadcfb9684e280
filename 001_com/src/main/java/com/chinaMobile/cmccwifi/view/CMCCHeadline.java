package com.chinamobile.cmccwifi.view;

import android.content.Context;
import android.util.AttributeSet;

import com.chinamobile.cmccwifi.bean.HeadlineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 热点列表上方的头条栏：setData 给出头条，标题轮流滚动显示；没有头条时停止滚动。
 */
public class CMCCHeadline extends AutoScrollTextView {

	private final List<HeadlineBean> headlines = new ArrayList<HeadlineBean>();

	public CMCCHeadline(Context context) {
		super(context);
	}

	public CMCCHeadline(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<HeadlineBean> data) {
		headlines.clear();
		ArrayList<String> titles = new ArrayList<String>();
		if (data != null) {
			// Beans with no title are left out of both lists, so title i always belongs to
			// headlines.get(i).
			for (HeadlineBean bean : data) {
				if (bean != null && bean.getTitle() != null) {
					headlines.add(bean);
					titles.add(bean.getTitle());
				}
			}
		}
		// Scrolling stops before the list changes and restarts only when at least one title
		// remains.
		stopScrolling();
		setTextList(titles);
		if (!titles.isEmpty()) {
			startScrolling();
		}
	}

	/**
	 * The live list, cleared and refilled by each setData call.
	 */
	public List<HeadlineBean> getData() {
		return headlines;
	}
}
