package com.chinamobile.cmccwifi.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.cmccwifi.fragment.SmsDialogFragment;
import com.chinamobile.cmccwifi.manager.CMCCManager;

/**
 * Links of the news pages that lead to the sign-in and lottery screens need the user's phone
 * number: without one, the link is taken over and the SMS login dialog is shown instead.
 */
public class UrlHandler {

	/**
	 * @return true when the link was taken over (the login dialog is shown), false when the
	 *         caller opens its screen
	 */
	public static boolean handleUrl(Activity activity, CMCCManager manager, FragmentManager fragmentManager, String url) {
		// Without an activity or manager the link is left to the caller.
		if (activity == null || manager == null) {
			return false;
		}
		String number = CommonHelper.getInstance().getWallNumber(activity, manager);
		// A known number means nothing is taken over.
		if (!TextUtils.isEmpty(number)) {
			return false;
		}
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as no ready SIM.
		boolean simReady = tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
		// show commits a fragment transaction, which throws once the activity's state has been
		// saved.
		SmsDialogFragment.newInstance(simReady).show(fragmentManager, "sms_dialog");
		return true;
	}

	public static boolean shouldInterceptUrl(Activity activity, CMCCManager manager, FragmentManager fragmentManager, String url) {
		return handleUrl(activity, manager, fragmentManager, url);
	}
}
