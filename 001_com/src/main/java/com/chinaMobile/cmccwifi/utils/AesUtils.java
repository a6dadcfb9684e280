/*
 * Decrypts Base64-encoded AES ciphertext with a Base64-encoded key and returns the plaintext as a
 * string. decryptAes decodes both inputs and hands the raw bytes to aesDecrypt.
 */
package com.chinamobile.cmccwifi.utils;

import com.ixtetor.wifi.external.commons.codec.binary.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	
	public static String decryptAes(String text, String keyStr) throws Exception {
        byte[] keyBytes = new Base64().decode(keyStr);
        byte[] bytess = Base64.decodeBase64(text.getBytes());
        // The plaintext bytes are turned into text with the platform default charset.
        return new String(aesDecrypt(bytess, keyBytes));
    }

    private static byte[] aesDecrypt(byte[] array, byte[] encodingFormat) throws Exception {
        SecretKeySpec key = new SecretKeySpec(encodingFormat, "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, key);

        return cipher.doFinal(array);
    }
}
