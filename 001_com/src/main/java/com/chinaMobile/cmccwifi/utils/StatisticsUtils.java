package com.chinamobile.cmccwifi.utils;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Page statistics: reports a screen's resume and pause (by its class name) to the analytics agent.
 */
public class StatisticsUtils {

	public static void reportPageResume(Activity activity) {
		// The page name is the simple class name, so two screens with the same name in different
		// packages count as one page.
		MobclickAgent.onPageStart(activity.getClass().getSimpleName());
		MobclickAgent.onResume(activity);
	}

	public static void reportPagePause(Activity activity) {
		MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
		MobclickAgent.onPause(activity);
	}
}
