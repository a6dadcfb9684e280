/*
 * Parses fixed positions of balance strings into numbers and units for JavaScript callers. It also
 * builds a signed single sign-on URL and a masked phone number. The parsing methods cut str
 * between start and end only when str is longer than length. Each one stores its result in a
 * static field shared by all callers and threads before returning it. createUrl signs its request
 * with buildCheckCode, using the same timestamp it puts in reqtime.
 */
package com.chinamobile.cmccwifi.utils;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 *  字符串截取工具类
 */

public class StrUtil {
	/**
	 * These fields keep their values between calls; a call whose branch assigns nothing returns
	 * the value left by the previous call.
	 */
	private static float wlanFloat;
	private static int creditInt;
	private static String caller;
	private static String wlanUnit;
	private static String segment;

	@JavascriptInterface
	public static String getCaller(String str) {
		if (str != null) {
			caller = str.substring(0, 3);
			caller = caller + str.substring(4, 8);
			caller = caller + str.substring(9);
			return caller;
		}
		return "";
	}

	/**
	 * 截取字符串，获取流量值，以浮点数返回
	 * 
	 * @param str
	 *            原始字符串
	 * @param length
	 *            原始字符串的最小数
	 * @param start
	 *            截取的起始位置
	 * @param end
	 *            截取的结束位置
	 * @return
	 */
	@JavascriptInterface
	public static float getWlanFloatFromStr(String str, int length, int start, int end) {
		int strL = 0;
		if (str == null) {
			wlanFloat = 0;
		} else {
			strL = str.length();
			// A "-" anywhere in str, not only in the cut segment, yields 0.
			if (str.contains("-")) {// 空余流量为负值:0
				wlanFloat = 0;
			} else if (strL > length) {
				segment = null;
				if (str != null) {
					segment = str.substring(start, end);
				}
				if (segment.contains(".")) {// 流量带小数点:最多保留两位小数
					// Keeps at most two decimals by truncating. For segment "123.456", decimals is
					// "456", so the cut ends at indexOf(".") + 3 and "123.45" is parsed.
					String decimals = segment.substring(segment.indexOf(".") + 1);
					if (decimals.length() == 1) {
						wlanFloat = Float.parseFloat(segment.substring(0, segment.indexOf(".") + 2));
					} else if (decimals.length() > 1) {
						wlanFloat = Float.parseFloat(segment.substring(0, segment.indexOf(".") + 3));
					}
				} else {
					wlanFloat = Float.parseFloat(segment);
					// A whole number in a string containing 分钟 is treated as minutes and converted
					// to hours rounded to one decimal. For example, 100 gives 1.666..., times 10
					// rounds to 17, giving 1.7.
					if (str.contains("分钟")) {
						wlanFloat = wlanFloat / 60;
						wlanFloat = Math.round(wlanFloat * 10) / 10.0f;
					}
				}
			} else {// 若参数无效，默认无流量余额0
				wlanFloat = 0;
			}
		}
		return wlanFloat;
	}

	/**
	 * 截取字符串，获取M币值，以整形返回
	 * 
	 * @param str
	 *            原始字符串
	 * @param length
	 *            原始字符串的最小数
	 * @param start
	 *            截取的起始位置
	 * @param end
	 *            截取的结束位置
	 * @return
	 */
	@JavascriptInterface
	public static int getCreditIntFromStr(String str, int length, int start, int end) {
		if (str != null && str.length() > length) {
			// start and end must lie within str, and the segment must be numeric apart from a "-"
			// or a fraction, or substring or parseInt throws.
			segment = str.substring(start, end);
			if (segment.contains("-")) {// M币为负值：0
				creditInt = 0;
			} else if (segment.contains(".")) {
				// The fraction is dropped, not rounded, so "12.9" gives 12.
				creditInt = Integer.parseInt(segment.substring(0, segment.indexOf(".")));
			} else {
				creditInt = Integer.parseInt(segment);
			}
		} else {// 若参数无效，默认无M币0
			creditInt = 0;
		}
		return creditInt;
	}

	/**
	 * 截取字符串，获取K、M或G字符，分别为KB、MB或GB返回
	 * 
	 * @param str
	 *            原始字符串
	 * @param length
	 *            原始字符串的最小数
	 * @param start
	 *            截取的起始位置
	 * @param end
	 *            截取的结束位置
	 * @return
	 */
	@JavascriptInterface
	public static String getWlanUnit(String str, int length, int start, int end) {
		if (str != null && str.length() > length) {
			segment = str.substring(start, end);
			// Only the single letters K, M and G are accepted, and they become KB, MB or GB; a
			// null or short str defaults to MB.
			if ("K".equals(segment) || "M".equals(segment) || "G".equals(segment)) {
				wlanUnit = segment + "B";
			}
		} else {
			wlanUnit = "MB";
		}
		return wlanUnit;
	}

	public static String buildCheckCode(String timeStr, String token_ecode) {
		/**
		 * check = MD5("3" + 请求时间 + token原值 + 方法名 + view + 密钥)
		 */
		String method = "TokenSSOLogin";
		String view = "66";
		String key = "YOUR_SSO_KEY";

		// The parts must be appended in the fixed order of the check formula, and this uses the
		// raw token, not the URL-encoded one from createUrl.
		StringBuilder strCheck = new StringBuilder();
		strCheck.append("3");
		strCheck.append(timeStr);
		strCheck.append(token_ecode);
		strCheck.append(method);
		strCheck.append(view);
		strCheck.append(key);
		String check = Md5Utils.hexDigestUpper(strCheck.toString());
		LogUtil2.logInfo("XZZ_TEST", "StrUtil---getCheckMd5()---check = " + check);
		return check;
	}

	/**
	 * 构造单点登录地址
	 * 
	 * @return
	 */
	public static String createUrl(String token_ecode) {
		Date now = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// A 14-digit local time. The same timeStr goes into both check and reqtime, so the two
		// always agree.
		String timeStr = formatter.format(new Date(now.getTime()));

		String encodeToken = null;
		try {
			// UTF-8 URL encoding escapes characters such as "+" or "&" in the token so they cannot
			// break the query string.
			encodeToken = URLEncoder.encode(token_ecode, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder url = new StringBuilder();
		url.append("http://sso.example:8080/ssointerface/TokenSSOLogin?clientid=");
		url.append("YOUR_CLIENT_ID");
		url.append("&token=");
		url.append(encodeToken);
		url.append("&sourceid=");
		url.append("3");
		url.append("&view=");
		url.append("66");
		url.append("&appid=");
		url.append("YOUR_APP_ID");
		url.append("&check=");
		url.append(buildCheckCode(timeStr, token_ecode));
		url.append("&reqtime=");
		url.append(timeStr);
		url.append("&method=");
		url.append("TokenSSOLogin");

		return url.toString();
	}

	/**
	 * 掩码模式的手机号码
	 * @param phone 要进行掩码模式转换的手机号码
	 * @return 掩码模式的手机号码
	 */
	public static String maskPhone(String phone) {
		// Only a value that is 11 characters after trimming is masked, so "13812345678" becomes
		// "138****5678"; anything else, including null, yields "".
		if(!TextUtils.isEmpty(phone) && phone.trim().length() == 11) {
			phone = phone.substring(0, 3) + "****" + phone.substring(7);
		} else {
			phone = "";
		}
		return phone;
	}
}
