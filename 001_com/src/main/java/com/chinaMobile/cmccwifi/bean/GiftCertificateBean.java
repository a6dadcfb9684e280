package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import java.util.List;

public class GiftCertificateBean extends CacheBean {

	private List<ParamsListBean> paramsList;

	public List<ParamsListBean> getParamsList() {
		return paramsList;
	}

	public void setParamsList(List<ParamsListBean> paramsList) {
		this.paramsList = paramsList;
	}

	public static class ParamsListBean implements Serializable {
	}

}
