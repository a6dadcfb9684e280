/*
 * Sends a text SMS. On a dual-SIM phone it picks the first slot whose IMSI
 * DualSimHelper.isChinaMobileImsi accepts; otherwise it falls back to the platform default
 * SmsManager. Each per-slot sender is found by reflection, either as a per-subscriber SmsManager
 * or as an ISms binder proxy from ServiceManager. After the first successful lookup it is cached
 * in one of two fields of the single shared instance. dispatchSms then probes that object for one
 * of several vendor- or version-specific send methods, calls the first that exists, and as a last
 * resort sends hand-built PDUs. sendSms is the entry point; the slot helpers return 0 when they
 * dispatched and -1 when no service was found.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SmsSender {
	private static SmsSender instance;
	private final String tag = "SmsManager";
	/**
	 * Cached per-slot senders; once non-null, each is reused for every later send and never looked
	 * up again.
	 */
	private Object sendBySlotOneService;
	private Object sendBySlotTwoService;

	private SmsSender() {
	}

	public static SmsSender getInstance() {
		if (instance == null)
			instance = new SmsSender();
		return instance;
	}

	@SuppressWarnings("unchecked")
	private Object getSmsService(TelephonyManager phone, boolean byOne) {
		Object smsService = null;
		String serviceName = "isms";

		// On multi-SIM builds the result is the SmsManager that getSmsManagerForSubscriber returns
		// for subscriber 0 or 1, not a binder. dispatchSms repeats the same isMultiSimEnabled
		// check to know which kind of object it holds.
		if (DualSimHelper.isMultiSimEnabled(phone)) {
			try {
				Class clazz = Class.forName("android.telephony.SmsManager");
				Method method;
				method = clazz.getDeclaredMethod("getSmsManagerForSubscriber", new Class[] { long.class });
				if (byOne)
					smsService = method.invoke(null, new Object[] { new Long(0) });
				else
					smsService = method.invoke(null, new Object[] { new Long(1) });
				return smsService;
			} catch (Exception e) {
				// Any reflection failure, such as the method not existing, is logged and control
				// falls through to the ServiceManager lookup.
				CmccWifiUtils.logMessage(e.getMessage());
			}
		}

		// HTC dual phones use one "isms" service for both slots, and dispatchSms picks the slot
		// per call. Other phones use "isms" for slot one and "isms2" for slot two.
		if (DualSimHelper.detectHtcDualPhone(phone)) {
			serviceName = "isms";
		} else {
			if (byOne)
				serviceName = "isms";
			else
				serviceName = "isms2";
		}
		smsService = CmccWifiUtils.invokeStaticMethodByName("android.os.ServiceManager", "getService", new Class[] { String.class }, new Object[] { serviceName });

		if (smsService != null) {
			// The raw IBinder is wrapped with ISms.Stub.asInterface so that dispatchSms can call
			// ISms methods on it by name.
			smsService = CmccWifiUtils.invokeStaticMethodByName("com.android.internal.telephony.ISms$Stub", "asInterface", new Class[] { IBinder.class }, new Object[] { smsService });
		}
		return smsService;
	}

	/**
	 * Returns 0 as soon as dispatchSms has been called, whatever the platform later reports
	 * through sentIntent. An empty dest or text throws IllegalArgumentException from dispatchSms,
	 * and it propagates out through sendSms.
	 */
	private int sendBySlotOne(TelephonyManager phone, String dest, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		if (sendBySlotOneService == null) {
			sendBySlotOneService = getSmsService(phone, true);
		}
		if (sendBySlotOneService != null) {
			dispatchSms(phone, false, sendBySlotOneService, dest, scAddress, text, sentIntent, deliveryIntent);
			LogUtil2.logInfo(tag, "sendTextMessage destinationAddress=" + dest + ",text=" + text);
			return 0;
		} else
			return -1;
	}

	private int sendBySlotTwo(TelephonyManager phone, String dest, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		if (sendBySlotTwoService == null) {
			sendBySlotTwoService = getSmsService(phone, false);
		}
		if (sendBySlotTwoService != null) {
			// The true flag marks slot two; it only changes the slot value passed on HTC dual
			// phones.
			dispatchSms(phone, true, sendBySlotTwoService, dest, scAddress, text, sentIntent, deliveryIntent);
			LogUtil2.logInfo(tag, "sendTextMessage destinationAddress=" + dest + ",text=" + text);
			return 0;
		} else
			return -1;
	}

	public void sendSms(TelephonyManager phone, String dest, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		boolean dualSim = DualSimHelper.detectDualSim(phone);
		if (dualSim) {

			// A dual-SIM phone with no index found stops here and sends nothing, not even through
			// the default path.
			int simIndex = DualSimHelper.getDualSimIndex(phone);
			if (simIndex == -1) {
				LogUtil2.logError(tag, "没有找到移动卡");
				return;
			}

			String imsi = "";
			if (DualSimHelper.detectHtcDualPhone(phone)) {
				// false selects the first slot's subscriber ID and true the second; the
				// HTC-specific getter is used on HTC dual phones.
				imsi = DualSimHelper.getHtc802tSubscriberId(false, phone);
			} else {
				imsi = DualSimHelper.getSubscriberId(false, phone);
			}

			// Slot one is tried first. If its IMSI is not accepted or no service is found, slot
			// two is checked the same way, and only after that is the default sender used.
			if (DualSimHelper.isChinaMobileImsi(imsi)) {
				if (sendBySlotOne(phone, dest, scAddress, text, sentIntent, deliveryIntent) == 0) {
					LogUtil2.logError(tag, "使用第一张卡发短信");
					return;
				}
			}

			if (DualSimHelper.detectHtcDualPhone(phone)) {
				imsi = DualSimHelper.getHtc802tSubscriberId(true, phone);
			} else {
				imsi = DualSimHelper.getSubscriberId(true, phone);
			}
			if (DualSimHelper.isChinaMobileImsi(imsi)) {
				if (sendBySlotTwo(phone, dest, scAddress, text, sentIntent, deliveryIntent) == 0) {
					LogUtil2.logError(tag, "使用第二张卡发短信");
					return;
				}
			}
			LogUtil2.logError(tag, "用系统默认来发短信");
		}
		// Single-SIM phones always come straight here.
		sendSmsDefault(dest, scAddress, text, sentIntent, deliveryIntent);
	}

	/**
	 * Only dest, text and sentIntent are used. scAddress and deliveryIntent go to the platform as
	 * null, so no custom service centre or delivery report is requested on this path.
	 */
	public void sendSmsDefault(String dest, String scAddress, String text, PendingIntent sentIntent, PendingIntent deliveryIntent) {
		Object smsManager;
		Class argTypes[] = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
		boolean isOldSdk;
		LogUtil2.logError(tag, "默认发短信");
		// Uses android.telephony.SmsManager when that class is available and the legacy
		// android.telephony.gsm.SmsManager otherwise; isOldSdk only chooses the failure log
		// message.
		if (CmccWifiUtils.isClassAvailable("android.telephony.SmsManager")) {
			smsManager = CmccWifiUtils.invokeStaticMethodByName("android.telephony.SmsManager", "getDefault", null, null);
			isOldSdk = false;
		} else {
			smsManager = CmccWifiUtils.invokeStaticMethodByName("android.telephony.gsm.SmsManager", "getDefault", null, null);
			isOldSdk = true;
		}

		if (smsManager != null) {
			// 4.4 及以上发往该号码时改用数据短信
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "1065000000".equals(dest)) {
				// The text is converted with the platform default charset and sent as a data
				// message to destination port (short) -1, with no delivery intent.
				byte[] data = text.getBytes();

				SmsManager defaultSmsManager = SmsManager.getDefault();
				defaultSmsManager.sendDataMessage(dest, null, (short) -1, data, sentIntent, null);
				LogUtil2.logInfo(tag, " 安装4.4以上  sendDataMessage destinationAddress=" + dest + ",text=" + text);
			} else {
				CmccWifiUtils.callPublicMethod(smsManager, "sendTextMessage", argTypes, new Object[] { dest, null, text, sentIntent, null });
				LogUtil2.logInfo(tag, "sendTextMessage destinationAddress=" + dest + ",text=" + text);
			}

		} else {
			if (isOldSdk)
				LogUtil2.logError(tag, "call android.telephony.gsm.SmsManager.getDefault() fail.");
			else
				LogUtil2.logError(tag, "call android.telephony.SmsManager.getDefault() fail.");

		}
	}

	private void dispatchSms(TelephonyManager mTelephonyManager, boolean sendBySlotTwo, Object smsService, String dest, String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent) {
		// Both checks throw before any service is touched, so empty input never reaches the
		// platform.
		if (TextUtils.isEmpty(dest)) {
			throw new IllegalArgumentException("Invalid destinationAddress");
		}
		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("Invalid message body");
		}
		Class argTypes[] = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
		Class argTypesNew_string[] = { String.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class };
		// In the multi-SIM case smsService is an SmsManager. If it lacks the five-argument
		// sendTextMessage, nothing is sent and no error is raised.
		if (DualSimHelper.isMultiSimEnabled(mTelephonyManager)) {
			if (CmccWifiUtils.hasDeclaredMethod(smsService, "sendTextMessage", argTypes)) {
				CmccWifiUtils.logMessage("Htc D826t SmsManager call sendTextMessage method ");
				CmccWifiUtils.callPublicMethod(smsService, "sendTextMessage", argTypes, new Object[] { dest, scAddress, text, sentIntent, deliveryIntent });
			}
		} else {
			if (DualSimHelper.detectHtcDualPhone(mTelephonyManager)) {
				// This signature takes a leading calling-package string. If it is missing, the
				// seven-argument sendTextExt is called without first checking that it exists.
				Class[] sendTextExtTypes_1 = { String.class, String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Bundle.class, Integer.TYPE };
				if (DualSimHelper.hasDeclaredMethod(smsService, "sendTextExt", sendTextExtTypes_1)) {
					// On HTC phones the last argument selects the slot: 1 for slot one and 5 for
					// slot two.
					int iSecond = 1;
					if (sendBySlotTwo) {
						iSecond = 5;
					}
					CmccWifiUtils.callPublicMethod(smsService, "sendTextExt", sendTextExtTypes_1, new Object[] { "com.chinamobile.cmccwifi", dest, scAddress, text, sentIntent,
							deliveryIntent, new Bundle(), iSecond });
					return;
				}
				Class[] sendTextExtTypes = { String.class, String.class, String.class, PendingIntent.class, PendingIntent.class, Bundle.class, Integer.TYPE };
				int iSecond = 1;
				if (sendBySlotTwo) {
					iSecond = 5;
				}
				CmccWifiUtils.callPublicMethod(smsService, "sendTextExt", sendTextExtTypes, new Object[] { dest, scAddress, text, sentIntent, deliveryIntent, new Bundle(), iSecond });
				return;

			} else if (CmccWifiUtils.hasDeclaredMethod(smsService, "sendText", argTypes)) {
				CmccWifiUtils.callPublicMethod(smsService, "sendText", argTypes, new Object[] { dest, scAddress, text, sentIntent, deliveryIntent });
			} else {
				if (CmccWifiUtils.hasDeclaredMethod(smsService, "sendText", argTypesNew_string)) {
					// On API 19+ this fixed destination bypasses the slot service and goes out as
					// a data message through SmsManager.getDefault, which uses the default
					// subscription rather than the chosen slot.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && "1065000000".equals(dest)) {
						byte[] data = text.getBytes();
						SmsManager defaultSmsManager = SmsManager.getDefault();
						defaultSmsManager.sendDataMessage(dest, null, (short) -1, data, sentIntent, null);
						LogUtil2.logInfo(tag, " 安装4.4以上  sendDataMessage destinationAddress=" + dest + ",text=" + text);
					} else {
						CmccWifiUtils.callPublicMethod(smsService, "sendText", argTypesNew_string, new Object[] { "com.chinamobile.cmccwifi", dest, scAddress, text, sentIntent, deliveryIntent });
					}

				} else {
					// 没有可用的发送方法时，自行编码 PDU 后发送
					Object smsMsg = CmccWifiUtils.invokeStaticMethodByName("android.telephony.gsm.SmsMessage", "getSubmitPdu", new Class[] { String.class, String.class, String.class, boolean.class },
							new Object[] { scAddress, dest, text, deliveryIntent != null });
					// The object from getSubmitPdu carries the encoded service-centre address and
					// message body in these fields; a status report is requested when
					// deliveryIntent is non-null.
					Object encodedScAddr = CmccWifiUtils.getFieldValue(smsMsg, "encodedScAddress");
					Object encodedMsg = CmccWifiUtils.getFieldValue(smsMsg, "encodedMessage");
					CmccWifiUtils.callPublicMethod(smsService, "sendRawPdu", new Class[] { byte[].class, byte[].class, PendingIntent.class, PendingIntent.class }, new Object[] { encodedScAddr,
							encodedMsg, sentIntent, deliveryIntent });
				}
			}
		}
	}
}
