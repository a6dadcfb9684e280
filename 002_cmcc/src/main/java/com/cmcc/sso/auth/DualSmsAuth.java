/*
 * Authenticates as type HS after first sending a data SMS from a chosen SIM. startWithSim sends
 * rand as a data message and arms an 8000 ms timer; SmsCheckCallback calls start when its
 * onCheckResult gets true, while SmsTimeoutTask reports 102208. The constructor builds rand,
 * registers SmsSentReceiver for the sent action and creates the timer; both follow-up classes
 * unregister that receiver and cancel the timer, so each instance serves one attempt. The same
 * rand goes into the SMS, into params and into the ks check.
 */
package com.cmcc.sso.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public final class DualSmsAuth extends AuthRequest {
    /**
     * Set to null once cancelled; startWithSim then treats a null timer as failure.
     */
    Timer timer = null;
    SmsCheckListener smsCallback;
    SmsSentReceiver smsSentReceiver;
    private String isSipApp = null;
    private String rand = null;
    private PendingIntent sentIntent;

    public DualSmsAuth(Context context, String sipFlag, String appId) {
        super(context, "HS", appId);
        isSipApp = sipFlag;
        // Digest of the current time and phone id, fixed for the life of this instance.
        rand = HashUtil.digest(Long.toString(System.currentTimeMillis()) + GbaSession.getPhoneId(context));
        timer = new Timer();
        // The broadcast action here and the filter below must match for the receiver to see the
        // sent result.
        sentIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("DEFAUTL_SOUTH_SSO_SMS_SENT"), 0);
        smsSentReceiver = new SmsSentReceiver(this);
        context.registerReceiver(smsSentReceiver, new IntentFilter("DEFAUTL_SOUTH_SSO_SMS_SENT"));
    }

    @Override
    protected final void prepareParams() {

        params.put("rand", rand);
        // rand is sent both plain and encrypted as encckek.
        params.put("encckek", ChallengeHelper.getInstance(context).encrypt(rand));
        params.put("isSipApp", isSipApp);

    }

    /**
     * Finds, by reflection, the active subscription whose slot index plus one equals simId, so
     * simId counts from 1, then sends the payload to port 2000 of the carrier's SMS destination
     * with the sent intent. Returns true only once sendDataMessage was invoked; no matching slot,
     * no manager, an empty destination or any exception gives false.
     */
    private boolean sendDataSms(int simId) {
        Logger.debug("DualSmsHttpDefault sendDataSMS use sim card "+simId+", time "+Thread.currentThread().getName());

        byte[] content = rand.getBytes();
        // Payload is the character 0 followed by rand's bytes; rand ab gives the bytes 0, a, b.
        byte[] b = new byte[content.length + 1];
        b[0] = '0';
        System.arraycopy(content, 0, b, 1, content.length);

        // send datasms
        try {
            Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
            Method fromMethod = subscriptionManagerClass.getMethod("from", Context.class);
            Object subscriptionManager = fromMethod.invoke(null, context);
            Method method = subscriptionManager.getClass().getMethod("getActiveSubscriptionInfoList");
            List list = (List)method.invoke(subscriptionManager);

            for (Object i : list) {
                Method getSimSlotIndex = i.getClass().getMethod("getSimSlotIndex");
                int slot = (int)getSimSlotIndex.invoke(i);
                if (slot + 1 == simId) {
                    Method getSubscriptionId = i.getClass().getMethod("getSubscriptionId");
                    int subid = (int) getSubscriptionId.invoke(i);
                    Logger.debug("Sending sms using subid: " + subid);
                    Method getSmsManagerForSubscriptionId = SmsManager.class.getMethod("getSmsManagerForSubscriptionId", int.class);
                    Object smsManager = getSmsManagerForSubscriptionId.invoke(null, subid);

                    if (smsManager != null) {
                        int carrier = GbaSession.getCarrierOfSim(context, simId);
                        String destination = ServerAddress.getSmsDst(context, carrier);
                        if (!TextUtils.isEmpty(destination)) {
                            Method sendDataMessage = smsManager.getClass().getMethod("sendDataMessage",
                                    String.class, String.class, short.class, byte[].class, PendingIntent.class, PendingIntent.class);
                            sendDataMessage.invoke(smsManager, destination, null, (short) 2000, b, sentIntent, null);
                            return true;
                        }
                    }
                    // Only the first matching slot is tried.
                    break;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getClass().getName());
        }
        return false;
    }

    /**
     * A simId of 0 or less, or a failed send, reports 102208 at once through SmsCheckCallback,
     * which also unregisters and cancels. On success the sim id is kept for AuthStateStore and the
     * timeout is scheduled.
     */
    public final void startWithSim(AuthCallback callback, int simId) {
        smsCallback = new SmsCheckCallback(this, callback);
        if (simId <= 0) {
            Logger.error("specified sim sms send failed..., simId: " + simId);
            smsCallback.onCheckResult(false);
        } else if(sendDataSms(simId) && timer != null){
            super.setSimId(simId);
            Logger.info("timer set 8000ms, schedule start...");
            timer.schedule(new SmsTimeoutTask(this, callback), 8000L);
        } else {
            smsCallback.onCheckResult(false);
        }
    }

    @Override
    protected final void onResponse(Map response) {
        handleKsResponse(response);
    }

    /**
     * An empty nonce fails at once; otherwise the result of the native call, given rand along with
     * the reply fields, decides.
     */
    @Override
    protected final boolean verifyKs(String passid, String nonce, long lifetime, String btid,
                               long sqn, String authStr, String mac) {
        boolean result ;
        if (TextUtils.isEmpty(nonce)) {
            Logger.debug("nonce is null");
            result = false;
        } else {
            result = KeyHandlerNative.a(context, passid, nonce, rand,
                    lifetime, btid, sqn, authStr, mac);
        }
        return result;
    }

    /** The same request, with the caller's trace id. */
    public DualSmsAuth(Context context, String sipFlag, String appId, String traceId) {
        this(context, sipFlag, appId);
        setTraceId(traceId);
    }
}
