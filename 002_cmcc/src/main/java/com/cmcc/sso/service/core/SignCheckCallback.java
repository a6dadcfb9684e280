package com.cmcc.sso.service.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.util.Logger;
import com.cmcc.sso.util.Prefs;

/**
 * 签名检查回调
 *
 */
final class SignCheckCallback implements AuthCallback {

	SignCheckCallback(BusinessThread thread, final String appId) {
		this.thread = thread;
		this.appId = appId;
	}

	private BusinessThread thread;
	private final String appId;

	/**
	 * Only result code 103000 with a verified signature goes on; a failed signature gives 102202,
	 * and any other code is passed back unchanged.
	 */
	@Override
	public final void onResult(Bundle bundle) {
		int resultCode = bundle.getInt("resultCode");
		// 签名检测成功的情况下，同时把APP信息保存下来
		if (103000 == resultCode) {
			String epackage = bundle
					.getString("epackage");
			String esign = bundle
					.getString("esign");
			if (thread.verifySign(epackage, esign)) {
				Context context = thread.context;
				String ssoAppId = appId;
				String sourceId = bundle
						.getString("sourceid");
				String isSipApp = bundle
						.getString("issipapp");
				String preInfo = Prefs.getString(context,
						ssoAppId, null);
				// The app info is stored once per appId as "sourceid,issipapp,epackage,esign" and
				// is never overwritten here.
				if (preInfo == null) {
					StringBuffer buffer = new StringBuffer();
					buffer.append(sourceId).append(",");
					buffer.append(isSipApp).append(",");
					buffer.append(epackage).append(",");
					buffer.append(esign);
					Logger.debug("appinfo save, " + buffer.toString());
					Prefs.putString(context,
							ssoAppId, buffer.toString());
				}

				String sdkVersion = thread.params
						.getString("sdkVersion");
				Logger.debug("SSO online sign check success, sdkVersion: "
						+ sdkVersion);
				// Callers that send sdkVersion are chained into their next command on the same
				// thread; callers without it get 102000 at once.
				if (!TextUtils.isEmpty(sdkVersion)) {
					Logger.debug("++++++++App Sign Check NEW VERSION starting next process");
					thread.params.remove("commandid");
					thread.params.putInt("commandid",
							thread.params
									.getInt("nextcommandid"));
					if (thread.ipcCallback != null) {
						thread.addPacket(thread.params, thread.ipcCallback);
					} else {
						thread.addSimplePacket(thread.params, thread.simpleCallback);
					}
					// The thread is marked not completed so that it stays alive to run the queued
					// next command.
					thread.setCompleted(false);
				} else {
					Logger.debug("++++++++App Sign Check OLD VERSION starting callback");
					// old version
					thread.callbackResult(102000);
				}
			} else {
				thread.callbackResult(102202);
			}
		} else {
			thread.callbackResult(resultCode);
		}

	}

}
