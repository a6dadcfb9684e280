package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class HeadlineDataBean implements Serializable {


	/**
	 * Only a nested entry type. The outer class holds no fields of its own.
	 */
	public static class NewsListBean implements Serializable {
		private String title;
		private String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

}
