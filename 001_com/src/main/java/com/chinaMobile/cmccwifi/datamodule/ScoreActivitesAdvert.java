package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Serializable holder for one score-activity advert. Every field is kept as text exactly as set.
 * Nothing here parses or checks endTime or the ids, and a field that is never set stays null.
 */
public class ScoreActivitesAdvert implements Serializable {

	private String activityCode;
	private String endTime;
	private String imgDesc;
	private String imgUrl;
	private String imgWebUrl;
	private String impbuyerId;
	private String impmedId;
	private String imptabId;
	/**
	 * The getter and setter keep this field's underscore in their names.
	 */
	private String usersignin_area;

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImgDesc() {
		return imgDesc;
	}

	public void setImgDesc(String imgDesc) {
		this.imgDesc = imgDesc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgWebUrl() {
		return imgWebUrl;
	}

	public void setImgWebUrl(String imgWebUrl) {
		this.imgWebUrl = imgWebUrl;
	}

	public String getImpbuyerId() {
		return impbuyerId;
	}

	public void setImpbuyerId(String impbuyerId) {
		this.impbuyerId = impbuyerId;
	}

	public String getImpmedId() {
		return impmedId;
	}

	public void setImpmedId(String impmedId) {
		this.impmedId = impmedId;
	}

	public String getImptabId() {
		return imptabId;
	}

	public void setImptabId(String imptabId) {
		this.imptabId = imptabId;
	}

	public String getUsersignin_area() {
		return usersignin_area;
	}

	public void setUsersignin_area(String usersignin_area) {
		this.usersignin_area = usersignin_area;
	}

}
