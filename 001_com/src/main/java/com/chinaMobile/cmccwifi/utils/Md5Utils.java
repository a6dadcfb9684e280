package com.chinamobile.cmccwifi.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as lower-case (or upper-case) hex text, of strings and of files.
 */
public class Md5Utils {

	public static String md5(String text) {
		if (text == null) {
			// Null text and a failure both give an empty string, where fileMd5 gives null.
			return "";
		}
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	public static String hexDigestOfText(String text) {
		return md5(text);
	}

	public static String hexDigestUpper(String text) {
		return md5(text).toUpperCase();
	}

	/** MD5 of a file's content, or null when it cannot be read. */
	public static String fileMd5(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(new File(path));
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			int i = b & 0xff;
			// One-digit bytes are padded, e.g. 0x0a gives "0a" not "a", so an MD5 always gives 32
			// characters.
			if (i < 0x10) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(i));
		}
		return sb.toString();
	}
}
