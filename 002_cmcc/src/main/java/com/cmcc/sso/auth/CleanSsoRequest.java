/*
 * Builds an "LT" query request sent to the lifetime-sync address, carrying the btid and sqn stored
 * for one identity, and turns the server's resultCode into a handleErrorCode call. prepareParams
 * looks for the btid first through KeyHandlerNative.c and then through AuthStateStore, and for the
 * sqn through a numeric store value and then a string one. It may clear the identity to null on
 * the way, which changes which sqn is looked up. verifyKs here always returns false.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.Logger;

import java.util.Map;

public final class CleanSsoRequest extends AuthRequest {

	/**
	 * Can be set to null by prepareParams, and then stays null for any later call on this object.
	 */
	private String identity = null;
	private int authMode = -1;
	
	public CleanSsoRequest(Context context, String identity, String appId, int authMode){
		super(context, "LT", ServerAddress.getSynLifeTimeUrl(context), "query", appId);
		this.identity = identity;
		this.authMode = authMode;
	}
	
	@Override
	protected void prepareParams() {
		String btid = KeyHandlerNative.c(context, identity);
		Logger.debug("native btid for clean sso: " + btid);
		if (TextUtils.isEmpty(btid)){
			// Once cleared, the null identity is used for the btid fallback below and for both sqn
			// lookups.
			if(AuthStateStore.useDefaultIdentity(context,identity)){
				identity = null;
			}
			
			btid = AuthStateStore.getBtid(context, null , identity,authMode);
		}
		params.put("btid", btid);
		
		long sqn = AuthStateStore.getSqn(context, identity);
		// A non-positive stored sqn triggers the string fallback; an unparsable string gives -1,
		// and an empty one keeps the stored value, so 0 is sent as "0".
		if (sqn <= 0){
			String sqnStr = AuthStateStore.getSqnValue(context, null, identity,authMode);
			if (!TextUtils.isEmpty(sqnStr)){
				try{
					sqn = Long.valueOf(sqnStr);
				}catch (Exception e){
					sqn = -1;
				}
			}
		}
		params.put("sqn", String.valueOf(sqn));
	}

	@Override
	protected boolean verifyKs(String authInfo, String nonce, long kslifetime, String btid, long sqn, String temp, String mac) {
		return false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResponse(Map responseMap) {
		
		// A reply without resultCode is reported as 102222.
		if (!responseMap.containsKey("resultCode")){
			handleErrorCode(102222);
		} else {
			// The value is cast to String and parsed, so a non-numeric code throws
			// NumberFormatException out of onResponse.
			int resultCode = Integer.parseInt((String)responseMap.get("resultCode"));
			Logger.info("resultCode=" + resultCode);
			handleErrorCode(resultCode);
		}
	}

	/** The same request, with the caller's trace id. */
	public CleanSsoRequest(Context context, String identity, String appId, int authMode, String traceId) {
		this(context, identity, appId, authMode);
		setTraceId(traceId);
	}
}
