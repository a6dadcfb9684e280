/*
 * Encrypts and decrypts text with a shared CipherHelper. The key is the MD5 hex digest of a fixed
 * string, recomputed on each call, and any cipher failure prints the stack trace and returns null.
 */
package com.chinamobile.cmccwifi.utils;

public class TextCrypto {
	
	private static CipherHelper cipher = new CipherHelper();
	
	public static String encrypt(String plainText){
		String key = null;
		String ciphertext = null;
		key = Md5Utils.hexDigestOfText("<ENCRYPTION_KEY_PLACEHOLDER>");
		try {
			ciphertext = cipher.encrypt(plainText, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ciphertext;
	}
	
	public static String decrypt(String ciphertext){
		String plainText = null;
		// Null or empty input is returned unchanged without using the cipher; encrypt has no such
		// check.
		if(ciphertext==null || "".equals(ciphertext))return ciphertext;
		String key = Md5Utils.hexDigestOfText("<ENCRYPTION_KEY_PLACEHOLDER>");
		try {
			plainText = cipher.decrypt(ciphertext, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return plainText;
	}
}
