/*
 * Sends an SMS query to a carrier service number chosen from the SIM operator code, plus static
 * helpers for the line number and network state. getNumOperatorToSend picks the carrier from the
 * MCC+MNC code. For the CTC codes it always sends the same body. For the CMCC and CU codes it
 * looks up the province of phoneNumber through Jni.findLoc, and sendToCMCC or sendToCU then picks
 * the body for that province. All sending goes through SmsManager with no delivery callbacks.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.view.CenterToast;

public class TelephonyUtils {
	private static final String CMCC = "10086";
	private static final String CU = "10010";
	private static final String CTC = "10001";
	private static TelephonyUtils telephonyUtils;
	private Context mContext;

	private TelephonyUtils(Context context) {
		this.mContext = context;
	}

	/**
	 * Lazy and unsynchronized. The context from the first call is kept, and contexts passed later
	 * are ignored.
	 */
	public static TelephonyUtils getInstance(Context context) {
		if (telephonyUtils == null) {
			telephonyUtils = new TelephonyUtils(context);
		}
		return telephonyUtils;
	}
	public static String getDevicePhoneNumber(){
		TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Operator codes not listed here send nothing. phoneNumber is only used for the two branches
	 * that need a province.
	 */
	public void getNumOperatorToSend(String phoneNumber, String operator) {
		// 获取手机所在地
		String location = "";
		// 电信
		if ("46003".equals(operator) || "46005".equals(operator)) {
			send(CTC, "102");
		}
		// 移动
		else if ("46000".equals(operator) || "46002".equals(operator)
				|| "46007".equals(operator)) {
			location = getLocFromNumber(phoneNumber);
			// Without a province, a toast is shown and no SMS is sent.
			if (location == null || "".equals(location)) {
				CenterToast.getInstance(mContext).showSystemToast("当前手机号码归属地无法获取，请致电运营商查询！！");
				;
				return;
			} else {
				sendToCMCC(location);
			}
		}
		// 联通
		else if ("46001".equals(operator) || "46006".equals(operator)) {
			location = getLocFromNumber(phoneNumber);
			if (location == null || "".equals(location)) {
				CenterToast.getInstance(mContext).showSystemToast("当前手机号码归属地无法获取，请致电运营商查询！！");
				return;
			} else {
				sendToCU(location);
			}
		}
	}

	private String getLocFromNumber(String phoneNumber) {
		String result = Jni.findLoc(phoneNumber);
		// Keeps the text before the first "-" of the lookup result, so "A-B" gives "A". A result
		// without "-" makes substring(0, -1) throw.
		return result.substring(0, result.indexOf("-"));
	}

	/**
	 * Province names must match exactly. Any name not listed falls through to the default body
	 * "102".
	 */
	private void sendToCU(String loc) {
		if ("北京".equals(loc)) {
			send(CU, "2");
		} else if ("内蒙古".equals(loc)) {
			send(CU, "HFCX");
		} else if ("吉林".equals(loc)) {
			send(CU, "yecx");
		} else if ("广东".equals(loc)) {
			send(CU, "CXYE");
		} else if ("宁夏".equals(loc) || "山西".equals(loc) || "山东".equals(loc)
				|| "河南".equals(loc)) {
			// 宁夏不发送查询短信
			if (!"宁夏".equals(loc)) {
				send(CU, "CXZHXX");
			}
		} else if ("辽宁".equals(loc) || "江西".equals(loc) || "广西".equals(loc)
				|| "陕西".equals(loc) || "新疆".equals(loc)) {
			send(CU, "KYYE");
		} else {
			send(CU, "102");
		}
	}

	/**
	 * Uses the same exact-match scheme as sendToCU, but the default body is "CXYE".
	 */
	private void sendToCMCC(String loc) {
		if ("湖南".equals(loc)) {
			send(CMCC, "106");
		} else if ("黑龙江".equals(loc) || "广东".equals(loc)) {
			send(CMCC, "YE");
		} else if ("广西".equals(loc)) {
			send(CMCC, "111");
		} else if ("河南".equals(loc)) {
			send(CMCC, "cxhf");
		} else if ("浙江".equals(loc)) {
			send(CMCC, "11");
		} else if ("云南".equals(loc)) {
			send(CMCC, "ye");
		} else if ("甘肃".equals(loc) || "青海".equals(loc)) {
			send(CMCC, "102");
		} else if ("山东".equals(loc) || "山西".equals(loc)) {
			send(CMCC, "1");
		} else if ("江西".equals(loc) || "贵州".equals(loc) || "吉林".equals(loc)) {
			send(CMCC, "101");
		} else {
			send(CMCC, "CXYE");
		}
	}

	private void send(String number, String body) {
		SmsManager smsManager = SmsManager.getDefault();
		// The sent and delivery intents are null, so success or failure is never reported back.
		// The call needs the SEND_SMS permission.
		smsManager.sendTextMessage(number, null, body, null, null);
	}
	/**
	 * Does the same as send, but is public and takes its destination from the caller.
	 */
	public void sendTo10086(String number, String body) {
		SmsManager smsManager = SmsManager.getDefault();
		smsManager.sendTextMessage(number, null, body, null, null);
	}
	/**
	 * 判断当前是否有可用的网络
	 */

		public static boolean isNetWorkEnabled() {
			ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// This is null when there is no default network, which yields false.
			NetworkInfo info = connectivity.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				return true;
			}
			return false;
		}
		
		public static boolean isWIFINetWork(){
			ConnectivityManager connectivityManager = (ConnectivityManager)App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

			// Asks only about the WiFi network's availability, not whether it is the active or
			// connected one.
			NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				return true;
			}
			return false;
		}
}
