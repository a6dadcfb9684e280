/*
 * Turns the JSON answer to a security-code request into a Message for the activity's handler. The
 * message's what value picks the outcome: 0 shows a success toast and finishes, 1 shows an error
 * toast, 2 shows a warning toast, and 3 opens the tip dialog. Both 1 and 2 clear the input.
 */
package com.cmcc.sso.sdk.securitycode;

import android.os.Message;

import com.cmcc.sso.sdk.R;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.cmcc.sso.sdk.util.LogUtil;

import org.json.JSONObject;

class ActivityTokenListener implements TokenListener {
    final SsoSecurityCodeActivity activity;
    ActivityTokenListener(SsoSecurityCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetTokenComplete(JSONObject response) {

        LogUtil.info("SsoSecurityCodeActivity", response+"");
        // A null response posts no message, so the progress dialog shown before the request is not
        // hidden by this path.
        if(response == null){
            return;
        }
        // A missing resultCode becomes -1, which falls through to the last branch and posts an
        // error (what 1).
        int resultCode = response.optInt("resultCode", -1);
        String resultStr = response.optString("resultString");
        if(resultCode == 102000) {
            if(activity.setMode){
                activity.handler.sendMessage(Message.obtain(activity.handler, 0, resultStr));
            }else{
                activity.handler.sendMessage(Message.obtain(activity.handler, 0, resultStr));
            }
        }else if(resultCode == 102101 || resultCode == 102102){
            // These two codes show a fixed network-error string from resources instead of the
            // server's resultString.
            activity.handler.sendMessage(Message.obtain(activity.handler, 2,
                        activity.getString(R.string.sso_string_net_system_exception)));
        } else if(resultCode == 103154) {
            activity.handler.sendMessage(Message.obtain(activity.handler, 2, resultStr));
        } else if(resultCode == 103153) {
            activity.handler.sendMessage(Message.obtain(activity.handler, 1, resultStr));
        } else if(resultCode == 103155) {
            activity.handler.sendMessage(Message.obtain(activity.handler, 2, resultStr));
        } else if(resultCode == 103156) {
            // With what 3 the handler opens SetSuccessDialog with resultStr; cancelling that
            // dialog finishes the activity with a result built from this same text.
            activity.handler.sendMessage(Message.obtain(activity.handler, 3, resultStr));
        } else {
            activity.handler.sendMessage(Message.obtain(activity.handler, 1, resultStr));
        }
    }
}
