package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Same columns as BusinessBean and ActivitiesBean, but it does not extend CacheBean, so it has no
 * cacheKey.
 */
public class CategoryBean implements Serializable {

	private String columnName;
	private String columnStatus;
	/**
	 * Null until set, not an empty list, so callers must check before looping.
	 */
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

	/**
	 * Same fields as the other ParamsListBean classes, but a separate type. Serializable on its
	 * own.
	 */
	public static class ParamsListBean implements Serializable {
		private String name;
		private String code;
		private String value;
		private String description;
		private String picLink;
		private String provinceName;
		private String buryingPoint;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getPicLink() {
			return picLink;
		}

		public void setPicLink(String picLink) {
			this.picLink = picLink;
		}

		public String getProvinceName() {
			return provinceName;
		}

		public void setProvinceName(String provinceName) {
			this.provinceName = provinceName;
		}

		public String getBuryingPoint() {
			return buryingPoint;
		}

		public void setBuryingPoint(String buryingPoint) {
			this.buryingPoint = buryingPoint;
		}
	}

}
