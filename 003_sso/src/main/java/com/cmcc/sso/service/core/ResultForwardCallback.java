package com.cmcc.sso.service.core;

import android.os.Bundle;

import com.cmcc.sso.auth.AuthCallback;

/**
 * Hands the answer of a management request (register, password, query, ...) back to the client:
 * the answer's fields go into the request bundle, 103000 is reported as 102000, any other code as
 * it is.
 */
abstract class ResultForwardCallback implements AuthCallback {

    final BusinessThread thread;

    ResultForwardCallback(BusinessThread thread) {
        this.thread = thread;
    }

    @Override
    public void onResult(Bundle result) {
        int resultCode = result.getInt("resultCode");
        // Only String values are copied, and resultCode is left out. A key that already exists in
        // the request bundle is overwritten.
        for (String key : result.keySet()) {
            Object value = result.get(key);
            if (!"resultCode".equals(key) && value instanceof String) {
                thread.requestBundle.putString(key, (String) value);
            }
        }
        // 103000 is reported as 102000, and every other code goes back as it is.
        thread.sendResult(resultCode == 103000 ? 102000 : resultCode, null, 0L);
    }
}
