/*
 * Login by verification code tagged "DUP": the constructor keeps the code and draws a random
 * cnonce, prepareParams sends username, code, encrypted cnonce and isSipApp, and onResponse passes
 * the reply to handleKsResponse. verifyKs builds ha1 from the username, a fixed realm and the
 * code, then passes it with the server's values and the same cnonce to KeyHandlerNative.b.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.security.SecureRandom;
import java.util.Map;

public final class VerificationCodeRequest extends AuthRequest {

	private String verificationCode;
	private String cnonce;  // random
	private String isSipApp;
	public VerificationCodeRequest(Context context, String userName, String verificationCode, String isSipApp, String appId) {
		super(context, "DUP", appId);
		this.username = userName;
		this.verificationCode = verificationCode;
		this.isSipApp = isSipApp;
		// Hash of a SecureRandom long, drawn once, so sending and checking share one value.
		this.cnonce = HashUtil.hash(Long.toString(new SecureRandom().nextLong()));
	}
	
	@Override
	protected void prepareParams() {
		params.put("username", username);
		// The code goes into the parameters as given; only the cnonce is encrypted.
		params.put("verificationcode", verificationCode);
		params.put("enccnonce", ChallengeHelper.getInstance(context).encrypt(cnonce));
		params.put("isSipApp", isSipApp);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResponse(Map responseMap) {
		handleKsResponse(responseMap);
	}

	@Override
	protected boolean verifyKs(String authInfo, String nonce, long kslifetime, String btid,
			long sqn, String temp, String mac) {
		// A null or empty nonce fails before any hashing.
		if (TextUtils.isEmpty(nonce)){
			Logger.info("nonce is null");
			return false;
		}
		// Hashes "username:realm:code", the same shape as the password flow with the code in place
		// of the password.
		String ha1 = HashUtil.hash(username + ":idmp.chinamobile.com:" + verificationCode);
		Logger.info("result : nonce=" + nonce + ",cnonce=" + this.cnonce + ",btid=" + btid + ",mac=" + mac + ",kslifetime=" + kslifetime);
		return KeyHandlerNative.b(context, authInfo, ha1, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
	}

	/** The same request, with the caller's trace id. */
	public VerificationCodeRequest(Context context, String userName, String verificationCode, String isSipApp, String appId, String traceId) {
		// Delegates so all fields are set before the trace id is added.
		this(context, userName, verificationCode, isSipApp, appId);
		setTraceId(traceId);
	}
}
