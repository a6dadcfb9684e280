/*
 * AuthCallback that turns a token result into a reply through sendResult. It clears saved app info
 * for appId when the code is not 103000.
 */
package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;
import com.cmcc.sso.auth.AuthStateStore;

final class TokenResultCallback implements AuthCallback {
	private BusinessThread thread;
	private final String appId;

	TokenResultCallback(BusinessThread thread,final String appId) {
		this.thread = thread;
		this.appId = appId;
	}

	@Override
	public final void onResult(Bundle result) {
		if (result != null) {
			int resultCode = result
					.getInt("resultCode");
			if (String.valueOf(resultCode).startsWith("102")) {
				// 102开头的结果码直接返回
				thread.sendResult(resultCode, null, 0L);
				return;
			} else if (resultCode != 103000) {
				// 非成功结果时清除本地保存的信息
				AuthStateStore.clearAppInfo(thread.appContext, appId);
			}
		}
		// Reached for a null Bundle, for 103000, and for any other code not starting with 102. For
		// example, 104000 clears app info and then replies 102000.
		thread.sendResult(102000, null, 0L);
	}

}
