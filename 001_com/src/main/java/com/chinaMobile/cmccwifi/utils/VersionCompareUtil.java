/*
 * Compares dot-separated numeric version strings part by part. Both strings are padded with zeros
 * to the same length through fixVersion, so "1.2" and "1.2.0" compare equal.
 */
package com.chinamobile.cmccwifi.utils;

import android.text.TextUtils;

public class VersionCompareUtil
{
	/**
	 * 比较版本号
	 * @param newVersion
	 *            传递进来的版本号
	 * @param oldVersion
	 *            本地版本号
	 * @return >0：传递进来的版本号比本地版本号新
	 *         =0：传递进来的版本号和本地版本号一样
	 *         <0：传递进来的版本号比本地版本号旧
	 */
	public static int compareVersion(String newVersion, String oldVersion)
	{
		// Stays 0 when either argument is null, empty or the literal "null". A non-numeric part
		// makes parseInt throw NumberFormatException.
		int result = 0;

		// 判断版本号不能为空否则返回0 因为空值不能split解析
		if (newVersion != null && newVersion.length() != 0
				&& !newVersion.equals("null") && oldVersion != null
				&& oldVersion.length() != 0 && !oldVersion.equals("null"))
		{
			if (!newVersion.equals(oldVersion))
			{
				String[] v1 = newVersion.split("\\.");// 注意此处为正则匹配，不能用"."；
				String[] v2 = oldVersion.split("\\.");
				int len1 = v1.length;
				int len2 = v2.length;
				// lenMin holds the larger length, so the shorter array is zero-padded to it. Parts
				// compare as integers: "2.10" vs "2.9" gives 10 > 9, so the result is 1.
				int lenMin = len1 > len2 ? len1 : len2;
				v1 = fixVersion(v1, lenMin);
				v2 = fixVersion(v2, lenMin);
				for (int i = 0; i < lenMin; i++)
				{
					int s1 = Integer.parseInt(v1[i]);
					int s2 = Integer.parseInt(v2[i]);
					if (s1 > s2)
					{
						result = 1;
						break;
					}
					else if (s1 < s2)
					{
						result = -1;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * 修整版本号的数据，如果某一位为空，设为0，长度不足时补0
	 */
	private static String[] fixVersion(String[] v, int minLen)
	{
		String[] result = v;
		for (int i = 0; i < v.length; i++)
		{
			if (TextUtils.isEmpty(v[i]))
			{
				v[i] = "0";
			}
			int temp = Integer.parseInt(v[i]);
			v[i] = String.valueOf(temp);

		}
		if (v.length < minLen)
		{
			String[] versions = new String[minLen];
			System.arraycopy(v, 0, versions, 0, v.length);
			for (int i = v.length; i < versions.length; i++)
			{
				versions[i] = "0";
			}
			result = versions;
		}
		return result;
	}
}
