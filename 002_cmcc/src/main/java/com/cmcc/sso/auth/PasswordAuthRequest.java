/*
 * Password login tagged "UP": the constructor encrypts the password with ChallengeHelper and draws
 * a random cnonce, prepareParams sends username, encrypted cnonce, encrypted password and
 * isSipApp, and onResponse passes the reply to handleKsResponse. verifyKs rebuilds ha1 from the
 * username, a fixed realm and the plain password, which is why the password is kept on the object,
 * and passes it with the server's values and the same cnonce to KeyHandlerNative.a.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.security.SecureRandom;
import java.util.Map;

public final class PasswordAuthRequest extends AuthRequest {
	private String encryptedPassword;
	private String password;
	private String isSipApp;
	private String cnonce;
	
	public PasswordAuthRequest(Context context, String username, 
			String password, String isSipApp, String appId) {
		super(context, "UP", appId);
		this.username = username;
		this.password = password;
		// Uses this.context, already set by the super constructor; the ciphertext is made once and
		// reused by prepareParams.
		this.encryptedPassword = ChallengeHelper.getInstance(this.context).encrypt(password);
		this.cnonce = HashUtil.hash(Long.toString(new SecureRandom().nextLong()));
		this.isSipApp = isSipApp;
	}
	
	@Override
	protected boolean verifyKs(String authInfo, String nonce, long kslifetime, String btid, 
			long sqn, String temp, String mac) {
		// A null or empty nonce fails before any hashing.
		if (TextUtils.isEmpty(nonce)){
			Logger.info("nonce is null");
			return false;
		}
		// Hashes the string "username:realm:password", for example "alice:<realm>:secret".
		String ha1 = HashUtil.hash(username + ":idmp.chinamobile.com:" + password);
		Logger.info("result : nonce=" + nonce + ",cnonce=" + this.cnonce + ",btid=" + btid + ",mac=" + mac + ",kslifetime=" + kslifetime + ",sqn=" + sqn);

		return KeyHandlerNative.a(context, authInfo, ha1, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResponse(Map responseMap) {
		handleKsResponse(responseMap);
	}

	@Override
	protected void prepareParams() {
		params.put("username", username);
		// The cnonce itself never changes; only its encrypted form is produced at each call.
		params.put("enccnonce", ChallengeHelper.getInstance(context).encrypt(cnonce));
		params.put("encpasswd", encryptedPassword);
		params.put("isSipApp", isSipApp);
	}

	/** The same request, with the caller's trace id. */
	public PasswordAuthRequest(Context context, String username, String password, String isSipApp, String appId, String traceId) {
		// Delegates so all fields are set before the trace id is added.
		this(context, username, password, isSipApp, appId);
		setTraceId(traceId);
	}
}
