package com.iflytek.viafly.webapp;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.common.telephony.impl.Environment;

/**
 * The web app's user: app id, user id and the release channel (from assets
 * config/channel_config.xml unless set).
 */
public final class UserInfoManager {

	private static UserInfoManager instance;

	private final Context context;
	private final UserInfo userInfo = new UserInfo();

	private UserInfoManager(Context context) {
		this.context = context;
	}

	public static synchronized UserInfoManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserInfoManager(context.getApplicationContext());
		}
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	/**
	 * An inner class so that getChannel can reach the manager's context.
	 */
	public class UserInfo {
		private String appId;
		private String uid;
		private String channel;

		public String getAppId() {
			return appId;
		}

		public void setAppId(String appId) {
			this.appId = appId;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getChannel() {
			// Null or empty counts as unset. The channel is looked up on first use, and again on
			// each call while the lookup gives nothing.
			if (TextUtils.isEmpty(channel)) {
				channel = Environment.getInstance(context).getChannelId(context, null);
			}
			return channel;
		}

		public void setChannel(String channel) {
			this.channel = channel;
		}
	}
}
