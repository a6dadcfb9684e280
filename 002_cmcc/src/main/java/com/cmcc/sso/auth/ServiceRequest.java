package com.cmcc.sso.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.Logger;

import java.util.Iterator;
import java.util.Map;

/**
 * A service request of the SSO core that makes no key (account management, checks, uploads): its
 * answer goes back as a bundle of all its fields, "resultCode" as a number and a secret
 * "spassword" decrypted into "password". Error answers go through the common error handling.
 */
public abstract class ServiceRequest extends AuthRequest {

    protected ServiceRequest(Context context, String authType, String url, String appId) {
        // Every service request uses the "query" mode of AuthRequest.
        super(context, authType, url, "query", appId);
    }

    /** Puts a value if it is not empty. */
    protected final void putParam(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(name, value);
        }
    }

    /** Puts a secret value encrypted for the server. */
    protected final void putSecret(String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(name, ChallengeHelper.getInstance(context).encrypt(value));
        }
    }

    @Override
    protected void onResponse(Map response) {
        // A missing resultCode and a non-numeric one fail with different codes, 102222 and 102224.
        if (!response.containsKey("resultCode")) {
            handleErrorCode(102222);
            return;
        }
        int resultCode;
        try {
            resultCode = Integer.parseInt(String.valueOf(response.get("resultCode")).trim());
        } catch (NumberFormatException e) {
            handleErrorCode(102224);
            return;
        }
        Logger.debug("service result: " + resultCode);
        // Only 103000 is success; any other code goes to the common error handling with the whole
        // answer.
        if (resultCode != 103000) {
            handleErrorResponse(response);
            return;
        }
        Bundle result = new Bundle();
        for (Iterator it = response.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            // Null keys and values are skipped, and everything else is copied in its string form.
            if (e.getKey() != null && e.getValue() != null) {
                result.putString(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        String spassword = (String) response.get("spassword");
        if (!TextUtils.isEmpty(spassword)) {
            String plain = ChallengeHelper.getInstance(context).decrypt(spassword);
            // If decryption yields nothing, the raw spassword is given back as password.
            result.putString("password", TextUtils.isEmpty(plain) ? spassword : plain);
        }
        // Put last, so the int replaces the string copy of resultCode.
        result.putInt("resultCode", resultCode);
        deliverResult(result);
    }

    @Override
    protected boolean verifyKs(String passid, String nonce, long lifetime, String btid, long sqn,
                               String authnstr, String mac) {
        // These requests make no key, so a KS answer is always rejected here.
        return false;
    }
}
