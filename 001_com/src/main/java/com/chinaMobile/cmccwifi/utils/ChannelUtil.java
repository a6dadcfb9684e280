package com.chinamobile.cmccwifi.utils;

import android.content.Context;

/**
 * The distribution channel of this build (the UMENG_CHANNEL meta-data of the manifest).
 */
public class ChannelUtil {
	private static String channel;

	public static String getChannel(Context context) {
		if (channel == null || channel.length() == 0) {
			channel = CmccWifiUtils.getChannelCode(context);
		}
		return channel;
	}
}
