/*
 * Runs on the Timer's thread 8000 ms after a sent SMS, does the same cleanup as SmsCheckCallback
 * and reports 102208 without starting the HTTP request.
 */
package com.cmcc.sso.auth;

import android.content.Context;
import android.os.Bundle;

import com.cmcc.sso.util.Logger;

import java.util.TimerTask;

final class SmsTimeoutTask extends TimerTask {
    private final AuthCallback callback;
    private DualSmsAuth owner;

    SmsTimeoutTask(DualSmsAuth owner, AuthCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Logger.info("timer over, SmsHttp send datasms timeout.");
        Context ctx = owner.context;
        try {
            ctx.unregisterReceiver(owner.smsSentReceiver);
        } catch (Exception e) {
        }
        try {
            if (owner.timer != null) {
                // Cancelling from inside the running task lets this run finish and then ends the
                // Timer's thread.
                owner.timer.cancel();
                owner.timer = null;
            }
        } catch (Exception e) {
        }

        Bundle result = new Bundle();
        result.putInt("resultCode", 102208);
        callback.onResult(result);
    }
}
