package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One pushed marketing activity: its activity and resource codes, its start and end times as
 * strings, a remark, and its ad attributes.
 */
public class PushMarketingBizInfo implements Serializable {

	private String activityCode;
	private String endTime;
	private String remark;
	/**
	 * resouceid and resourceCode are two distinct fields.
	 */
	private String resouceid;
	private String resourceCode;
	private String startTime;
	private List<AdAttributeModule> adAttributeList = new ArrayList<AdAttributeModule>();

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getResouceid() {
		return resouceid;
	}

	public void setResouceid(String resouceid) {
		this.resouceid = resouceid;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public List<AdAttributeModule> getAdAttributeList() {
		return adAttributeList;
	}

	public void setAdAttributeList(List<AdAttributeModule> adAttributeList) {
		this.adAttributeList = adAttributeList;
	}

	/**
	 * Adds one attribute. It recreates the list first if setAdAttributeList put null there, and a
	 * null attribute is added as well.
	 */
	public void AddAdAttributeList(AdAttributeModule attribute) {
		if (adAttributeList == null) {
			adAttributeList = new ArrayList<AdAttributeModule>();
		}
		adAttributeList.add(attribute);
	}
}
