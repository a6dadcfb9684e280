package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/** An installed launcher app or a recommended app; the installed ones get their name and icon from the package manager. */
public class LauncherAndRecommendAppModule extends InstallPackageInfo implements Serializable {

	/**
	 * These hide the inherited appName and packageName. The getters and setters below override the
	 * parent's, so code holding an InstallPackageInfo reference also reads and writes these
	 * copies.
	 */
	private String appName;
	private String packageName;
	private String type;
	private String activityCode;
	private String appDownloadUrl;
	private String appIconUrl;
	private String appSummary;
	private String localIconUrl;
	private String resouceid;
	private String resourceCode;
	/**
	 * False until set; nothing here checks whether the package is really installed.
	 */
	private boolean apkInstalled;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public String getAppDownloadUrl() {
		return appDownloadUrl;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.appDownloadUrl = appDownloadUrl;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.appIconUrl = appIconUrl;
	}

	public String getAppSummary() {
		return appSummary;
	}

	public void setAppSummary(String appSummary) {
		this.appSummary = appSummary;
	}

	public String getLocalIconUrl() {
		return localIconUrl;
	}

	public void setLocalIconUrl(String localIconUrl) {
		this.localIconUrl = localIconUrl;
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

	public boolean isApkInstalled() {
		return apkInstalled;
	}

	public void setApkInstalled(boolean apkInstalled) {
		this.apkInstalled = apkInstalled;
	}

}
