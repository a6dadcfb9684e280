package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * A recommended app: name, summary and details, download and icon URLs, file size, package and
 * version, an SSID, and the activity and resource it belongs to with its time span.
 */
public class RecommendAppInfoModule implements Serializable {

	private String activityCode;
	/**
	 * false until set; nothing in this class looks at the device.
	 */
	private boolean apkInstalled;
	private String appDetailDesp;
	private String appDownloadUrl;
	/**
	 * The size is text, so parse it before comparing sizes.
	 */
	private String appFileSize;
	private String appIconUrl;
	private String appName;
	private String appSummary;
	private String endTime;
	private String imageFileSuffix;
	private String localIconUrl;
	private String packageName;
	/**
	 * resouceid and resourceCode are two distinct fields.
	 */
	private String resouceid;
	private String resourceCode;
	private String ssid;
	private String startTime;
	/**
	 * versionCode is an int that starts at 0, while versionName is text.
	 */
	private int versionCode;
	private String versionName;

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public boolean isApkInstalled() {
		return apkInstalled;
	}

	public void setApkInstalled(boolean apkInstalled) {
		this.apkInstalled = apkInstalled;
	}

	public String getAppDetailDesp() {
		return appDetailDesp;
	}

	public void setAppDetailDesp(String appDetailDesp) {
		this.appDetailDesp = appDetailDesp;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getAppFileSize() {
		return appFileSize;
	}

	public void setAppFileSize(String appFileSize) {
		this.appFileSize = appFileSize;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppSummary() {
		return appSummary;
	}

	public void setAppSummary(String appSummary) {
		this.appSummary = appSummary;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getImageFileSuffix() {
		return imageFileSuffix;
	}

	public void setImageFileSuffix(String imageFileSuffix) {
		this.imageFileSuffix = imageFileSuffix;
	}

	public String getLocalIconUrl() {
		return localIconUrl;
	}

	public void setLocalIconUrl(String localIconUrl) {
		this.localIconUrl = localIconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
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

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
