/*
 * Wraps the AuthnHelper SDK in a process-wide singleton that also keeps a loggedIn flag.
 * Successful token logins set the flag, releaseSsoHelper clears it, and requestLogin reads it
 * together with the saved umc_token to skip the SMS dialog. Each SDK answer arrives as a
 * JSONObject through a TokenListener. resultCode reads its code, and every method passes a code, a
 * text and a result object on to ValueCallback2. Several public methods only forward to
 * loginAutomation, requestSmsCode or smsCodeLogin.
 */
package com.chinamobile.cmccwifi.business;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.callback.ValueCallback2;
import com.chinamobile.cmccwifi.datamodule.CMCCEntity;
import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;
import com.chinamobile.cmccwifi.utils.LogUtil2;
import com.cmic.cmccssolibrary.auth.AuthnHelper;
import com.cmic.cmccssolibrary.auth.TokenListener;

import org.json.JSONObject;

/**
 * The account login of the app through the operator's quick-login SDK (com.cmic AuthnHelper): the number
 * taken from the SIM, an SMS code, and the token they give. Each call answers its ValueCallback2 with the
 * SDK's result code (103000 is success), the token or message, and the result the callers read: a
 * CMCCEntity (phone number, token) for the logins, the phone number for loginNoCheckToken.
 */
public class UmcAuthHelper {

	/**
	 * Every other resultCode counts as failure, including -1, which is given for a null answer or
	 * one without a code.
	 */
	public static final int RESULT_SUCCESS = 103000;

	private static final String logTag = "UmcAuthHelper";

	private static UmcAuthHelper instance;

	private boolean loggedIn;

	private UmcAuthHelper() {
	}

	/**
	 * synchronized so that two first calls cannot create two instances, each with its own loggedIn
	 * flag.
	 */
	public static synchronized UmcAuthHelper getInstance() {
		if (instance == null) {
			instance = new UmcAuthHelper();
		}
		return instance;
	}

	/**
	 * The context is not needed; this returns the same instance as getInstance().
	 */
	public static UmcAuthHelper getInstance(Context context) {
		return getInstance();
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/**
	 * A saved token while logged in answers at once (success from cache); else the SMS login dialog is
	 * handed to the callback for the activity to show, with the SIM buttons when a SIM is ready.
	 */
	public void requestLogin(Activity activity, CMCCManager manager, SmsDialogFragment.ResultCallback callback) {
		// A missing manager or preference object counts as no token, so the dialog path is taken.
		String token = manager != null && manager.getMperferce() != null ? manager.getMperferce().umc_token : null;
		if (loggedIn && !TextUtils.isEmpty(token)) {
			callback.success(token, true, null);
			return;
		}
		SmsDialogFragment dialogFragment = SmsDialogFragment.newInstance(hasSim(activity));
		dialogFragment.setResultCallback(callback);
		// Both outcomes go through callback.success: true with the token when it is cached, or
		// false with the dialog fragment for the caller to show.
		callback.success(null, false, dialogFragment);
	}

	/** Login with the number of the SIM: the entity holds the phone number and the token. */
	public void loginAutomation(Context context, final String phone, final ValueCallback2 callback) {
		AuthnHelper.getInstance(context).getTokenImp(phone, new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				deliverLogin(result, phone, callback);
			}
		});
	}

	public void simQuickLogin(Context context, String phone, ValueCallback2 callback) {
		loginAutomation(context, phone, callback);
	}

	public void simLogin(Context context, String phone, ValueCallback2 callback) {
		loginAutomation(context, phone, callback);
	}

	public void oneClickLogin(Context context, String phone, ValueCallback2 callback) {
		loginAutomation(context, phone, callback);
	}

	/** The token of the SIM's number; the result is the phone number. */
	public void loginNoCheckToken(Context context, final String phone, final ValueCallback2 callback) {
		AuthnHelper.getInstance(context).getTokenImp(phone, new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				int code = resultCode(result);
				// On success the third value is the answer's msisdn, or the phone passed in when
				// the answer has none. On failure it is the "des" message. loggedIn is not changed
				// here.
				callback.onValue(code, result.optString("token", null), code == RESULT_SUCCESS
						? result.optString("msisdn", phone) : result.optString("des"));
			}
		});
	}

	/** Reads the SIM ahead of a login; the result is the SDK's answer. */
	public void prefetchNumber(Context context, final ValueCallback2 callback) {
		AuthnHelper.getInstance(context).getSimInfo(new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				callback.onValue(resultCode(result), result.optString("des"), result);
			}
		});
	}

	/** Sends the SMS code to the number; the result is the SDK's message. */
	public void requestSmsCode(Context context, String phone, final ValueCallback2 callback) {
		AuthnHelper.getInstance(context).sendSMS(phone, new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				// The SDK's "des" text is passed both as the text and as the result.
				callback.onValue(resultCode(result), result.optString("des"), result.optString("des"));
			}
		});
	}

	public void getTokenByNumber(Context context, String phone, ValueCallback2 callback) {
		requestSmsCode(context, phone, callback);
	}

	/** Login with the SMS code: the token, and the entity of phone number and token. */
	public void smsCodeLogin(Context context, final String phone, String smsCode, final ValueCallback2 callback) {
		AuthnHelper.getInstance(context).getTokenSms(phone, smsCode, new TokenListener() {
			@Override
			public void onGetTokenComplete(JSONObject result) {
				deliverLogin(result, phone, callback);
			}
		});
	}

	public void getTokenByVerifyCode(Context context, String phone, String verifyCode, ValueCallback2 callback) {
		smsCodeLogin(context, phone, verifyCode, callback);
	}

	/** Logout: the SDK's cached token goes, and the app counts as logged out. */
	public void releaseSsoHelper(Context context) {
		AuthnHelper.getInstance(context).clearChache();
		loggedIn = false;
	}

	/**
	 * Shared by the SIM and SMS logins. Success sets loggedIn and delivers the token twice: as the
	 * text, and inside the CMCCEntity together with the answer's msisdn or the given phone.
	 * Failure is logged and delivers the "des" text with a null result, and loggedIn stays as it
	 * was.
	 */
	private void deliverLogin(JSONObject result, String phone, ValueCallback2 callback) {
		int code = resultCode(result);
		if (code == RESULT_SUCCESS) {
			String token = result.optString("token");
			loggedIn = true;
			callback.onValue(code, token, new CMCCEntity(result.optString("msisdn", phone), token));
		} else {
			LogUtil2.logError(logTag, "login failed " + code + " " + result.optString("des"));
			callback.onValue(code, result.optString("des"), null);
		}
	}

	private static int resultCode(JSONObject result) {
		// optInt gives -1 when the key is absent or not a number, the same value as for a null
		// answer.
		return result == null ? -1 : result.optInt("resultCode", -1);
	}

	private static boolean hasSim(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts, so the dialog offers the SIM options only for a ready SIM;
		// an absent, locked or unknown SIM does not count.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
