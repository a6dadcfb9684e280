package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleListBean implements Serializable {

	/**
	 * Null until set, not an empty list.
	 */
	private List<ArticleBean> articleList;
	/**
	 * An int, so it stays 0 when the reply leaves it out.
	 */
	private int totalPageNum;

	public List<ArticleBean> getArticleList() {
		return articleList;
	}

	public void setArticleList(List<ArticleBean> articleList) {
		this.articleList = articleList;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}

	public void setTotalPageNum(int totalPageNum) {
		this.totalPageNum = totalPageNum;
	}

	public static class ArticleBean implements Serializable {
		private String serialId;
		private String columnId;
		private String title;
		private String summary;
		private String thumbnail;
		/**
		 * Kept as text; no date parsing is done here.
		 */
		private String createDate;

		public String getSerialId() {
			return serialId;
		}

		public void setSerialId(String serialId) {
			this.serialId = serialId;
		}

		public String getColumnId() {
			return columnId;
		}

		public void setColumnId(String columnId) {
			this.columnId = columnId;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSummary() {
			return summary;
		}

		public void setSummary(String summary) {
			this.summary = summary;
		}

		public String getThumbnail() {
			return thumbnail;
		}

		public void setThumbnail(String thumbnail) {
			this.thumbnail = thumbnail;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}
	}

}
