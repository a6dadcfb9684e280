/*
 * Turns a string into text: its UTF-8 bytes go into an in-memory zip archive as the single entry
 * named "zip", and the archive bytes pass through Base64Encoder.encode. A null string, or an
 * unsupported charset in toBytesWithCharset, gives null.
 */
package com.chinamobile.cmccwifi.utils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	private static byte[] encodeBytes(byte[] source) {
		char[] encode = Base64Encoder.encode(source);
		return new String(encode).getBytes();
	}
	
	private static byte[] zipBytes(byte[] source) {
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(baos);
			ZipEntry ze = new ZipEntry("zip");
			ze.setSize(source.length);

			zos.putNextEntry(ze);
			zos.write(source);
			zos.closeEntry();
			// Closing writes the end of the archive, so the bytes are read only afterwards; any
			// exception makes the method return null.
			zos.close();
			result = baos.toByteArray();
			baos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	public static String compressString(String source) {
		return new String(encodeBytes(zipBytes(toUtf8Bytes(source))));
	}

	public static byte[] toUtf8Bytes(String s) {
		return toBytesWithCharset(s, "UTF-8");
	}

	public static byte[] toBytesWithCharset(String s, String charsetString) {
		if (s == null)
			return null;
		try {
			return s.getBytes(charsetString);
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}
}
