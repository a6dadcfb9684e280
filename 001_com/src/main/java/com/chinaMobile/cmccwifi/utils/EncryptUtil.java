package com.chinamobile.cmccwifi.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESede/ECB encoding of a value into Base64 text with the key (taken to 24 bytes): the
 * counterpart of {@link PortalUtil#decrypt}. Stored values (such as the DNS list) are compared in
 * this encoded form.
 */
public class EncryptUtil {

	public static String desedeEncoder(String text, String key) throws Exception {
		// A key shorter than 24 bytes is padded with zeros and a longer one is cut. The decrypting
		// side must form its key the same way for values to match.
		byte[] k = new byte[24];
		byte[] kb = key.getBytes("UTF-8");
		System.arraycopy(kb, 0, k, 0, Math.min(kb.length, 24));
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		// NO_WRAP keeps the result on one line, so encoded values compare as plain strings.
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
