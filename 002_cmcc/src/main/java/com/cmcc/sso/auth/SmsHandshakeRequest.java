/*
 * Runs a handshake that first sends a data SMS carrying a random value to a carrier-specific
 * number, and makes the base class's network request only after the send is confirmed. The
 * constructor derives rand, creates the timer and registers a receiver for the sent broadcast that
 * the PendingIntent fires. start sends the SMS and arms an 8-second timeout. SmsCheckCallback2 and
 * SmsTimeoutTask2 both unregister that receiver and cancel the timer, then either continue the
 * request or report result code 102208. The same rand goes into the request params and into
 * verifyKs.
 */
package com.cmcc.sso.auth;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.cmcc.proxy.GbaSession;
import com.cmcc.sso.address.ServerAddress;
import com.cmcc.sso.util.ChallengeHelper;
import com.cmcc.sso.util.HashUtil;
import com.cmcc.sso.util.Logger;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class SmsHandshakeRequest extends AuthRequest {

	private String rand;
	private String isSipApp;
	
	SmsSentReceiver smsReceiver;
	Timer timer;
	SmsCheckListener listener;
    
	private PendingIntent sentIntent;
	
	public SmsHandshakeRequest(Context context, String isSipApp, String appId){
		super(context, "HS", appId);
		this.isSipApp = isSipApp;
		
		String filledImsi = GbaSession.getFilledImsi(context);
		// rand is fixed per instance, so the value sent by SMS, sent as a param and checked in
		// verifyKs is always the same.
		this.rand = HashUtil.hash(Long.toString(new SecureRandom().nextLong()) + filledImsi);
		
		this.timer = new Timer();
		// The action string must match the IntentFilter registered below, or the sent broadcast
		// never reaches smsReceiver.
		sentIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("SOUTH_SSO_SMS_SENT"), 0);
		smsReceiver = new SmsSentReceiver(this);
		this.context.registerReceiver(smsReceiver, new IntentFilter("SOUTH_SSO_SMS_SENT"));
	}

	/**
	 * Builds the payload as '0', then the rand bytes, then the tail bytes. For an n-byte rand that
	 * is 1 + n + tail length bytes, with the tail starting at index 1 + n. Returns false when
	 * there is no destination or when any step throws, such as a missing SMS permission.
	 */
	private boolean buildDeviceInfo(){
		try{ 
			Logger.info("smshttp sendDataSMS, " + Thread.currentThread().getName());
			SmsManager sms = SmsManager.getDefault();
			byte[] bRand = rand.getBytes();
			byte[] sendData = null;
			String dstPort = "2000";
			String tail ="[中移统一认证]";
			
			sendData = new byte[1 + bRand.length + tail.getBytes().length];
			sendData[0] = '0'; 
			System.arraycopy(bRand, 0, sendData, 1, bRand.length);
			System.arraycopy(tail.getBytes(), 0, sendData, 1+bRand.length, tail.getBytes().length);
			
			int carrier = GbaSession.getCarrier(context, 1);
			String desAddress = ServerAddress.getSmsDst(context,carrier);
			// An empty destination for this carrier means no SMS is sent, and start reports
			// failure at once.
			if (TextUtils.isEmpty(desAddress)){
				return false;
			}
			// A null service centre uses the default one. The null delivery intent means only the
			// sent state is broadcast.
			sms.sendDataMessage(desAddress
						, 		null
						, (short)Integer.parseInt(dstPort)
						, sendData
						, 		sentIntent
						, 		null
						);
			
			Logger.info("des address :" + desAddress + ", data content:" + new String(sendData));
		} catch (Exception e) {
			Logger.error("send data message failed, privilidge is not granted.");
			return false;
		}
		return true;
	}
	
	@Override
	protected void prepareParams() {
		params.put("rand", rand);
		params.put("encckek", ChallengeHelper.getInstance(context).encrypt(rand));
		params.put("isSipApp", isSipApp);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onResponse(Map responseMap) {
		handleKsResponse(responseMap);
	}

	@Override
	protected boolean verifyKs(String authInfo, String nonce, long kslifetime, String btid,
			long sqn, String temp, String mac) {
		// An empty nonce fails before the native check runs.
		if (TextUtils.isEmpty(nonce)){
			Logger.info("nonce is null");
			return false;
		}
		return KeyHandlerNative.a(context, authInfo, nonce, rand, kslifetime, btid, sqn, temp, mac);
	}

	
	@Override
	public void start(final AuthCallback finalCb){
		
		// The listener is set before sending, so it exists for both the failure branch and any
		// later result.
		listener = new SmsCheckCallback2(this,finalCb);
		
		// The timeout is armed only if the send was accepted and the timer is still present;
		// otherwise failure is reported at once.
		if (buildDeviceInfo() && timer != null){
			Logger.debug("timer set 8000ms, schedule start...");
			timer.schedule(new SmsTimeoutTask2(this,finalCb), 8000);
		} else {
			// sending the handshake SMS failed
			listener.onCheckResult(false);
		}
	}

	final class SmsCheckCallback2 implements SmsCheckListener {
		
		private SmsHandshakeRequest owner;
		private final AuthCallback callback;
		
		SmsCheckCallback2(SmsHandshakeRequest owner, AuthCallback callback){
			this.owner = owner;
			this.callback = callback;
		}
		
		@Override
		public void onCheckResult(boolean result) {
    		Logger.debug("Current Thread", Thread.currentThread().getName());
			Logger.debug("in onCheck, unregister Receiver , cancel timer");
			try{
				owner.context.unregisterReceiver(owner.smsReceiver);
			}catch (Exception e){}
			
			try{
				if (owner.timer != null ){
					owner.timer.cancel();
					owner.timer = null;
				}
			}catch (Exception e){}
			if (result){
				Logger.debug("onCheck result is true , DataSms send success");
				// Calls AuthRequest's start, not this override, so the SMS is not sent again.
				SmsHandshakeRequest.super.start(callback);
			} else {
				Logger.debug("onCheck result is false : DataSms send failed");
				Bundle b = new Bundle();
				b.putInt("resultCode", 102208);
				callback.onResult(b);
			}
		}
	}
	
	final class SmsTimeoutTask2 extends TimerTask {

		private SmsHandshakeRequest owner;
		private final AuthCallback callback;
		
		SmsTimeoutTask2(SmsHandshakeRequest owner, AuthCallback finalCb){
			this.owner = owner;
			this.callback = finalCb;
		}
		
		@Override
		public void run() {
			//time out:
			Logger.debug("timer over, SmsHttp send datasms timeout.");
			try{
				owner.context.unregisterReceiver(owner.smsReceiver);
			}catch (Exception e){}
			
			try{
				if (owner.timer != null ){
					owner.timer.cancel();
					owner.timer = null;
				}
			}catch (Exception e){}
			
			Bundle b = new Bundle();
			b.putInt("resultCode", 102208);
			callback.onResult(b);
		}
	}

	/** The same request, with the caller's trace id. */
	public SmsHandshakeRequest(Context context, String isSipApp, String appId, String traceId) {
		// Delegates first, so rand, the timer and the receiver exist before the trace id is set.
		this(context, isSipApp, appId);
		setTraceId(traceId);
	}
}
