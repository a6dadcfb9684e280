package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

public class HeadlineDataBean implements Serializable {


	public static class NewsListBean implements Serializable {
	}

}
