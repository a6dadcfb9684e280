package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import com.chinamobile.cmccwifi.datamodule.PushMarketingBizInfo;
import java.util.List;

public class BannerAdBean extends CacheBean {

	private List<PushMarketingBizInfo> occupiedResourceList;
	/**
	 * A String here, unlike the int returnCode of AdResponseBean, so compare it as text.
	 */
	private String returnCode;

	public List<PushMarketingBizInfo> getOccupiedResourceList() {
		return occupiedResourceList;
	}

	public void setOccupiedResourceList(List<PushMarketingBizInfo> occupiedResourceList) {
		this.occupiedResourceList = occupiedResourceList;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

}
