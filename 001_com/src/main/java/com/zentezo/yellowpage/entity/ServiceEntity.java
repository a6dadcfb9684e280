package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * 业务 (a service shown in the directory) */
public class ServiceEntity implements Serializable {
	/**
	 * Every field, the String array included, is serializable, so the whole entity serializes.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String subName;
	private String logo;
	private String desc;
	private String type;
	private String path;
	private String data;
	private String showType;
	private String[] catalogIds;
	private int sort;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getShowType() {
		return showType;
	}

	public void setShowType(String showType) {
		this.showType = showType;
	}

	public String[] getCatalogIds() {
		return catalogIds;
	}

	/**
	 * The array is kept as given, not copied, so later changes by the caller show through.
	 */
	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}

	public int getSort() {
		return sort;
	}

	/**
	 * Defaults to 0 until set.
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

}
