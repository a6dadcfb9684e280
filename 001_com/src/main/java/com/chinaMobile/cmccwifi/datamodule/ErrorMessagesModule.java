package com.chinamobile.cmccwifi.datamodule;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.R;

/**
 * Turns the result codes of the portal (login, logout, password), of the free-login service and
 * of the score service into the text shown to the user.
 */
public class ErrorMessagesModule {

	/** The guide page could not be fetched or did not lead to a portal. */
	public static final int UNKNOWN_ALL = 999;
	/** A page came back, but not one of a portal the client knows. */
	public static final int UNKNOWN_PORTAL = 998;
	/** The HTTP exchange itself failed; the exception is in the response object. */
	public static final int NETWORK_EXCEPTION = -2;
	/** The portal refused the account or password. */
	public static final int WRONG_ACCOUNT = 3;
	/** The portal answered that the account is logged in elsewhere (offer wall text). */
	public static final int LOGGED_IN_ELSEWHERE = 110;

	/** Text for a failed login. */
	public static String getLoginErrorMessage(Context context, PortalResponseObj obj) {
		// With no response at all, the generic failure text is shown.
		if (obj == null) {
			return context.getString(R.string.error_login_failed);
		}
		switch (obj.getCode()) {
			case NETWORK_EXCEPTION:
				return context.getString(R.string.error_login_timeout);
			case UNKNOWN_PORTAL:
				return context.getString(R.string.error_portal_unknown);
			case UNKNOWN_ALL:
				return context.getString(R.string.error_login_failed);
			case WRONG_ACCOUNT:
				return context.getString(R.string.error_login_account);
			default:
				// Codes with no text of their own show the server message, else the code itself.
				return messageOrCode(context, obj.getMsg(), String.valueOf(obj.getCode()));
		}
	}

	/** Text for a failed login through the free (no password) service. */
	public static String getFreeLoginErrorMessage(Context context, PortalResponseObj obj) {
		// The network check comes first, so a timeout shows the timeout text even when a message
		// is set.
		if (obj != null && obj.getCode() == NETWORK_EXCEPTION) {
			return context.getString(R.string.error_login_timeout);
		}
		if (obj != null && !TextUtils.isEmpty(obj.getMsg())) {
			return obj.getMsg();
		}
		return context.getString(R.string.error_login_failed);
	}

	/** Text for a failed logout through the free service. */
	public static String getFreeLogoutErrorMessage(Context context, PortalResponseObj obj) {
		// After a network exception the message is never shown; the general logout text is used.
		if (obj != null && obj.getCode() != NETWORK_EXCEPTION && !TextUtils.isEmpty(obj.getMsg())) {
			return obj.getMsg();
		}
		return context.getString(R.string.error_logout_other);
	}

	/** Text for a failed verify code request of the free service; desp is the server's text. */
	public static String getFreeVerifyCodeMessage(Context context, String code, String desp) {
		// The server's text wins over any code.
		if (!TextUtils.isEmpty(desp)) {
			return desp;
		}
		if (TextUtils.isEmpty(code)) {
			return context.getString(R.string.error_verify_code);
		}
		return messageOrCode(context, null, code);
	}

	/** String resource for the result code of a failed package query. */
	public static int getGetPackageMessage(int code) {
		switch (code) {
			case NETWORK_EXCEPTION:
				return R.string.error_network_exception;
			case WRONG_ACCOUNT:
				return R.string.error_login_account;
			default:
				return R.string.get_package_failed;
		}
	}

	/**
	 * String resource for the result code of a history record query: 4 and 5 ask for the picture
	 * code, 9 for the code and the service password, 122 for the service password.
	 */
	public static int getHistoryRecordMessage(int code) {
		switch (code) {
			case NETWORK_EXCEPTION:
				return R.string.error_network_exception;
			case WRONG_ACCOUNT:
				return R.string.error_login_account;
			case 4:
				return R.string.history_input_verify_code;
			case 5:
				return R.string.history_wrong_verify_code;
			case 9:
				return R.string.history_input_verify_code_and_password;
			case 122:
				return R.string.history_input_password;
			default:
				return R.string.history_record_error;
		}
	}

	/** String resource for a failed password request, -1 when the code has none. */
	public static int getPwdErrorMessage(PortalResponseObj obj) {
		// -1 means no text for this code; callers must check for it before using the value as a
		// resource.
		if (obj == null) {
			return -1;
		}
		switch (obj.getCode()) {
			case NETWORK_EXCEPTION:
				return R.string.error_network_exception;
			case UNKNOWN_PORTAL:
				return R.string.error_portal_unknown;
			case UNKNOWN_ALL:
				return R.string.error_password999;
			default:
				return -1;
		}
	}

	/** String resource for a failed logout, -1 when the code has none. */
	public static int getLogoutErrorMessage(PortalResponseObj obj) {
		if (obj == null) {
			return -1;
		}
		switch (obj.getCode()) {
			case NETWORK_EXCEPTION:
				return R.string.error_network_exception;
			case UNKNOWN_PORTAL:
				return R.string.error_portal_unknown;
			case UNKNOWN_ALL:
				return R.string.error_logout_other;
			default:
				return -1;
		}
	}

	/** String resource for the result of a password retrieval; every code has one. */
	public static int getRetrievePwdErrorMessage(int code) {
		switch (code) {
			case NETWORK_EXCEPTION:
			// -1 is handled like a network exception here, so every code maps to a resource.
			case -1:
				return R.string.error_network_exception;
			case UNKNOWN_PORTAL:
				return R.string.error_portal_unknown;
			case WRONG_ACCOUNT:
				return R.string.error_login_account;
			default:
				return R.string.request_password_fail;
		}
	}

	/** Text for a failed score service request. */
	public static String getScoreError(Context context, int code) {
		// E.g. code 5 shows the general score error followed by "(5)".
		return context.getString(R.string.score_umc_error_other) + "(" + code + ")";
	}

	private static String messageOrCode(Context context, String msg, String code) {
		if (!TextUtils.isEmpty(msg)) {
			return msg;
		}
		// The resource holds the placeholder "$code"; e.g. code "12" puts "12" in its place.
		return context.getString(R.string.error_login_default_code).replace("$code", code);
	}
}
