/*
 * AuthCallback for a signature check result. On code 103000, when the thread's check accepts the
 * epackage/esign pair, it saves app info once per appId. If the request has an sdkVersion, it then
 * requeues the request with commandid set to nextcommandid; without one it answers 102000. A
 * rejected pair gives 102202, and any other code is returned as is.
 */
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

	@Override
	public final void onResult(Bundle bundle) {
		int resultCode = bundle.getInt("resultCode");
		// 签名检测成功的情况下，同时把APP信息保存下来
		if (103000 == resultCode) {
			String epackage = bundle
					.getString("epackage");
			String esign = bundle
					.getString("esign");
			if (BusinessThread.access$3400(thread, epackage, esign)) {
				Context context = thread.appContext;
				String ssoAppId = appId;
				String sourceId = bundle
						.getString("sourceid");
				String isSipApp = bundle
						.getString("issipapp");
				String preInfo = Prefs.getString(context,
						ssoAppId, null);
				// Stored only when no entry exists for this appId, as sourceid, issipapp, epackage
				// and esign joined by commas; a missing value is written as the text null.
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

				String sdkVersion = thread.requestBundle
						.getString("sdkVersion");
				Logger.debug("SSO online sign check success, sdkVersion: "
						+ sdkVersion);
				if (!TextUtils.isEmpty(sdkVersion)) {
					Logger.debug("++++++++App Sign Check NEW VERSION starting next process");
					// The next command is queued with the IPC callback the request came with, or
					// with simpleCallback when no IPC callback is set; processing is then cleared.
					thread.requestBundle.remove("commandid");
					thread.requestBundle.putInt("commandid",
							thread.requestBundle
									.getInt("nextcommandid"));
					if (thread.callback != null) {
						thread.addPacket(thread.requestBundle, thread.callback);
					} else {
						thread.addSimplePacket(thread.requestBundle, thread.simpleCallback);
					}
					thread.processing = false;
				} else {
					Logger.debug("++++++++App Sign Check OLD VERSION starting callback");
					// old version
					thread.sendResult(102000, null, 0L);
				}
			} else {
				thread.sendResult(102202, null, 0L);
			}
		} else {
			thread.sendResult(resultCode, null, 0L);
		}

	}

}
