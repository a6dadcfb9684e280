/*
 * Compares dotted numeric version strings segment by segment. compareVersions treats blank or
 * "null" input as equal and splits both strings on dots. It then uses padVersionParts to strip
 * leading zeros and bring both arrays to the same length before comparing the segments as
 * integers.
 */
package com.chinamobile.cmccwifi.utils;

import android.text.TextUtils;

/**
 * 版本比较器
 */
public class VersionComparator {

	/**
	 * 比较版本号，前者为1表示第一个版本号高，-1表示第二个版本号高，0表示这两个版本号相等
	 * @param version1
	 *            第一个版本号
	 * @param version2
	 *            第二个版本号
	 * @return 比较结果
	 */
	public static int compareVersions(String version1, String version2) {
		// A missing version on either side counts as equal and returns 0.
		if (version1 == null || version1.length() == 0
				|| version1.equals("null")) {
			return 0;
		}

		if (version2 == null || version2.length() == 0
				|| version2.equals("null")) {
			return 0;
		}

		if (version1.equals(version2)) {
			return 0;
		}

		String[] versions1 = version1.split("\\.");
		String[] versions2 = version2.split("\\.");
		int length1 = versions1.length;
		int length2 = versions2.length;
		// For example, "1.2" vs "1.2.3" gives count 3, so "1.2" becomes 1,2,0 and the third
		// segment returns -1.
		int count = length1 > length2 ? length1 : length2;
		// 格式化为最大的版本
		versions1 = padVersionParts(versions1, count);
		versions2 = padVersionParts(versions2, count);

		for (int i = 0; i < count; i++) {
			// Non-numeric segments make parseInt throw NumberFormatException.
			int v1 = Integer.parseInt(versions1[i]);
			int v2 = Integer.parseInt(versions2[i]);
			if (v1 > v2) {
				return 1;// version1高
			} else if (v1 < v2) {
				return -1;// version2高
			}
		}

		return -1;//各段数值都相同时也返回-1
	}

	private static String[] padVersionParts(String[] parts, int maxSize){
		for (int i = 0; i < parts.length; ++i) {
			// Empty segments, such as the middle one in "1..2", become 0. The array passed in is
			// modified in place.
			if(TextUtils.isEmpty(parts[i])){
				parts[i] = "0";
			}
			parts[i] = String.valueOf(Integer.parseInt(parts[i]));//去左零
		}

		if(parts.length >= maxSize){
			return parts;
		}

		String[] paddedParts = new String[maxSize];
		System.arraycopy(parts, 0, paddedParts, 0, parts.length);

		for(int i = parts.length; i < paddedParts.length; ++i){
			paddedParts[i] = "0";
		}
		return paddedParts;
	}
}
