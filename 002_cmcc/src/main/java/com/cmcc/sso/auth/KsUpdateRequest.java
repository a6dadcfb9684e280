/*
 * Sends a "UPD_KS" Authorization request to the update address with an encrypted random client
 * nonce, the btid, the sqn and the isSipApp flag, and hands the reply to handleKsResponse.
 * Checking the server's answer goes through verifyKsWithAuthType, which picks a KeyHandlerNative
 * call by auth type; the plain verifyKs always returns false. The cnonce is fixed at construction,
 * so the value sent in prepareParams is the same one used in that check.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.security.SecureRandom;
import java.util.Map;

public final class KsUpdateRequest extends AuthRequest {
	/**
	 * Hash of a SecureRandom long, drawn once per request object.
	 */
	private String cnonce;  // random
	private String btid;
	private String isSipApp;
	private long sqn;
	
	public KsUpdateRequest(Context context, String isSipApp, String appId, String btid, String username, long sqn) {
		super(context, "UPD_KS", ServerAddress.getUpdateKsUrl(context)
				, "Authorization", appId);
		this.isSipApp = isSipApp;
		this.cnonce = HashUtil.hash(Long.toString(new SecureRandom().nextLong()));
		this.btid = btid;
		// Inherited field, read only by the "DUP" and "UP" branches of verifyKsWithAuthType.
		this.username = username;
		this.sqn = sqn;
	}
	
	@Override
	protected void prepareParams() {
		params.put("enccnonce", ChallengeHelper.getInstance(context).encrypt(cnonce));
		params.put("isSipApp", isSipApp);
		params.put("BTID", btid);
		// Sent as a decimal string, for example 42 becomes "42".
		params.put("sqn", "" + sqn);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResponse(Map responseMap) {
		handleKsResponse(responseMap);
	}

	@Override
	protected boolean verifyKs(String authInfo, String nonce, long kslifetime, String btid,
			long sqn, String temp, String mac) {
		return false;
	}
	
	@Override
	protected boolean verifyKsWithAuthType(String authInfo, String nonce, long kslifetime, String btid,
			long sqn, String temp, String mac, String authType) {
		// A null or empty nonce fails before any native call.
		if (TextUtils.isEmpty(nonce)){
			Logger.info("nonce is null");
			return false;
		}
		String ha1 = null;
		boolean result = false;
		Logger.info("UPDATE KS : AUTHTYPE=" + authType + ", nonce=" + nonce + ",cnonce=" + this.cnonce + ",btid=" + btid + ",mac=" + mac + ",kslifetime=" + kslifetime);
		// "GBA", "WP" and "HS" call c, b and a with nine arguments; "DUP" and "UP" first build ha1
		// and call the ten-argument b or a. Any other type, including null, returns false.
		if ("GBA".equals(authType)) {
			result =KeyHandlerNative.c(context, authInfo, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
		} else if ("WP".equals(authType)) {
			result =KeyHandlerNative.b(context, authInfo, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
		} else if ("HS".equals(authType)) {
			result = KeyHandlerNative.a(context, authInfo, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
		} else if ("DUP".equals(authType)){
			// ha1 is the hash of the username followed by the fixed realm and a trailing colon,
			// with nothing after it.
			ha1 = HashUtil.hash(username + ":idmp.chinamobile.com:");
			result = KeyHandlerNative.b(context, authInfo, ha1, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
		} else if ("UP".equals(authType)){
			ha1 = HashUtil.hash(username + ":idmp.chinamobile.com:");
			result = KeyHandlerNative.a(context, authInfo, ha1, nonce, this.cnonce, kslifetime, btid, sqn, temp, mac);
		} else return false;
		
		return result;
		
	}

	/** The same request, with the caller's trace id. */
	public KsUpdateRequest(Context context, String isSipApp, String appId, String btid, String username, long sqn, String traceId) {
		// Delegates so all fields are set before the trace id is added.
		this(context, isSipApp, appId, btid, username, sqn);
		setTraceId(traceId);
	}
}
