package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * 分类 (catalog) of the directory */
public class CatalogEntity implements Serializable {
	/**
	 * Fixed at 1 so that instances serialized before a compatible field change still deserialize.
	 * Change it only for incompatible changes.
	 */
	private static final long serialVersionUID = 1L;
	private String catalogId;
	private String name;
	private String pId;
	private String logo;
	/**
	 * An int that defaults to 0 when never set.
	 */
	private int sort;
	private String remark;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
