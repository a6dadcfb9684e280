/*
 * Runs when the tip dialog is cancelled. It stores a JSON object with resultCode 103156 and the
 * dialog's message in the activity's carryInfo, then ends the activity, so finishWithResult hands
 * that JSON to resultListener.
 */
package com.cmcc.sso.sdk.securitycode;

import android.content.DialogInterface;

import org.json.JSONObject;

class CancelResultListener implements DialogInterface.OnCancelListener {
    final SsoSecurityCodeActivity activity;
    final String message;
    CancelResultListener(SsoSecurityCodeActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        try {
            JSONObject result = new JSONObject();
            result.put("resultCode", 103156);
            result.put("resultString", message);
            activity.carryInfo = result.toString();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            // In finally, so the activity still finishes and reports even if building the JSON
            // fails.
            activity.finishWithResult();
        }
    }
}
