package com.chinamobile.cmccwifi.datamodule;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * After deserialization icon is null, since it is transient, and has to be set again.
 */
public class InstallPackageInfo implements Serializable {

	private String appName;
	private String packageName;
	// Drawables are not serializable; the icon is loaded again from the package manager.
	private transient Drawable icon;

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

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

}
