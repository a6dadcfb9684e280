package com.zentezo.yellowpage.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 号码页 (a directory entry: a named page with its phone numbers) */
public class NumberEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String pageId;
	/**
	 * The getters and setters share the array and list themselves, not copies, so changes through
	 * either are seen by both.
	 */
	private String[] catalogIds;
	private String name;
	/**
	 * PhonesEntity is Serializable, so an entry serializes together with its phones.
	 */
	private ArrayList<PhonesEntity> phones;
	private String logo;
	private String banner;
	private String address;
	private String website;
	private String weibo;
	private String type;
	private String path;
	private String data;
	private String dataFrom;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String[] getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(String[] catalogIds) {
		this.catalogIds = catalogIds;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<PhonesEntity> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<PhonesEntity> phones) {
		this.phones = phones;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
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

	public String getDataFrom() {
		return dataFrom;
	}

	public void setDataFrom(String dataFrom) {
		this.dataFrom = dataFrom;
	}

}
