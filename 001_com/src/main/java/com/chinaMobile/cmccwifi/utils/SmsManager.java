/*
 * Sends an SMS on dual-SIM phones through the card whose subscriber ID passes
 * NetworkManager.isChinaMobileNet, and otherwise through the platform's default SMS manager. The
 * public sendTextMessage picks the card. sendTextMessage1 and sendTextMessage2 then fetch and
 * cache that card's proxy through getSmsProxy and hand it to the private sendTextMessage, which
 * uses reflection to choose whichever send method the proxy exposes. A -1 from the per-card path
 * means no proxy was obtained, and it triggers sendTextMessageByDefault. The single shared
 * instance holds the two cached proxies, so each card's proxy is reused once a lookup succeeds.
 */
package com.chinamobile.cmccwifi.utils;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class SmsManager
{
	private final String TAG = "SmsManager";
	private static SmsManager sInstance;
	/**
	 * Cached proxies for the first and second card. Each stays null until getSmsProxy returns
	 * non-null, so a failed lookup is tried again on the next send.
	 */
	private Object mSmsProxy1, mSmsProxy2;

	private SmsManager()
	{
	}

	public static SmsManager getDefault()
	{
		if (sInstance == null)
		{
			sInstance = new SmsManager();
		}
		return sInstance;
	}

	/**
	 * Returns a sending object for the card chosen by firstSimCard, or null. On models that
	 * isDualHtcD826t accepts, it invokes the static getSmsManagerForSubscriber(long) with 0 for
	 * the first card and 1 for the second. If that reflection throws, the message is logged and
	 * the method falls through to the binder lookup below.
	 */
	private Object getSmsProxy(TelephonyManager telmanager,
			boolean firstSimCard)
	{
		Object result = null;
		if (NetworkManager.isDualHtcD826t(telmanager))
		{
			try
			{
				@SuppressWarnings("rawtypes")
				Class smsmanager_clazz = Class
						.forName("android.telephony.SmsManager");
				@SuppressWarnings(
				{ "rawtypes", "unchecked" })
				Method meth = smsmanager_clazz.getDeclaredMethod(
						"getSmsManagerForSubscriber", long.class);
				return meth.invoke(null, firstSimCard ? 0 : 1);
			}
			catch (Exception ex)
			{
				Utils.writeLog(ex.getMessage());
			}
		}
		String ismsName;
		// On isDualHtc models both cards share the "isms" service, and the card is chosen later by
		// the card parameter passed to sendTextExt. Other models use "isms2" for the second card.
		if (NetworkManager.isDualHtc(telmanager))
		{
			ismsName = "isms";
		}
		else
		{
			if (firstSimCard)
			{
				ismsName = "isms";
			}
			else
			{
				ismsName = "isms2";
			}
		}
		Object obj = Utils.callStaticMethod("android.os.ServiceManager",
				"getService",
				new Class[]
				{ String.class },
				new Object[]
				{ ismsName });
		// A null service leaves result null, which the callers turn into -1.
		if (obj != null)
		{
			result = Utils.callStaticMethod("com.android.internal.telephony.ISms$Stub", "asInterface", new Class[]
					{ IBinder.class }, new Object[]
					{ obj });
		}
		return result;
	}

	/**
	 * Returns -1 only when no first-card proxy can be obtained, and 0 once the send has been
	 * attempted. IllegalArgumentException from the private sendTextMessage (empty address or body)
	 * propagates to the caller.
	 */
	private int sendTextMessage1(TelephonyManager telmanager,
			String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		int result = 0;
		if (mSmsProxy1 == null)
		{
			mSmsProxy1 = getSmsProxy(telmanager, true);
		}
		if (mSmsProxy1 != null)
		{
			sendTextMessage(telmanager, false, mSmsProxy1, destinationAddress,
					scAddress, text, sentIntent, deliveryIntent);
			RunLogCat.i(TAG, "sendTextMessage destinationAddress="
					+ destinationAddress + ",text=" + text);
		}
		else
		{
			result = -1;
		}
		return result;
	}

	/**
	 * Same as sendTextMessage1 but for the second card, passing isSecondeCard true so HTC models
	 * get card parameter 5.
	 */
	private int sendTextMessage2(TelephonyManager telmanager,
			String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		int result = 0;
		if (mSmsProxy2 == null)
		{
			mSmsProxy2 = getSmsProxy(telmanager, false);
		}
		if (mSmsProxy2 != null)
		{
			sendTextMessage(telmanager, true, mSmsProxy2, destinationAddress,
					scAddress, text, sentIntent, deliveryIntent);
			RunLogCat.i(TAG, "sendTextMessage destinationAddress="
					+ destinationAddress + ",text=" + text);
		}
		else
		{
			result = -1;
		}
		return result;
	}

	/**
	 * Per-card sending happens only in dual mode, and only when getChinaMobileCardIndex does not
	 * return -1. In the -1 case an error is logged and nothing is sent. The first card is checked
	 * first, so when both cards pass isChinaMobileNet the first one is used. Single-mode phones go
	 * straight to the default manager.
	 */
	public void sendTextMessage(TelephonyManager telmanager,
			String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		if (NetworkManager.isDualMode(telmanager))
		{
			int cardIdx = NetworkManager.getChinaMobileCardIndex(telmanager);
			if (cardIdx == -1)
			{

				RunLogCat.e(TAG, "没有找到移动卡");

			}
			else
			{
				String imsi1;
				// Subscriber IDs are read with false for the first card here and true for the
				// second card below. HTC dual models use their own reader.
				if (NetworkManager.isDualHtc(telmanager))
				{
					imsi1 = NetworkManager.getHtc802tSubscriberId(false,
							telmanager);
				}
				else
				{
					imsi1 = NetworkManager.getSubscriberId(false, telmanager);
				}
				boolean iscard1ChinaMobile = NetworkManager
						.isChinaMobileNet(imsi1);
				if (iscard1ChinaMobile)
				{
					// A -1 (no proxy) falls back to the default manager. The log line after it
					// runs either way.
					if (sendTextMessage1(telmanager, destinationAddress, scAddress,
							text, sentIntent, deliveryIntent) == -1)
					{
						sendTextMessageByDefault(destinationAddress, scAddress,
								text, sentIntent, deliveryIntent);
					}
					RunLogCat.e(TAG, "使用第一张卡发短信");
				}
				else
				{
					String imsi2;
					if (NetworkManager.isDualHtc(telmanager))
					{
						imsi2 = NetworkManager.getHtc802tSubscriberId(true,
								telmanager);
					}
					else
					{
						imsi2 = NetworkManager.getSubscriberId(true,
								telmanager);
					}
					boolean iscard2ChinaMobile = NetworkManager
							.isChinaMobileNet(imsi2);
					if (iscard2ChinaMobile)
					{
						if (sendTextMessage2(telmanager, destinationAddress,
								scAddress, text, sentIntent, deliveryIntent) == -1)
						{
							sendTextMessageByDefault(destinationAddress, scAddress,
									text, sentIntent, deliveryIntent);
						}
						RunLogCat.e(TAG, "使用第二张卡发短信");
					}
					else
					{
						RunLogCat.e(TAG, "用系统默认来发短信");

						sendTextMessageByDefault(destinationAddress, scAddress,
								text, sentIntent, deliveryIntent);
					}
				}
			}
		}
		else
		{

			sendTextMessageByDefault(destinationAddress, scAddress, text,
					sentIntent, deliveryIntent);

		}
	}

	/**
	 * Obtains the default manager from android.telephony.SmsManager when classSupported reports
	 * it, else from the older gsm SmsManager, and calls it by reflection. On both send paths null
	 * is passed in place of scAddress and deliveryIntent, so only sentIntent is forwarded.
	 */
	@SuppressWarnings(
	{ "rawtypes", "deprecation" })
	public void sendTextMessageByDefault(String destinationAddress,
			String scAddress, String text, PendingIntent sentIntent,
			PendingIntent deliveryIntent)
	{
		Class[] parameterTypes =
		{ String.class, String.class, String.class, PendingIntent.class,
				PendingIntent.class };
		Object sms = null;
		boolean usingGsmManager = false;
		RunLogCat.e(TAG, "默认发短信");

		if (Utils.classSupported("android.telephony.SmsManager"))
		{
			sms = Utils.callStaticMethod("android.telephony.SmsManager",
					"getDefault", null, null);
		}
		else
		{
			sms = Utils.callStaticMethod(
					"android.telephony.gsm.SmsManager",
					"getDefault", null, null);
			usingGsmManager = true;

		}

		if (sms != null)
		{

			// Above JELLY_BEAN_MR2, that one destination number is sent as a data message. Its
			// body is text.getBytes() in the platform default charset.
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
					&& "1065842411".equals(destinationAddress))
			{
				// 4.4 及以上系统，该号码改用数据短信发送
				android.telephony.SmsManager mgr = android.telephony.SmsManager
						.getDefault();

				mgr.sendDataMessage(destinationAddress, null, (short) -1,
						text.getBytes(), sentIntent, null);
				RunLogCat.i(
						TAG,
						" 安装4.4以上  sendDataMessage destinationAddress="
								+ destinationAddress + ",text=" + text);
			}
			else
			{
				Utils.callMethod(sms, "sendTextMessage", parameterTypes,
						new Object[]
						{ destinationAddress, null, text, sentIntent,
								null });
				RunLogCat.i(
						TAG,
						"sendTextMessage destinationAddress="
								+ destinationAddress + ",text=" + text);
			}

		}
		else
		{
			// usingGsmManager only selects which getDefault call the error log names.
			if (usingGsmManager)
			{
				RunLogCat
						.e(TAG,
								"call android.telephony.gsm.SmsManager.getDefault() fail.");
			}
			else
			{
				RunLogCat
						.e(TAG,
								"call android.telephony.SmsManager.getDefault() fail.");
			}
		}
	}

	/**
	 * Rejects an empty address or body before any reflective call. It then branches three ways by
	 * model: D826t, other HTC dual, and generic.
	 */
	@SuppressWarnings("rawtypes")
	private void sendTextMessage(TelephonyManager telmanager,
			boolean isSecondeCard, Object smsProxy,
			String destinationAddress, String scAddress, String text,
			PendingIntent sentIntent, PendingIntent deliveryIntent)
	{
		if (TextUtils.isEmpty(destinationAddress))
		{
			throw new IllegalArgumentException("Invalid destinationAddress");
		}
		if (TextUtils.isEmpty(text))
		{
			throw new IllegalArgumentException("Invalid message body");
		}

		Class[] parameterTypes =
		{ String.class, String.class, String.class, PendingIntent.class,
				PendingIntent.class };
		// The six-argument variant takes a leading String, which the calls below fill with the app
		// package name.
		Class[] parameterTypesAbove19 =
		{ String.class, String.class, String.class, String.class,
				PendingIntent.class, PendingIntent.class };

		// The D826t proxy comes from getSmsManagerForSubscriber, so the public five-argument
		// sendTextMessage is used. If that method is absent, nothing is sent and no error is
		// reported.
		if (NetworkManager.isDualHtcD826t(telmanager))
		{
			if (Utils.methodSupported(smsProxy, "sendTextMessage",
					parameterTypes))
			{
				Utils.writeLog("Htc D826t SmsManager call sendTextMessage method ");
				Utils.callMethod(smsProxy, "sendTextMessage", parameterTypes,
						new Object[]
						{ destinationAddress, scAddress, text, sentIntent,
								deliveryIntent });
			}
		}
		else if (NetworkManager.isDualHtc(telmanager))
		{
			// HTC sendTextExt takes the package name, an empty Bundle and a card code: 1 for the
			// first card, 5 for the second. When the eight-argument form is missing, the
			// seven-argument form without the package name is called without first checking that
			// it exists.
			Class[] parameterTypes1 =
			{ String.class, String.class, String.class, String.class,
					PendingIntent.class, PendingIntent.class, Bundle.class,
					int.class };
			if (NetworkManager.methodSupported(smsProxy, "sendTextExt",
					parameterTypes1))
			{
				int cardPara;
				if (isSecondeCard)
				{
					cardPara = 5;
				}
				else
				{
					cardPara = 1;
				}
				Bundle params = new Bundle();
				Utils.callMethod(smsProxy, "sendTextExt", parameterTypes1,
						new Object[]
						{ "com.chinamobile.cmccwifi", destinationAddress,
								scAddress, text, sentIntent, deliveryIntent,
								params, cardPara });
			}
			else
			{
				parameterTypes = new Class[]
				{ String.class, String.class, String.class, PendingIntent.class,
						PendingIntent.class, Bundle.class, int.class };
				int cardPara;
				if (isSecondeCard)
				{
					cardPara = 5;
				}
				else
				{
					cardPara = 1;
				}
				Bundle params = new Bundle();
				Utils.callMethod(smsProxy, "sendTextExt", parameterTypes,
						new Object[]
						{ destinationAddress, scAddress, text, sentIntent,
								deliveryIntent, params, cardPara });
			}
		}
		else
		{
			// Tries the five-argument sendText first, then the six-argument one with the package
			// name, then a raw PDU.
			if (Utils.methodSupported(smsProxy, "sendText", parameterTypes))
			{
				RunLogCat.i(TAG, "down 4.4 sendtext");

				Utils.callMethod(smsProxy, "sendText", parameterTypes,
						new Object[]
						{ destinationAddress, scAddress, text, sentIntent,
								deliveryIntent });
			}
			else if (Utils.methodSupported(smsProxy, "sendText",
					parameterTypesAbove19))
			{
				RunLogCat.i(TAG, "up 4.4 sendtext");

				if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
						&& "1065842411".equals(destinationAddress))
				{
					// 4.4 及以上系统，该号码改用数据短信发送
					android.telephony.SmsManager mgr = android.telephony.SmsManager
							.getDefault();

					mgr.sendDataMessage(destinationAddress, null, (short) -1,
							text.getBytes(), sentIntent, null);
					RunLogCat.i(
							TAG,
							" 安装4.4以上  sendDataMessage destinationAddress="
									+ destinationAddress + ",text=" + text);

				}
				else
				{

					Utils.callMethod(smsProxy, "sendText", parameterTypesAbove19,
							new Object[]
							{ "com.chinamobile.cmccwifi", destinationAddress,
									scAddress, text, sentIntent, deliveryIntent });
				}
			}
			else
			{
				// Last resort: builds a submit PDU, requesting a status report only when
				// deliveryIntent is non-null. Its encodedScAddress and encodedMessage fields are
				// then passed to sendRawPdu.
				Object pdu = Utils.callStaticMethod(
						"android.telephony.gsm.SmsMessage", "getSubmitPdu",
						new Class[]
						{ String.class, String.class, String.class,
								boolean.class }, new Object[]
						{ scAddress, destinationAddress, text,
								(deliveryIntent != null) });
				Object encodedScAddress = Utils.getFieldValue(pdu,
						"encodedScAddress");
				Object encodedMessage = Utils.getFieldValue(pdu,
						"encodedMessage");
				Utils.callMethod(smsProxy, "sendRawPdu", new Class[]
				{ byte[].class, byte[].class, PendingIntent.class,
						PendingIntent.class }, new Object[]
				{ encodedScAddress, encodedMessage, sentIntent, deliveryIntent });
			}
		}
	}
}
