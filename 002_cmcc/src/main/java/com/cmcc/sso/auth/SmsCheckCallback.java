/*
 * Ends the SMS step of a DualSmsAuth: it unregisters the sent receiver and cancels the timer,
 * ignoring errors when either was already done, then either starts the HTTP request with the same
 * callback or reports 102208.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.sso.util.Logger;

final class SmsCheckCallback implements SmsCheckListener {
    private final AuthCallback callback;
    private DualSmsAuth owner;

    SmsCheckCallback(DualSmsAuth owner, AuthCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onCheckResult(boolean result) {
        Logger.info("Current Thread",Thread.currentThread().getName());
        Logger.info("in onCheck, unregister Receiver , cancel timer");
        Context ctx = owner.context;
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is already
            // gone; ignoring it lets this and the timeout task both clean up.
            ctx.unregisterReceiver(owner.smsSentReceiver);
        } catch (Exception e) {
        }
        try {
            if (owner.timer != null) {
                owner.timer.cancel();
                owner.timer = null;
            }
        } catch (Exception e) {
        }

        if (result) {
            Logger.info("onCheck result is true , DataSms send success");
            // start reuses the rand and sim id set up before the SMS was sent.
            owner.start(callback);
        } else {
            Logger.info("onCheck result is false : DataSms send failed");
            Bundle errResult = new Bundle();
            errResult.putInt("resultCode", 102208);
            callback.onResult(errResult);
        }
    }
}
