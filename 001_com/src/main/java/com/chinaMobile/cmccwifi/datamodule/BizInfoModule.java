/*
 * Holds one promotional resource received from the server. It adds image, timing and placement
 * fields to the inherited notification-message fields. Besides getters and setters, it defines
 * value equality over ten of its own fields: activity code, ad type, the five image fields, the
 * pop-up flag, resource id and resource code. Start time, end time and the three imp ids are left
 * out. Inherited fields are also left out, since neither hashCode nor equals calls super.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * 
 *         获取到的业务信息
 */
public class BizInfoModule extends NotifiMessageModule {
	//活动编码
	private String activityCode;
	/** 广告类别 */
	private String adType;
	/** 安卓图片地址 */
	private String imgAndroid;
	/** 详细页广告图片地址 */
	private String imgDetail;
	/** 图片标注 */
	private String imgMark;
	/** 图片标题 */
	private String imgTitle;
	/** 图片告url */
	private String imgURL;
	/** 资源唯一标识id */
	private String resouceid;
	/** 1字表示启动页弹出,0表示启动页不弹出 */
	private boolean isPopUpShow = false;
	/** 生效 */
	private String startTime;
	/** 失效时间 */
	private String endTime;
	/** 广告位代码 */
	private String resourceCode;
	/** 出价编号 */
	private String impbuyerId;
	/** 媒体编号 */
	private String impmedId;
	/** 广告位id */
	private String imptabId;

	/**
	 * The imp ids, like the start and end times, take no part in equals or hashCode. Changing them
	 * does not change the object's identity in hash-based collections.
	 */
	public String getImptabId() {
		return imptabId;
	}

	public void setImptabId(String imptabId) {
		this.imptabId = imptabId;
	}

	public String getImpmedId() {
		return impmedId;
	}

	public void setImpmedId(String impmedId) {
		this.impmedId = impmedId;
	}

	public String getImpbuyerId() {
		return impbuyerId;
	}

	public void setImpbuyerId(String impbuyerId) {
		this.impbuyerId = impbuyerId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getResouceid() {
		return resouceid;
	}

	public void setResouceid(String resouceid) {
		this.resouceid = resouceid;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getImgTitle() {
		return imgTitle;
	}

	public void setImgTitle(String imgTitle) {
		this.imgTitle = imgTitle;
	}

	public String getImgMark() {
		return imgMark;
	}

	public void setImgMark(String imgMark) {
		this.imgMark = imgMark;
	}

	public String getImgDetail() {
		return imgDetail;
	}

	public void setImgDetail(String imgDetail) {
		this.imgDetail = imgDetail;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getImgAndroid() {
		return imgAndroid;
	}

	public void setImgAndroid(String imgAndroid) {
		this.imgAndroid = imgAndroid;
	}

	public boolean isPopUpShow() {
		return isPopUpShow;
	}

	public void setPopUpShow(boolean isPopUpShow) {
		this.isPopUpShow = isPopUpShow;
	}

	public String getResourceCode() {
		return resourceCode;
	}

	public void setResourceCode(String resourceCode) {
		this.resourceCode = resourceCode;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	/**
	 * Combines the same ten fields as equals, in the same order, using 31 as the multiplier and 0
	 * for null, so equal objects produce equal hashes.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((activityCode == null) ? 0 : activityCode.hashCode());
		result = prime * result + ((adType == null) ? 0 : adType.hashCode());
		result = prime * result + ((imgAndroid == null) ? 0 : imgAndroid.hashCode());
		result = prime * result + ((imgDetail == null) ? 0 : imgDetail.hashCode());
		result = prime * result + ((imgMark == null) ? 0 : imgMark.hashCode());
		result = prime * result + ((imgTitle == null) ? 0 : imgTitle.hashCode());
		result = prime * result + ((imgURL == null) ? 0 : imgURL.hashCode());
		// The boolean adds the fixed constant 1231 when true and 1237 when false.
		result = prime * result + (isPopUpShow ? 1231 : 1237);
		result = prime * result + ((resouceid == null) ? 0 : resouceid.hashCode());
		result = prime * result + ((resourceCode != null) ? resourceCode.hashCode() : 0);
		return result;
	}

	/**
	 * Comparing getClass values means an instance of a subclass never equals a plain
	 * BizInfoModule, even when every compared field matches.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		BizInfoModule other = (BizInfoModule) obj;
		// Each field check treats two nulls as equal and a null against a non-null as different.
		if (activityCode == null) {
			if (other.activityCode != null)
				return false;
		} else if (!activityCode.equals(other.activityCode))
			return false;
		if (adType == null) {
			if (other.adType != null)
				return false;
		} else if (!adType.equals(other.adType))
			return false;
		if (imgAndroid == null) {
			if (other.imgAndroid != null)
				return false;
		} else if (!imgAndroid.equals(other.imgAndroid))
			return false;
		if (imgDetail == null) {
			if (other.imgDetail != null)
				return false;
		} else if (!imgDetail.equals(other.imgDetail))
			return false;
		if (imgMark == null) {
			if (other.imgMark != null)
				return false;
		} else if (!imgMark.equals(other.imgMark))
			return false;
		if (imgTitle == null) {
			if (other.imgTitle != null)
				return false;
		} else if (!imgTitle.equals(other.imgTitle))
			return false;
		if (imgURL == null) {
			if (other.imgURL != null)
				return false;
		} else if (!imgURL.equals(other.imgURL))
			return false;
		if (isPopUpShow != other.isPopUpShow)
			return false;
		if (resouceid == null) {
			if (other.resouceid != null)
				return false;
		} else if (!resouceid.equals(other.resouceid))
			return false;
		if (resourceCode == null) {
			if (other.resourceCode != null)
				return false;
		} else if (!resourceCode.equals(other.resourceCode))
			return false;

		return true;
	}

}
