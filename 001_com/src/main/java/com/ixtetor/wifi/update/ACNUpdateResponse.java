package com.ixtetor.wifi.update;

import java.util.List;

/**
 * The update server's reply: its code, message and the packages offered.
 */
public class ACNUpdateResponse {
	private String replyMessage;
	/**
	 * Integer, not int: a reply without a code leaves it null, and unboxing it then throws
	 * NullPointerException.
	 */
	private Integer responseCode;
	private List<ACNModuleUpdateInfo> updatePackagesInfo;

	public String getReplyMessage() {
		return replyMessage;
	}

	public void setReplyMessage(String replyMessage) {
		this.replyMessage = replyMessage;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}

	public List<ACNModuleUpdateInfo> getUpdatePackagesInfo() {
		return updatePackagesInfo;
	}

	public void setUpdatePackagesInfo(List<ACNModuleUpdateInfo> updatePackagesInfo) {
		this.updatePackagesInfo = updatePackagesInfo;
	}

}
