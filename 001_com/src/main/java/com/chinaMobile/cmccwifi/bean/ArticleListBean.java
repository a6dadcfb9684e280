package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleListBean implements Serializable {

	private List<ArticleBean> articleList;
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
	}

}
