package com.chinamobile.cmccwifi.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of values the app stores (passwords and numbers in its preference files): AES of
 * the UTF-8 text with a key given as 32 hex digits (an MD5), written as upper-case hex.
 */
public class CipherHelper {

	public String encrypt(String plainText, String hexKey) throws Exception {
		if (plainText == null) {
			return null;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// 32 hex digits give 16 bytes (AES-128); 48 or 64 digits give AES-192 or AES-256, and any
		// other byte count fails in init.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(hexKey), "AES"));
		return Md5Utils.hex(cipher.doFinal(plainText.getBytes("UTF-8"))).toUpperCase();
	}

	public String decrypt(String cipherText, String hexKey) throws Exception {
		if (cipherText == null) {
			return null;
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(hexKey), "AES"));
		// Hex digits of either case are read, so the upper-case output of encrypt decrypts as it
		// is.
		return new String(cipher.doFinal(fromHex(cipherText)), "UTF-8");
	}

	static byte[] fromHex(String hex) {
		// Odd length is rejected here; a pair that is not hex throws NumberFormatException from
		// parseInt.
		if (hex == null || hex.length() % 2 != 0) {
			throw new IllegalArgumentException("hex text of even length expected");
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Two digits per byte, e.g. "0aff" → {0x0a, (byte) 0xff = -1}.
			out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return out;
	}
}
