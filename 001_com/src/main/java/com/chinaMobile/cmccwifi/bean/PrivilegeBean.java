package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import java.util.List;

public class PrivilegeBean extends CacheBean {

	private String columnName;
	private String columnStatus;
	private List<ParamsListBean> paramsList;

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getColumnStatus() {
		return columnStatus;
	}

	public void setColumnStatus(String columnStatus) {
		this.columnStatus = columnStatus;
	}

	public List<ParamsListBean> getParamsList() {
		return paramsList;
	}

	public void setParamsList(List<ParamsListBean> paramsList) {
		this.paramsList = paramsList;
	}

	public static class ParamsListBean implements Serializable {
	}

}
