package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;

/**
 * One item with two groups of fields: an app (address, icon, name) and a resource (action url,
 * image url, title). Any field left unset stays null.
 */
public class NativeDataBeanItem implements Serializable {

	private String appAddress;
	private String appIcon;
	private String appName;
	private String resourceActionUrl;
	private String resourceImgUrl;
	private String resourceTitle;

	public String getAppAddress() {
		return appAddress;
	}

	public void setAppAddress(String appAddress) {
		this.appAddress = appAddress;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getResourceActionUrl() {
		return resourceActionUrl;
	}

	public void setResourceActionUrl(String resourceActionUrl) {
		this.resourceActionUrl = resourceActionUrl;
	}

	public String getResourceImgUrl() {
		return resourceImgUrl;
	}

	public void setResourceImgUrl(String resourceImgUrl) {
		this.resourceImgUrl = resourceImgUrl;
	}

	public String getResourceTitle() {
		return resourceTitle;
	}

	public void setResourceTitle(String resourceTitle) {
		this.resourceTitle = resourceTitle;
	}

}
