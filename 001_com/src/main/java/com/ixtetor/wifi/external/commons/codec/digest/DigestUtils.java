package com.ixtetor.wifi.external.commons.codec.digest;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SDK's bundled copy of the commons-codec DigestUtils: MD5 of a stream as lower-case hex.
 */
public class DigestUtils {

	public static String md5Hex(InputStream data) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new RuntimeException(e);
		}
		byte[] buffer = new byte[1024];
		int read;
		// read returns -1 only at the end of the stream. The stream is left open.
		while ((read = data.read(buffer)) > -1) {
			digest.update(buffer, 0, read);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Two lower-case hex digits per byte, high nibble first: 0x0a gives "0a", for 32
			// characters in all.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
