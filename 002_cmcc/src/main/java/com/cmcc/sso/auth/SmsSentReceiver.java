package com.cmcc.sso.auth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.sso.util.Logger;

/**
 * Receives the "sent" report of the login data SMS and tells the request whether it went out.
 */
final class SmsSentReceiver extends BroadcastReceiver {

    private final AuthRequest owner;

    SmsSentReceiver(DualSmsAuth owner) {
        this.owner = owner;
    }

    SmsSentReceiver(SmsHandshakeRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other result code counts as not sent, and the raw code is logged.
        boolean sent = getResultCode() == Activity.RESULT_OK;
        Logger.info("data sms sent report: " + getResultCode());
        // The two constructors allow only these owner types, so the cast always holds. A null
        // listener drops the report.
        SmsCheckListener listener = owner instanceof DualSmsAuth
                ? ((DualSmsAuth) owner).smsCallback : ((SmsHandshakeRequest) owner).listener;
        if (listener != null) {
            listener.onCheckResult(sent);
        }
    }
}
