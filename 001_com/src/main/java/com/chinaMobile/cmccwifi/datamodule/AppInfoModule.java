/*
 * Plain holder for an app's name, package, version name, version code and icon. print() logs the
 * first four fields at verbose level under the "app" tag, as three lines.
 */
package com.chinamobile.cmccwifi.datamodule;

import android.graphics.drawable.Drawable;

import com.chinamobile.cmccwifi.utils.LogUtil2;

/**
 * 
 *         app 模型，用于传递app的基本信息
 */

public class AppInfoModule {
	public String appName = "";
	public String packageName = "";
	public String versionName = "";
	public int versionCode = 0;
	public Drawable appIcon = null;

	public void print() {
		LogUtil2.logVerbose("app", "Name:" + appName + " Package:" + packageName);
		LogUtil2.logVerbose("app", "Name:" + appName + " versionName:" + versionName);
		LogUtil2.logVerbose("app", "Name:" + appName + " versionCode:" + versionCode);
	}

}
