/*
 * Turns a string into its MD5 digest written as 32 lowercase hex characters, two per byte. md5
 * encodes the input with the platform default charset, md5Utf8 uses UTF-8, and md5Upper
 * upper-cases the result of md5.
 */
package com.chinaMobile.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * 获取给定字符串的MD5值
	 */

	public final static String md5(String content) {
		try {

			java.security.MessageDigest md = java.security.MessageDigest
					.getInstance("MD5");

			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently here than in md5Utf8.
			byte[] md5 = md.digest(content.getBytes());
			StringBuilder b = new StringBuilder();

			for (byte c : md5) {
				// Masking with 0xff gives the unsigned value 0–255, and values below 16 yield a
				// single hex digit that gets a leading zero. For example, byte 0x0A gives "a",
				// which becomes "0a", and byte -1 gives "ff".
				if (Integer.toHexString(c & 0xff).length() == 1) {
					b.append("0");
					b.append(Integer.toHexString(c & 0xff));

				}

				else {
					b.append(Integer.toHexString(c & 0xff));
				}

			}

			return b.toString();

		}

		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		// Reached only when MD5 is unavailable, in which case callers get null.
		return null;
	}

	/**
	 * 获取给定字符串的MD5大写字串值
	 */
	public final static String md5Upper(String content) {
		// Upper-cases the lowercase hex from md5, so "0a" becomes "0A".
		return md5(content).toUpperCase();
	}

	public static String md5Utf8(String str) {
		byte[] digesta = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes("UTF-8"));
			digesta = md.digest();
			StringBuilder hex = new StringBuilder("");
			for (byte b : digesta) {
				// Adding 256 to a negative byte gives its unsigned value, so -1 becomes 255, the
				// same result as c & 0xff in md5.
				int tmp = b;
				if(tmp < 0) {
					tmp = 256 + tmp;
				}
				
				// Values below 0x10 get a leading zero so that each byte stays two characters
				// long.
				if(tmp < 0x10){
					hex.append("0");
				}
					
				hex.append(Integer.toHexString(tmp));
			}

			return hex.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// On failure this method returns an empty string, unlike md5, which returns null.
		return "";
	}

}
