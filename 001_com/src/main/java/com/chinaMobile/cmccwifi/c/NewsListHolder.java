/*
 * Wraps a list of HeadlineDataBean.NewsListBean items in one public field, keeping the caller's
 * list reference.
 */
package com.chinamobile.cmccwifi.c;

import com.chinamobile.cmccwifi.bean.HeadlineDataBean;

import java.util.List;

public class NewsListHolder {

	public List<HeadlineDataBean.NewsListBean> newsList;

	public NewsListHolder(List<HeadlineDataBean.NewsListBean> newsList) {
		this.newsList = newsList;
	}
}
