package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 黄页的公共工具：尺寸换算、设备信息、摘要、拨号等。
 */
public class ApplicationUtils {
	private static final String PREFS_NAME = "yellowpage_device";
	private static final String KEY_UUID = "uuid";

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 城市名去掉末尾的“市”，如“北京市”显示为“北京”。 */
	public static String CityNameFormat(String cityName) {
		if (cityName == null) {
			return null;
		}
		String name = cityName.trim();
		// The length check leaves a lone "市" unchanged instead of returning an empty name.
		if (name.length() > 1 && name.endsWith("市")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	/** 关键字是否已在历史记录里 */
	public static boolean compareIsContain(String content, String[] historyData) {
		// A null list or null keyword means not found, and null items in the list never match.
		if (historyData == null || content == null) {
			return false;
		}
		for (String item : historyData) {
			if (content.equals(item)) {
				return true;
			}
		}
		return false;
	}

	public static String md5(String text) {
		return digest("MD5", text);
	}

	public static String sha1(String text) throws NoSuchAlgorithmException {
		MessageDigest.getInstance("SHA-1");
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Each byte becomes two lowercase hex digits, high nibble first, so 0x0A gives
				// "0a". Masking with 0xF keeps negative bytes in range.
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, a null text included, gives an empty string instead of an exception.
			return "";
		}
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getMobileModel() {
		return Build.MODEL;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			return info == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm == null ? null : tm.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	/** 本机的唯一标识：第一次生成后保存，以后不变。 */
	public static synchronized String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is returned.
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}

	/** 打开拨号界面并填好号码 */
	public static void placeCall(Context context, String number) {
		// A null or empty number does nothing.
		if (TextUtils.isEmpty(number)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
		// NEW_TASK lets this start from a context that is not an Activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
