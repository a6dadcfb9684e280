package com.zentezo.yellowpage.entity;

import java.io.Serializable;

/**
 * 号码 (one phone number of a directory entry) */
public class PhonesEntity implements Serializable {
	/**
	 * Fixed at 1 so that serialized entries stay readable while fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String phone;
	private String desc;
	private String sourse;
	private String type;
	/**
	 * Held as a string, so ordering by ranking needs parsing first.
	 */
	private String ranking;
	private String tag;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSourse() {
		return sourse;
	}

	public void setSourse(String sourse) {
		this.sourse = sourse;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
